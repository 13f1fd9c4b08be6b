/*
 * Shows one installed app's name, icon, version and requested permissions, taken from the static
 * AppHelper.selected_package_info, and wraps ads and back navigation around it. onCreate only
 * binds views and copies the selection. Each onResume finishes when there is no selection;
 * otherwise it clears both lists, rebuilds the rows through setValues, getPermissionsByPackageName
 * and Add_Value, and then decides on ads. Rows are unique by permission label, which is checked
 * against the values list. Leaving goes through onBackPressed, which may show a loaded
 * interstitial first and reaches finish through NextScreen, next_act and BackScreen depending on
 * action_name.
 */
package com.dranonor.devicesettings.info.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.AppConstants;
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.adapter.PermissionListRecyclerAdapter;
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

public class AppApkInfoActivity extends AppCompatActivity {
    /**
     * action_name is compared case-insensitively with BACK in NextScreen and with NEXT_ACT in
     * next_act; its starting value matches neither, so a flow started with it ends in BackScreen.
     */
    String action_name = "001y1";
    String BACK = "0iue11";
    String NEXT_ACT = "001w11";

    ImageView img_back,img_icon;
    Animation push_animation;
    TextView txt_app_name,txt_app_version,noText;

    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    AdRequest interstitial_adRequest;
    com.google.android.gms.ads.interstitial.InterstitialAd ad_mob_interstitial;

    RecyclerView permission_recycler_view;
    PermissionListRecyclerAdapter PermissionList_recycle_adapter;
    /**
     * Rows handed to the adapter, rebuilt on each onResume; values below holds the label of each
     * row so Add_Value can drop repeats.
     */
    ArrayList<PermissionListClass> array_PermissionClass = new ArrayList<PermissionListClass>();

    //create arraylist
    ArrayList<String> values = new ArrayList<String>();

    //Package Manager
    PackageManager pm;
    /**
     * Static references to the most recently created instance;
     * launchApplicationSpecificSettingsActivity starts its intent from mActivity, so an instance
     * must have been created first.
     */
    static Context mContext;
    static Activity mActivity;
    /**
     * package_info, package_name and pm stay null when onCreate finds no selection; onResume then
     * finishes before any of them is used.
     */
    PackageInfo package_info;
    String package_name;

    /**
     * Each is 0 or 1 for whether that storage or media permission is granted.
     */
    int images_granted,video_granted,audio_granted,write_storage_granted,read_storage_granted;

