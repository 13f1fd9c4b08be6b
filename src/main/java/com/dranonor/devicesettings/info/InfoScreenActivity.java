/*
 * Shows one of four information fragments, picked by the "TYPE" intent extra, under a matching
 * title, and manages the screen's ads. Every resume rechecks the Full_Ad_Hide preference,
 * connectivity and the Check_Google_Play_Store preference. It then either shows an adaptive banner
 * and preloads an interstitial, or hides the ad area. Leaving goes through onBackPressed, which
 * shows the preloaded interstitial if one is ready. action_name, set before the ad is shown, tells
 * NextScreen whether to finish or go forward once the ad is dismissed or fails.
 */
package com.dranonor.devicesettings.info;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.fragments.BatteryFragment;
import com.dranonor.devicesettings.info.fragments.DeviceFragment;
import com.dranonor.devicesettings.info.fragments.ScreenFragment;
import com.dranonor.devicesettings.info.fragments.SystemFrag;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InfoScreenActivity extends AppCompatActivity {

    ImageView iv_back;
    TextView title_lay;
    Animation push_animation;

    /**
     * Routing value that NextScreen and next_act compare case-insensitively against BACK and
     * NEXT_ACT. Its starting value matches neither, so both treat it like BACK and finish.
     */
    String action_name = "001y1";
    String BACK = "0iue11";
    String NEXT_ACT = "001w11";

    RelativeLayout rel_ad_layout;
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_device_info);

        // Must run before any FastSave.getInstance read in onResume or onBackPressed.
        FastSave.init(getApplicationContext());

        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        title_lay = findViewById(R.id.title_lay);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // The TYPE extra must be present, since equals is called on it directly. An unmatched
        // value leaves the frame empty and the title unchanged.
        if (getIntent().getStringExtra("TYPE").equals("DEVICE")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, new DeviceFragment());
            fragmentTransaction.commit();
            title_lay.setText("Device Info");

        } else if (getIntent().getStringExtra("TYPE").equals("SYSTEM")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, new SystemFrag());
            fragmentTransaction.commit();
            title_lay.setText("System Info");

        } else if (getIntent().getStringExtra("TYPE").equals("BATTERY")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, new BatteryFragment());
            fragmentTransaction.commit();
            title_lay.setText("Battery Details");
        } else if (getIntent().getStringExtra("TYPE").equals("SCREEN")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, new ScreenFragment());
            fragmentTransaction.commit();
            title_lay.setText("Screen Info");

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is rebuilt and a new interstitial is requested each
        // time the screen comes back into view.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // With no stored value the flag reads false, so ads are attempted by default.
        if (!FastSave.getInstance().getBoolean(DranoNor_Class.Full_Ad_Hide, false)) {
            if (DranoNor_Class.isOnline(InfoScreenActivity.this))
                AdsProcess();
            else
                HideViews();

        } else {
            HideViews();
        }
    }


    private void AdsProcess() {
        boolean showAds = true;
        try {
            // Defaults to true here and stays true if the read throws, so ads load unless the key
            // is stored as false.
            showAds = FastSave.getInstance().getBoolean(DranoNor_Class.Check_Google_Play_Store, true);
        } catch (Exception e) {
        }
        if (showAds) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();

        } else
            HideViews();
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
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Adaptive banner size for the current screen width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }


    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous: the field is filled only when onAdLoaded fires. A back
            // press before then finishes without an ad, and a failed load resets the field to
            // null.
            InterstitialAd.load(this, DranoNor_Class.ad_mob_interstitial_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {

                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            ad_mob_interstitial = null;
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        // Must be set before ShowInterstitialAd so that NextScreen, reached directly or after the
        // ad closes, calls BackScreen.
        action_name = BACK;
        boolean b = false;
        try {
            // A failed read leaves b false, so the ad path is taken.
            b = FastSave.getInstance().getBoolean(DranoNor_Class.Full_Ad_Hide, false);

        } catch (Exception e) {
        }
        if (b == false) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }


    }

    private void ShowInterstitialAd() {

        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            // Dismissal and a failure to show both continue to NextScreen. Clearing the field once
            // the ad is shown, or when it fails, keeps the same ad from being shown again.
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
        // Only reached from ShowInterstitialAd after its null check, so the ad exists here.
        ad_mob_interstitial.show(InfoScreenActivity.this);

    }

    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else {
            next_act();
        }
    }

    /**
     * Unlike onBackPressed it leaves action_name as it is, so the route after the ad depends on
     * whatever value it already holds.
     */
    public void loadonbuttonclick() {
        boolean b = false;
        try {
            b = FastSave.getInstance().getBoolean(DranoNor_Class.Full_Ad_Hide, false);
        } catch (Exception e) {
        }
        if (b == false) {
            ShowInterstitialAd();
        } else {
            next_act();
        }
    }

    public void next_act() {
        // Only NEXT_ACT stays on this screen and shows a toast; every other value finishes the
        // activity.
        if (action_name.equalsIgnoreCase(NEXT_ACT)) {
            // TODO Set Next Activity Intent
            Toast.makeText(this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        } else {
            BackScreen();
        }
    }


    private void BackScreen() {
        finish();
    }
}
