/*
 * Lists installed apps with computed report data and lets the user filter them by name and open a
 * detail screen. onCreate passes the package names of all installed packages to
 * NetworkManager.getReports and starts a ComputeAppListTask right away. A second task starts when
 * the reports call succeeds. Computed lists return through onAppsComputed and reach the adapter
 * only while com.dranonor.devicesettings.info.AppHelper.tracker_check is true, and BackScreen sets
 * it to false. Typing reapplies a NAME filter, and tapping an app stores it in the static
 * applicationViewModel before DetailReportActivity starts.
 */
package com.dranonor.devicesettings.info.permission;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.dranonor.devicesettings.info.permission.adapter.ApplicationListAdapter;
import com.dranonor.devicesettings.info.permission.adapter.ApplicationViewModel;
import com.dranonor.devicesettings.info.permission.fragment.ComputeAppListTask;
import com.dranonor.devicesettings.info.permission.listener.NetworkListener;
import com.dranonor.devicesettings.info.permission.manager.DatabaseManager;
import com.dranonor.devicesettings.info.permission.manager.NetworkManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppListScanActivity extends AppCompatActivity implements ComputeAppListTask.Listener {
    Animation push_animation;
    ImageView img_back;

    RecyclerView mRecyclerView;

    /**
     * Static, so it outlives this instance; set to the tapped app just before DetailReportActivity
     * is started.
     */
    public static ApplicationViewModel applicationViewModel;
    PackageManager packageManager;
    RelativeLayout lay_app_list;
    LinearLayout lay_progress,lay_progress_status;
    ProgressBar progressBar;
    TextView status_progress;
    EditText edit_text;

    private NetworkListener networkListener;
    private List<ApplicationViewModel> applications = new ArrayList<>();
    ApplicationListAdapter applicationListAdapter;

    /**
     * Current filter, stored so it can be applied again; starts as an empty NAME filter.
     */
    private Object filterObject = "";
    private Type filterType = Type.NAME;

    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_app_list_scan);
        FastSave.init(getApplicationContext());

        push_animation = AnimationUtils.loadAnimation(AppListScanActivity.this, R.anim.button_push);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                BackScreen();
            }
        });

        lay_app_list = (RelativeLayout) findViewById(R.id.lay_app_list);
        lay_progress = (LinearLayout) findViewById(R.id.lay_progress);
        lay_progress_status = (LinearLayout) findViewById(R.id.lay_progress_status);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        status_progress = (TextView) findViewById(R.id.status_progress);

        packageManager = this.getPackageManager();
        if(applications==null) applications = new ArrayList<>();

        edit_text = (EditText) findViewById(R.id.edit_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //EditText listener
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters again with the full text, not only the change.
                setFilter(Type.NAME, s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setVerticalScrollBarEnabled(true);

        applicationListAdapter = new ApplicationListAdapter(this,
                new ApplicationListAdapter.OnAppClickListener() {
                    @Override
                    public void onAppClick(ApplicationViewModel application) {
                        try {
                            applicationViewModel = application;
                            DetailReportScreen();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        // The adapter starts with the empty list and the current filter; rows arrive later through
        // onAppsComputed.
        applicationListAdapter.displayAppList(applications);
        applicationListAdapter.filter(filterType, filterObject);
        mRecyclerView.setAdapter(applicationListAdapter);

        // Progress updates are ignored. Success swaps the progress layout for the list and starts
        // another scan, and errors show the message as a toast.
        networkListener = new NetworkListener() {
            @Override
            public void onProgress(int totalApps, int finished, int percentage) {

            }

            @Override
            public void onSuccess() {
                // View changes are posted to the main thread so they run there whichever thread
                // calls onSuccess; startScan itself runs on the calling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lay_progress.setVisibility(View.GONE);
                        lay_app_list.setVisibility(View.VISIBLE);
                        status_progress.setText("");
                        progressBar.setProgress(0);
                    }
                });
                startScan();

            }

            @Override
            public void onError(String message) {
                // Concatenating with "" turns a null message into the text "null".
                Toast.makeText(AppListScanActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        };

        // startRefresh shows both progress layouts, but the next lines hide the status layout
        // again, so only lay_progress stays visible while waiting. The scan also starts here
        // without waiting for the reports.
        startRefresh();
        lay_progress.setVisibility(View.VISIBLE);
        lay_progress_status.setVisibility(View.GONE);
        lay_app_list.setVisibility(View.GONE);
        startScan();
    }

    /**
     * Stores the filter, then applies it if the adapter exists.
     */
    public void setFilter(Type type, Object object) {
        filterType = type;
        filterObject = object;

        if (applicationListAdapter != null) {
            applicationListAdapter.filter(type, object);
        }
    }

    /**
     * Each call starts a new task, so it can run twice per opening: once from onCreate and once
     * after onSuccess. The package manager, database manager and this activity are passed only as
     * weak references, so the task does not by itself keep this activity reachable.
     */
    public void startScan() {
        ComputeAppListTask computeAppListTask = new ComputeAppListTask(
                new WeakReference<>(packageManager),
                new WeakReference<>(DatabaseManager.getInstance(this)),
                new WeakReference<>(this));
        computeAppListTask.execute();
    }


    /**
     * Results are applied only while tracker_check is true; after BackScreen clears it, results
     * from a task that is still running are dropped.
     */
    @Override
    public void onAppsComputed(List<ApplicationViewModel> applications) {
        if(com.dranonor.devicesettings.info.AppHelper.tracker_check) {
            lay_progress.setVisibility(View.GONE);
            lay_app_list.setVisibility(View.VISIBLE);

            this.applications = applications;
            if (applicationListAdapter != null) {
                applicationListAdapter.displayAppList(applications);
            }
        }
    }
    /**
     * Does nothing when packageManager is null. Otherwise it collects the name of every installed
     * package in getInstalledPackages order and asks NetworkManager for reports on them, with
     * networkListener receiving the outcome.
     */
    public void startRefresh() {
        if (packageManager != null) {
            lay_progress.setVisibility(View.VISIBLE);
            lay_progress_status.setVisibility(View.VISIBLE);
            lay_app_list.setVisibility(View.GONE);

            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            ArrayList<String> packageNameList = new ArrayList<String>();
            for (PackageInfo packageInfo : packageInfoList) {
                packageNameList.add(packageInfo.packageName);
            }
            NetworkManager.getInstance().getReports(this, networkListener, packageNameList);
        }
    }

    /**
     * super.onBackPressed handles the default back action; BackScreen still runs so tracker_check
     * is reset and the exit transition is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    public void BackScreen(){
        // Cleared before finishing so that onAppsComputed ignores results from a task that
        // completes later.
        com.dranonor.devicesettings.info.AppHelper.tracker_check = false;
        finish();
        // Applied right after finish, so it sets the transition for leaving this screen.
        AppConstants.overridePendingTransitionExit(AppListScanActivity.this);
    }
    public void DetailReportScreen(){
        startActivity(new Intent(this,DetailReportActivity.class));
    }

    /**
     * Filter kinds passed to the adapter; the search box uses only NAME.
     */
    public enum Type {
        NAME, TRACKER
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad state is checked again on every resume, so a changed setting or connection takes
        // effect on return.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // "01q" being true, or the device being offline, means no banner and a hidden ad area.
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

    private void AdsProcess() {
        // Unlike in AppApkInfoActivity, a missing "00i" key defaults to false here, so no banner
        // shows until the key is stored as true.
        boolean show_ads = FastSave.getInstance().getBoolean("00i", false);
        if (show_ads) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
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

}