    /**
     * Binds views and copies the selection only; the permission list is filled in onResume, so the
     * list stays empty until then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_apkinfo);
        // Must run before the FastSave.getInstance calls in onResume and onBackPressed.
        FastSave.init(getApplicationContext());

        mContext = this;
        mActivity = this;

        push_animation = AnimationUtils.loadAnimation(AppApkInfoActivity.this, R.anim.view_push);

        // The selection is read only here, so a later change to AppHelper.selected_package_info
        // does not reach this screen until it is recreated.
        if(AppHelper.selected_package_info != null){
            package_info = AppHelper.selected_package_info;
            package_name = package_info.packageName;
            pm = this.getPackageManager();
        }

        noText = (TextView) findViewById(R.id.notext);
        // Starts hidden; setValues shows it when no row was built.
        noText.setVisibility(View.GONE);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // The back arrow goes through the same ad flow as the system back key.
                onBackPressed();
            }
        });

        img_icon = (ImageView) findViewById(R.id.icon_iv);
        txt_app_name = (TextView) findViewById(R.id.appname_tv);
        txt_app_version = (TextView) findViewById(R.id.version_tv);

        permission_recycler_view = (RecyclerView) findViewById(R.id.permision_recycler_view);
        permission_recycler_view.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        permission_recycler_view.setLayoutManager(linearLayoutManager);

    }

    /**
     * Fills the header from package_info, rebuilds the rows for package_name, and then either
     * attaches a new adapter or shows the empty text; onResume calls it only after both lists were
     * cleared.
     */
    private void setValues() {

        // The label is resolved once here and is stored in every row.
        final String app_name = this.getPackageManager().getApplicationLabel(package_info.applicationInfo).toString();
        txt_app_name.setText(app_name);

        img_icon.setImageDrawable(this.getPackageManager().getApplicationIcon(package_info.applicationInfo));

        // For example, versionName "2.1" shows "Version:2.1", and a null versionName shows
        // "Version:null" through string concatenation.
        txt_app_version.setText("Version:"+package_info.versionName);

        getPermissionsByPackageName(app_name,package_name);

        if(array_PermissionClass==null){
            return;
        }
        // A new adapter is attached on each pass that built at least one row; when none was built,
        // the empty text is shown instead.
        if (array_PermissionClass.size() > 0) {
            PermissionList_recycle_adapter = new PermissionListRecyclerAdapter(this, array_PermissionClass);
            permission_recycler_view.setAdapter(PermissionList_recycle_adapter);
            PermissionList_recycle_adapter.notifyDataSetChanged();
        }
        else{
            noText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * appName is the label stored in each row and packageName is the package whose requested
     * permissions are read. Any exception, such as an unknown package, is printed, and the rows
     * added before it stay in the list.
     */
    public String getPermissionsByPackageName(String appName , String packageName)
    {
        // Only the row list is cleared here; values is cleared by onResume, so a direct call adds
        // nothing for labels already in values.
        array_PermissionClass.clear();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // GET_PERMISSIONS fills requestedPermissions; for a package that requests none it is
            // null, and the resulting exception is caught below, leaving the list empty.
            PackageInfo localPackageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            for (int i = 0; i < localPackageInfo.requestedPermissions.length; i++)
            {
                final String name = localPackageInfo.requestedPermissions[i];
                Log.e("TAG"," size >>> "+localPackageInfo.requestedPermissions.length);
                Log.e("TAG"," size >>> "+i);
                Log.e("TAG",""+packageName+" >>> "+localPackageInfo.requestedPermissions[i]);

                // Only names for which Permission.transformText returns at least one entry produce
                // a row; the first entry is the label used for both display and dedupe.
                List<String> permissions = Permission.transformText(this, name);
                if (permissions.size() != 0) {

                    // These five names get no row in this branch; their row comes from the shared
                    // storage row at the end of this block.
                    if(name.equals("android.permission.WRITE_EXTERNAL_STORAGE")||
                            name.equals("android.permission.READ_EXTERNAL_STORAGE")||
                            name.equals("android.permission.READ_MEDIA_IMAGES")||
                            name.equals("android.permission.READ_MEDIA_VIDEO")||
                            name.equals("android.permission.READ_MEDIA_AUDIO")){
                        // Storage permissions are reported together below
                    }
                    else if(name.equals("android.permission.MANAGE_EXTERNAL_STORAGE")){
                        // All-files access of the app shown (not this one) is its app op, which
                        // only exists from API 30 (Build.VERSION_CODES.R).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED
                            // counts as granted, so any other mode gives false.
                            boolean manager = ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).checkOpNoThrow(
                                    AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, localPackageInfo.applicationInfo.uid,
                                    packageName) == AppOpsManager.MODE_ALLOWED;
                            Log.e("TAG",""+package_name+" getPermissionsByPackageName: "+manager);

                            //Add values to ArrayList or Updated list to RecyclerView
                            Add_Value(appName, permissions.get(0), package_name, true, manager);
                        }
                    }else {
                        //Add values to ArrayList or Updated list to RecyclerView
                        Add_Value(appName, permissions.get(0), package_name, false, pm.checkPermission(name, localPackageInfo.packageName) == PackageManager.PERMISSION_GRANTED);
                    }

                    // The five storage and media grants are read again for every processed
                    // permission, each stored as 1 or 0 so they can be summed below.
                    if(pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", localPackageInfo.packageName) == PackageManager.PERMISSION_GRANTED){
                        write_storage_granted = 1;
                    }else {
                        write_storage_granted = 0;
                    }
                    if(pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", localPackageInfo.packageName) == PackageManager.PERMISSION_GRANTED){
                        read_storage_granted = 1;
                    }else {
                        read_storage_granted = 0;
                    }
                    if(pm.checkPermission("android.permission.READ_MEDIA_IMAGES", localPackageInfo.packageName) == PackageManager.PERMISSION_GRANTED){
                        images_granted = 1;
                    }else {
                        images_granted = 0;
                    }
                    if(pm.checkPermission("android.permission.READ_MEDIA_VIDEO", localPackageInfo.packageName) == PackageManager.PERMISSION_GRANTED){
                        video_granted = 1;
                    }else {
                        video_granted = 0;
                    }
                    if(pm.checkPermission("android.permission.READ_MEDIA_AUDIO", localPackageInfo.packageName) == PackageManager.PERMISSION_GRANTED){
                        audio_granted = 1;
                    }else {
                        audio_granted = 0;
                    }
                    //Shared storage
                    Log.e("TAG",""+package_name+" getPermissionsByPackageName: "+images_granted+video_granted+audio_granted+write_storage_granted+read_storage_granted);
                    // Adds a dangerous row under the current label that counts as granted when any
                    // of the five grants is 1; for example, with only READ_MEDIA_IMAGES granted
                    // the sum is 1, so it is true. Because Add_Value skips labels already present,
                    // this adds a row only when the branch above added none, as for the five
                    // storage names or for MANAGE_EXTERNAL_STORAGE below API 30.
                    Add_Value(appName, permissions.get(0), package_name, true, (images_granted+video_granted+audio_granted+write_storage_granted+read_storage_granted) != 0);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Builds one row and appends it only when its label p_name is not yet in values, so the first
     * row for a label is kept and later ones are dropped even if their grant state differs.
     */
    private void Add_Value(String p_app_name, String p_name, String pkgname, boolean p_dangerous, boolean isgranted) {

        PermissionListClass p = new PermissionListClass();

        p.Permission_App_Name = p_app_name;
        p.Permission_Name = p_name;
        p.Permission_PkgName = pkgname;
        p.Permission_isDangerous = p_dangerous;
        p.Permission_isGRANTED = isgranted;

        //Add the Name to array List
        if(!values.contains(p_name)) {
            values.add(p_name);
            array_PermissionClass.add(p);
        }
    }

    /**
     * Returns true when the base protection (protectionLevel without its flag bits) is
     * PROTECTION_DANGEROUS. Throws NameNotFoundException for a permission not defined on the device.
     */
    private boolean isDangerous(String permission, PackageManager packageManager) throws PackageManager.NameNotFoundException {
        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        return (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
    }

    /**
     * Opens the system app-details screen for PackageName through a package: URI. NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen out of the history stack once it is left and out of
     * the recents list.
     */
    public static void launchApplicationSpecificSettingsActivity(String PackageName)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", PackageName, null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mActivity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated after the process died, the static selection is gone: there is nothing to show.
        if (package_info == null) {
            finish();
            return;
        }
        // values must be cleared together with the rows, because Add_Value skips any label already
        // in values and a stale values list would leave the rebuilt list empty. Rebuilding on
        // every resume also shows grants changed in system settings after returning.
        array_PermissionClass.clear();
        values.clear();
        setValues();
        // The ad state is checked again on every resume, so the banner is reloaded each time.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // When key "01q" holds true, or the device is offline, no ad is requested and the ad area
        // is hidden.
        boolean admob = FastSave.getInstance().getBoolean("01q", false);
        if (!admob) {
            if(DranoNor_Class.isOnline(this)){
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Requests both a banner and an interstitial.
     */
    private void AdsProcess() {
        boolean show_ads = true;
        try {
            // A missing key defaults to true here, and an exception while reading it also leaves
            // show_ads true.
            show_ads = FastSave.getInstance().getBoolean("00i", true);
        } catch (Exception e) {
        }
        if (show_ads) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Looked up each time because HideViews can run before LoadAdMobBannerAd has set the
        // field.
        rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Removes the banner from an earlier resume so only one AdView is in the area.
        rel_ad_layout.removeAllViews();
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Determine the ad size from the current screen width.
        int screenWidthDp =
                getResources().getConfiguration().screenWidthDp;
        // Anchored adaptive banner sized for the current orientation at screenWidthDp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }

    /**
     * Loads asynchronously; until a callback fires the field keeps its previous value, null if
     * nothing has loaded yet, so a back press that early skips the ad.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this,
                    DranoNor_Class.ad_mob_interstitial_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Setting action_name to BACK makes NextScreen finish after the ad.
        action_name = BACK;
        boolean admob = false;
        try {
            // Uses the same "01q" key as AdMobConsent; when it is true the screen finishes without
            // an interstitial.
            admob = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
        }
        if (!admob) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Shows the loaded interstitial if there is one; otherwise it goes straight on through
     * NextScreen.
     */
    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }


    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Each outcome continues through NextScreen, either after dismissal or at once when
            // showing fails. The field is cleared once the ad is shown, so the same ad is not
            // shown twice, and a new one is requested only by the next onResume.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    NextScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    ad_mob_interstitial = null;
                    NextScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }
            });
        }
        ad_mob_interstitial.show(this);
    }


    /**
     * BACK leads straight to finish; any other value goes through next_act.
     */
    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) BackScreen();
        else next_act();
    }

    /**
     * With action_name at its starting value, both paths end in BackScreen. The ad path goes
     * through NextScreen and next_act, the "01q" path goes through next_act directly, and that
     * value matches neither BACK nor NEXT_ACT.
     */
    public void loadonbuttonclick() {
        boolean admob = false;
        try {
            admob = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
        }
        if (!admob) {
            ShowInterstitialAd();
        } else {
            next_act();
        }
    }

    public void next_act() {

        // Only when action_name equals NEXT_ACT does the screen stay open and show a toast; every
        // other value finishes it.
        if (action_name.equalsIgnoreCase(NEXT_ACT)) {
            Toast.makeText(AppApkInfoActivity.this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        } else {
            BackScreen();
        }

    }

    private void BackScreen() {
        finish();
    }


}
