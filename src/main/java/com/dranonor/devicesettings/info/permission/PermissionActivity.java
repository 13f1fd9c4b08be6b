/*
 * Shows a hub screen with the installed-app count and three entries, and on creation scans
 * installed non-system packages on a background task. The scan builds app records, per-permission
 * records and high/low-risk counters, some kept in static fields that other screens read. Each
 * entry click stores a target in action_name and goes through loadonbuttonclick. Unless a stored
 * FastSave flag is set, that path passes through an interstitial ad before next_act starts the
 * chosen activity, and back presses take the same path ending in finish. onResume decides whether
 * to load a banner and interstitial or hide the ad container, and a runtime permission result
 * leads to the monitor screen or to a usage-access prompt.
 */
package com.dranonor.devicesettings.info.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.RequiredClass;
import com.dranonor.devicesettings.info.permission.appmonitor.service.AppService;
import com.dranonor.devicesettings.info.permission.appmonitor.ui.AppMonitorActivity;
import com.dranonor.devicesettings.info.permission.classes.AllAppsClass;
import com.dranonor.devicesettings.info.permission.classes.Permission;
import com.dranonor.devicesettings.info.permission.classes.PermissionListClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    AlphaAnimation buttonClick;
    Animation push_animation;
    TextView installed_app_count_txt;
    /**
     * Set to this in onCreate so other code can reach the activity; it holds whichever instance
     * was created last.
     */
    public static Activity permission_activity;
    /**
     * action_name holds the pending navigation target and is compared case-insensitively with the
     * other four constants in NextScreen and next_act; a value matching none of the three forward
     * targets makes next_act finish the activity.
     */
    String action_name = "001y1", BACK = "0iue11", NEXT_ACT = "001w11",NEXT_DASHBOARD="211w11", NEXT_APPs = "000w21";
    ArrayList<PermissionListClass> array_All_PermissionClass = new ArrayList();
    /**
     * Static so the static Add_Value can append to it; it gets one record per recognized requested
     * permission of each scanned app and outlives this instance.
     */
    static ArrayList<PermissionListClass> array_PermissionClass = new ArrayList();
    /**
     * Names of apps counted as high risk, filled during the scan; public static so other screens
     * can read the result, and cleared at the start of every scan.
     */
    public static ArrayList<String> values = new ArrayList();

    GetInstalledAppsDataTask get_apps_data_task;
    AllAppsClass all_apps_data;


    /**
     * Both lists receive the same AllAppsClass object for every scanned app, and
     * array_package_info gets its PackageInfo in the same order.
     */
    ArrayList<Object> array_all_apps = new ArrayList<>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();
    List<PackageInfo> array_package_info = new ArrayList<>();

    PackageManager packageManager;
    /**
     * Snapshot taken once in onCreate; the background task iterates this list, so packages
     * installed later are not seen until the activity is created again.
     */
    List<PackageInfo> packageList;


    ImageView iv_back;

    AdRequest interstitial_adRequest;
    /**
     * Null until a load succeeds, and set back to null once an ad is shown or fails to show;
     * ShowInterstitialAd treats null as no ad available.
     */
    InterstitialAd ad_mob_interstitial;


    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Must run before the FastSave.getInstance calls in onResume, onBackPressed and
        // loadonbuttonclick.
        FastSave.init(getApplicationContext());
        permission_activity = this;
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        iv_back = findViewById(R.id.iv_back);
        packageManager = getPackageManager();
        // GET_PERMISSIONS makes requestedPermissions available on each entry, though the task
        // fetches each package again in getPermissionsByPackageName.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        buttonClick = new AlphaAnimation(1f, 0.8f);
        installed_app_count_txt = findViewById(R.id.installed_app_count_txt);
        // Shows the count already stored in AppHelper; the scan started below finishes later and
        // does not update this text.
        installed_app_count_txt.setText(String.valueOf(AppHelper.Installed_App_Count));

        // The back icon routes through onBackPressed so it takes the same ad-then-finish path as
        // the system back key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // action_name is set before loadonbuttonclick because next_act reads it later, possibly
        // only when the interstitial is dismissed.
        findViewById(R.id.rel_installed_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                action_name = NEXT_ACT;
                loadonbuttonclick();
            }
        });

        findViewById(R.id.rel_scan_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                action_name = NEXT_APPs;
                loadonbuttonclick();
            }
        });

        findViewById(R.id.rel_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                action_name = NEXT_DASHBOARD;
                loadonbuttonclick();
            }
        });

        // Started once per activity creation; a recreated activity scans again, which is why
        // doInBackground clears everything first.
        get_apps_data_task = new GetInstalledAppsDataTask();
        get_apps_data_task.execute();

    }

    /**
     * Inner class so it can fill the activity's lists and use its PackageManager; all work happens
     * in doInBackground, and success is signalled by posting message 0 to data_handler.
     */
    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // The lists and risk counters are cleared first so a repeated run does not
                // duplicate entries or counts; values is static and shared with other screens.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();
                values.clear();
                array_All_PermissionClass.clear();
                array_PermissionClass.clear();
                AppHelper.HighRisk_App_Count = 0;
                AppHelper.LowRisk_App_Count = 0;
                // Each non-system package gets label, version, install and update dates and icon
                // copied into an AllAppsClass record, then its permissions recorded.
                for (PackageInfo packageInfo : packageList) {
                    if (!isSystemPackage(packageInfo)) {

                        String name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                        String packagename = packageInfo.packageName;
                        String version = "";
                        // If the package can no longer be found, for example after being removed
                        // since the snapshot, the version stays an empty string.
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(packagename, 0);
                            version = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                        String installedDate = AppHelper.formatDate(packageInfo.firstInstallTime);
                        String updateDate = AppHelper.formatDate(packageInfo.lastUpdateTime);
                        Drawable icondrawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
                        all_apps_data = new AllAppsClass();
                        all_apps_data.app_name = name.trim();
                        all_apps_data.app_package = packagename.trim();
                        all_apps_data.app_version = version;
                        all_apps_data.install_time = installedDate.trim();
                        all_apps_data.last_update_time = updateDate.trim();
                        all_apps_data.icon_drawable = icondrawable;
                        all_apps_data.packageInfo = packageInfo;
                        array_all_apps.add(all_apps_data);
                        array_all_apps_ads.add(all_apps_data);
                        array_package_info.add(packageInfo);
                        // isSystemApp is passed as false because only non-system packages reach
                        // this point.
                        getPermissionsByPackageName(name, packagename, false, icondrawable);

                    }

                }
                // An app is marked high risk when a non-system entry in
                // AppHelper.array_PermisionClass names it with a Contacts, SMS, Telephone or
                // Storage permission; the contains check keeps each name once. Matching is by
                // display name, so apps sharing a label are counted together.
                for (int i = 0; i < AppHelper.array_PermisionClass.size(); i++) {
                    if (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Contacts") || AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("SMS") ||
                            AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Telephone") || AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Storage")) {
                        if (!AppHelper.array_PermisionClass.get(i).Permission_System_App) {
                            if (!values.contains(AppHelper.array_PermisionClass.get(i).Permission_App_Name)) {
                                values.add(AppHelper.array_PermisionClass.get(i).Permission_App_Name);
                            }
                        }
                    }
                }

                // Every scanned app lands in exactly one counter, so the two sum to the number of
                // scanned apps. Example: values holds "Foo" and the apps are Foo and Bar, giving
                // HighRisk 1 and LowRisk 1.
                for (int i = 0; i < array_all_apps_ads.size(); i++) {
                    if (values.contains(((AllAppsClass) array_all_apps_ads.get(i)).app_name.trim())) {
                        AppHelper.HighRisk_App_Count++;
                    } else {
                        AppHelper.LowRisk_App_Count++;
                    }
                }
                // Posted to the main-thread handler and reached only when no exception was thrown
                // above.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {

        }
    }

    public boolean isSystemPackage(PackageInfo pkgInfo) {
        // Updated system apps also carry FLAG_SYSTEM, so they are excluded as well.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean hasPermission(Context context) {
        // Static and takes a Context so it can be called without this activity; checkOpNoThrow
        // returns a mode instead of throwing, and a missing service yields false.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ALLOWED means usage-stats access has been granted.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Bound to the main looper so messages sent from the background thread are handled on the UI
     * thread.
     */
    public final Handler data_handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };

    public void MainScreen() {
        // Opens AppMonitorActivity on top without finishing this screen.
        startActivity(new Intent(PermissionActivity.this, AppMonitorActivity.class));
    }

    /**
     * The positive button starts AppService with a service_action extra; the negative button only
     * dismisses the dialog.
     */
    public void ShowUsageAlert() {
        AlertDialog.Builder usage_builder = new AlertDialog.Builder(PermissionActivity.this);
        usage_builder.setTitle(R.string.app_usage_permission);
        usage_builder.setCancelable(true);
        usage_builder.setMessage(getResources().getString(R.string.app_usage_des));
        usage_builder.setPositiveButton("Ok", (dialog, which) -> {
            Intent intent = new Intent(PermissionActivity.this, AppService.class);
            intent.putExtra("service_action", "service_action_check");
            startService(intent);
        });
        usage_builder.setNegativeButton("Cancel", null);
        usage_builder.show();
    }

    /**
     * Re-fetches the package with its requested permissions and maps each one through
     * Permission.transformText. An empty result skips the permission; otherwise the first label is
     * recorded with its grant state and dangerous flag. A package requesting nothing has null
     * requestedPermissions, so the loop throws, the catch swallows it, and no records are added.
     * The return value is always empty.
     */
    public String getPermissionsByPackageName(String app_name, String packageName, boolean isSystemApp, Drawable icondrawable) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            for (String permission : packageInfo.requestedPermissions) {

                List<String> transformText = Permission.transformText(this, permission);
                if (transformText.size() != 0) {
                    // The grant check goes through AppHelper.packageManager, and the two branches
                    // differ only in the granted flag passed on.
                    if (AppHelper.packageManager.checkPermission(permission, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                        Add_Value(packageInfo, app_name, transformText.get(0), packageName, isDangerous(permission, AppHelper.packageManager), true, isSystemApp, icondrawable);
                    } else {
                        Add_Value(packageInfo, app_name, transformText.get(0), packageName, isDangerous(permission, AppHelper.packageManager), false, isSystemApp, icondrawable);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds one record from its arguments and appends it to the static list; it touches no
     * instance state.
     */
    private static void Add_Value(PackageInfo packageInfo, String app_name, String permission_name, String app_package, boolean isPermissionDangerous, boolean isPermissionGranted, boolean isSystemApp, Drawable icondrawable) {
        PermissionListClass permissionClass = new PermissionListClass();
        permissionClass.Permission_App_Name = app_name;
        permissionClass.Permission_Name = permission_name;
        permissionClass.Permission_PkgName = app_package;
        permissionClass.Permission_isDangerous = isPermissionDangerous;
        permissionClass.Permission_isGRANTED = isPermissionGranted;
        permissionClass.Permission_System_App = isSystemApp;
        permissionClass.packageInfo = packageInfo;
        permissionClass.icon_drawable = icondrawable;
        array_PermissionClass.add(permissionClass);
    }



    private static boolean isDangerous(String permisson, PackageManager manager) {
        // Only the base protection is compared, so flag bits such as "instant" do not hide a
        // dangerous permission. A permission no installed package defines is not dangerous.
        try {
            // Example: a level of dangerous (1) plus the instant flag (0x1000) masked with
            // PROTECTION_MASK_BASE (0xf) gives 1, so it still counts as dangerous.
            return (manager.getPermissionInfo(permisson, PackageManager.GET_META_DATA).protectionLevel
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Every requestCode is handled the same way. With the permissions RequiredClass checks held,
     * usage-stats access decides between the explanatory alert and the monitor screen. Without
     * them and with no rationale to show, a settings dialog opens; otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (RequiredClass.HasPermission()) {
            if (!hasPermission(getApplicationContext())) {
                ShowUsageAlert();
            } else {
                MainScreen();
            }
        } else if (!RequiredClass.checkRequestPermissionRationale()) {
            RequiredClass.openSettingDialog();
        }
    }


    /**
     * Runs on each return to the foreground, so the banner is rebuilt and a new interstitial
     * requested every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * The ad container is hidden when the stored flag is set or the device is offline; only
     * otherwise does AdsProcess run.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("01q", false)) {
            if (DranoNor_Class.isOnline(PermissionActivity.this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * The second stored flag defaults to true, and an exception from FastSave also leaves it true,
     * so ads load unless the flag is explicitly false.
     */
    private void AdsProcess() {
        boolean load_ads = true;
        try {
            load_ads = FastSave.getInstance().getBoolean("00i", true);
        } catch (Exception ignored) {
        }
        if (load_ads) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();

        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Looked up again here because HideViews can run before any banner was loaded.
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Clearing the container first keeps repeated resumes from stacking several banners.
        rel_ad_layout.removeAllViews();
        AdView adView = new AdView(PermissionActivity.this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }


    /**
     * Loading is asynchronous; until onAdLoaded runs, the field stays as before, so a click during
     * loading may navigate without an ad.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(PermissionActivity.this,
                    DranoNor_Class.ad_mob_interstitial_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * super is not called, so leaving happens only through finish in BackScreen, either directly
     * or after the ad path.
     */
    @Override
    public void onBackPressed() {
        action_name = BACK;
        boolean is_purchased = false;
        try {
            is_purchased = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception ignored) {
        }
        if (!is_purchased) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }


    /**
     * With no loaded ad, navigation continues immediately through NextScreen.
     */
    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }


    /**
     * The callback is attached before show so navigation happens on dismissal or on show failure.
     * The field is cleared on show so the same ad is not shown twice, and the next one comes from
     * the following onResume.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    ad_mob_interstitial = null;
                    NextScreen();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    NextScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }
            });
        }
        ad_mob_interstitial.show(PermissionActivity.this);
    }

    /**
     * Dispatch after the ad: the back target finishes the activity, and every other value goes to
     * next_act.
     */
    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else {
            next_act();
        }
    }

    private void BackScreen() {
        finish();
    }

    /**
     * Uses the same stored flag as onBackPressed: when it is set, the ad is skipped and next_act
     * runs at once.
     */
    public void loadonbuttonclick() {
        boolean is_purchased = false;
        try {
            is_purchased = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception ignored) {
        }
        if (!is_purchased) {
            ShowInterstitialAd();
        } else {
            next_act();
        }
    }

    /**
     * Starts MainPermissionActivity, the monitor screen or AppListScanActivity according to
     * action_name, and finishes for any other value. None of the starts finish this screen.
     */
    public void next_act() {
        if (action_name.equalsIgnoreCase(NEXT_ACT)) {
            startActivity(new Intent(PermissionActivity.this, MainPermissionActivity.class));
        } else if(action_name.equalsIgnoreCase(NEXT_DASHBOARD)){
            MainScreen();
        }else if (action_name.equalsIgnoreCase(NEXT_APPs)) {
            // Fully qualified because the unqualified AppHelper used elsewhere here resolves to
            // the class in this package, not this one.
            com.dranonor.devicesettings.info.AppHelper.tracker_check = true;
            startActivity(new Intent(PermissionActivity.this, AppListScanActivity.class));
        } else {
            BackScreen();
        }
    }
}
