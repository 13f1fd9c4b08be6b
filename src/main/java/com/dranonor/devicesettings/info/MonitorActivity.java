/*
 * Drives a live system-monitor screen that shows RAM, CPU clock and storage usage on display-only
 * seek bars, circular indicators and text, with banner and interstitial ads around it. onCreate
 * builds the views, init fills the one-time storage and RAM figures, and checkForRamChanges
 * prepares a polling runnable. onResume posts that runnable every 2 seconds and onPause cancels
 * it. Back presses go through the interstitial path: a loaded ad is shown first and its callbacks
 * then finish the activity, otherwise the activity finishes at once. action_name decides what the
 * end of that path does.
 */
package com.dranonor.devicesettings.info;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MonitorActivity extends AppCompatActivity {
    private TextView cpuTxt;
    private TextView ramTxt;
    private DeviceInformation deviceInformation;
    /**
     * Polling task built in checkForRamChanges; once onResume posts it, it re-posts itself on
     * handler every 2000 ms.
     */
    private Runnable runnable;
    private Handler handler;
    private Context context;
    /**
     * Percent of RAM in use, recomputed from totalRam minus availableRam on every poll.
     */
    private int memoryProgress;
    private int totalRam;
    private int availableRam;
    CircularProgressIndicator arcProgress;
    SeekBar cpu_progress, sb_cpu, sb_ram, sb_system;
    TextView total_internal, used_internal, Storage_per, ramTxt_per, externalTxt, internalTxt;
    ImageView iv_back;
    int osStoragePercentage;
    Animation push_animation;


    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    /**
     * Selects the end action of the ad path: BACK makes NextScreen finish, NEXT_ACT makes next_act
     * show a toast, and this initial value falls through to finish in next_act.
     */
    String action_name = "001y1";
    String BACK = "0iue11";
    String NEXT_ACT = "001w11";
    int CLICK_CODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(MonitorActivity.this);
        setContentView(R.layout.activity_system_monitor);

        // FastSave must be initialised before AdMobConsent and onBackPressed call
        // FastSave.getInstance().
        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(MonitorActivity.this, R.anim.button_push);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The push animation is only started, not awaited, so the back flow runs in the
                // same click.
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        context = this;

        // Order matters: updateView creates handler and runnable here, and onResume and onPause
        // both use handler, so skipping this call would make them fail on null.
        init();
        updateView();
    }

    public void init() {
        deviceInformation = new DeviceInformation(this, this);
        new BatteryInfo(this);
        Storage_per = findViewById(R.id.Storage_per);
        externalTxt = findViewById(R.id.external);
        used_internal = findViewById(R.id.used_internal);
        total_internal = findViewById(R.id.total_internal);


        sb_ram = findViewById(R.id.sb_ram);
        sb_system = findViewById(R.id.sb_system);
        sb_cpu = findViewById(R.id.sb_cpu);


        // The seek bars are display-only, so touches are swallowed
        sb_ram.setOnTouchListener((v, event) -> true);
        sb_system.setOnTouchListener((v, event) -> true);
        sb_cpu.setOnTouchListener((v, event) -> true);

        // RAM figures are cast to int, and ramTxt later labels them as MB.
        totalRam = (int) deviceInformation.getTotalRam();
        availableRam = (int) deviceInformation.getAvailableRam();
        // Passes used and total RAM, e.g. total 4000 and available 1000 give used 3000 of 4000.
        memoryProgress = deviceInformation.calculatePercentage(totalRam - availableRam, totalRam);
        // ObjectAnimator drives the target's "progress" property through its setter, moving it to
        // memoryProgress over 1000 ms.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(arcProgress, "progress", memoryProgress);
        progressAnimator.setDuration(1000);
        progressAnimator.start();

        // Initialize text views
        cpuTxt = findViewById(R.id.cpuTxt);
        ramTxt = findViewById(R.id.ramTxt);

        long total_ext = deviceInformation.totalExternalMemory();
        long free_ext = deviceInformation.availableExternalMemory();

        int total_ext_int = (int) total_ext;
        int free_ext_int = (int) free_ext;

        // Byte counts stay long, so partitions above 2 GiB do not wrap: 3 GiB used of 4 GiB gives 75.
        long totalOsStorage = deviceInformation.getTotalOsStorage();
        long usedOsStorage = deviceInformation.getUsedOsStorage();
        deviceInformation.calculatePercentage(total_ext_int - free_ext_int, total_ext_int);
        osStoragePercentage = (int) deviceInformation.calculateLongPercentage(usedOsStorage, totalOsStorage);

        DeviceInformation storageInformation = new DeviceInformation(context, this);

        CircularProgressIndicator progressBar = findViewById(R.id.progress_bar_internal);

        long totalInternalStorage = storageInformation.getTotalInternalMemorySize();
        long freeInternalStorage = storageInformation.getAvailableInternalMemorySize();

        // Used internal storage is total minus free: 64 GiB total with 16 GiB free gives 48 GiB
        // used, which is 75 % by the rule in the comment above.
        long usedInternalStorage = totalInternalStorage - freeInternalStorage;
        long usedStorageInPercentage = storageInformation.calculateLongPercentage(usedInternalStorage, totalInternalStorage);
        String usedText = storageInformation.humanReadableByteCountBin(usedInternalStorage);
        String totalText = storageInformation.humanReadableByteCountBin(totalInternalStorage);
        used_internal.setText(usedText);
        total_internal.setText(totalText);

        // The maximum is fixed at 100, so the indicator value is the percentage itself.
        progressBar.setProgress(usedStorageInPercentage, 100.0);
        Storage_per.setText(usedStorageInPercentage + "%");


        long total_external = storageInformation.getTotalExternalMemorySize();
        long free_external = storageInformation.getAvailableExternalMemorySize();

        storageInformation.calculateLongPercentage(total_external - free_external, total_external);
        // The system bar and externalTxt both show osStoragePercentage, the OS-partition figure
        // computed earlier.
        sb_system.setProgress(osStoragePercentage);
        externalTxt.setText(osStoragePercentage + " %");
    }


    public void updateView() {
        checkForRamChanges();
    }

    // Method to check for RAM changes
    public void checkForRamChanges() {
        // totalRam is read once here; each tick refreshes only availableRam.
        totalRam = (int) deviceInformation.getTotalRam();
        // A Handler built without a Looper binds to the calling thread's looper, the main thread
        // here because onCreate calls this, so the runnable may update views directly.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Get current clock speed
                int clockSpeed = deviceInformation.getFrequencyOfCore(0);
                // Only core 0 is sampled: a current clock of 1200000 against a maximum of 2400000
                // is passed as 1200000 of 2400000, i.e. half.
                int maxClockSpeed = deviceInformation.getMaxCpuFrequency(0);
                int cpuPercentage = deviceInformation.calculatePercentage(clockSpeed, maxClockSpeed);

                availableRam = (int) deviceInformation.getAvailableRam();
                memoryProgress = deviceInformation.calculatePercentage(totalRam - availableRam, totalRam);
                // sb_ram and sb_cpu are set only here, so they keep their layout values until the
                // first tick, 2 s after onResume.
                sb_ram.setProgress(memoryProgress);
                cpuTxt.setText(cpuPercentage + " %");
                sb_cpu.setProgress(cpuPercentage);
                ramTxt.setText((totalRam - availableRam) + " / " + totalRam + " MB");
                // The self re-post keeps the 2 s loop going until onPause clears the handler.
                handler.postDelayed(this, 2000);
            }
        };
    }


    @Override
    public void onPause() {

        super.onPause();
        // Passing null removes every pending callback and message on handler, which stops the
        // polling loop while the screen is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause has cleared earlier posts, so each resume starts exactly one loop.
        handler.postDelayed(runnable, 2000);
        // Runs on every resume, so the banner is rebuilt and a new interstitial requested each
        // time.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // A true value under key "01q" skips all ad loading and hides the ad container; the
        // default is false.
        boolean isadsRemoved = FastSave.getInstance().getBoolean("01q", false);

        if (!isadsRemoved) {
            // When offline, the container is hidden instead of being left empty.
            boolean isOnline = DranoNor_Class.isOnline(MonitorActivity.this);

            if (isOnline) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Starts true, so if the FastSave read throws, ads still load.
        boolean isconsent = true;

        try {
            isconsent = FastSave.getInstance().getBoolean("00i", true);
        } catch (Exception ignored) {
        }

        if (isconsent) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);

        // Clearing first keeps repeated resumes from stacking several banners in the container.
        rel_ad_layout.removeAllViews();
        AdView ad_mob_adaptive_banner = new AdView(this);
        ad_mob_adaptive_banner.setAdSize(getAdSize());
        ad_mob_adaptive_banner.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        ad_mob_adaptive_banner.loadAd(banner_adRequest);
        rel_ad_layout.addView(ad_mob_adaptive_banner);
    }

    private AdSize getAdSize() {

        // screenWidthDp is the current screen width in dp, which the anchored adaptive size
        // expects.
        int adWidth = getResources().getConfiguration().screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void LoadAdMobInterstitialAd() {

        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous: ad_mob_interstitial keeps its earlier value until a
            // callback fires, so a back press before then takes the no-ad path.
            InterstitialAd.load(MonitorActivity.this, DranoNor_Class.ad_mob_interstitial_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    ad_mob_interstitial = ad;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Clearing the field on failure sends ShowInterstitialAd straight to
                    // NextScreen.
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before the ad path so the dismissal callback ends in BackScreen; super.onBackPressed
        // is not called, and the exit happens through finish().
        action_name = BACK;

        boolean isadsRemoved = false;
        try {
            isadsRemoved = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception ignored) {
        }

        if (!isadsRemoved) {
            ShowInterstitialAd();

        } else {
            BackScreen();
        }

    }

    private void ShowInterstitialAd() {
        // With no loaded ad, the flow continues to NextScreen at once.
        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            // The callback carries the flow on after the ad closes or fails to show; clearing the
            // field once the ad is shown keeps the same ad object from being shown a second time.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    NextScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    ad_mob_interstitial = null;
                    NextScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }
            });
        }
        // Navigation does not happen here; it waits for the dismissal or failure callback.
        ad_mob_interstitial.show(this);
    }

    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else {

            next_act();
        }

    }

    /**
     * Same ad gate as onBackPressed, but action_name is left as it is, so its current value
     * decides the end action.
     */
    public void loadonbuttonclick() {
        boolean isadsRemoved = false;

        try {
            isadsRemoved = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception ignored) {
        }

        if (!isadsRemoved) {
            ShowInterstitialAd();

        } else {

            next_act();
        }
    }

    public void next_act() {

        if (action_name.equalsIgnoreCase(NEXT_ACT)) {
            // The NEXT_ACT case shows only a toast and the activity stays open.
            Toast.makeText(this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {

        // Finishing leads to onPause, which stops the polling loop.
        finish();
    }
}
