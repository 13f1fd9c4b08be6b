/*
 * Shows a report for the package held in AppListScanActivity.applicationViewModel and runs an ad
 * flow around it. onCreate looks up that package's requested permissions and passes them, with the
 * view model and a tracker click handler, to a ReportFragment. Each onResume uses the stored flags
 * "01q" and "00i" and the network state to decide whether to show a banner and preload an
 * interstitial. Back presses and loadonbuttonclick both go through ShowInterstitialAd and
 * NextScreen, where action_name chooses between finishing and next_act, so action_name must be set
 * before that chain runs.
 */
package com.dranonor.devicesettings.info.permission;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.AppConstants;
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.adapter.TrackerListAdapter;
import com.dranonor.devicesettings.info.permission.fragment.ReportFragment;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class DetailReportActivity extends AppCompatActivity {

    ImageView iv_back;
    Animation push_animation;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    /**
     * Compared case-insensitively with BACK and NEXT_ACT in NextScreen and next_act; the initial
     * value matches neither, so a chain started without changing it ends in next_act finishing the
     * activity.
     */
    String action_name = "001y1";
    String BACK = "0iue11";
    String NEXT_ACT = "001w11";
    /**
     * Set by the load callback and cleared to null once shown or failed, so a loaded ad is
     * displayed at most once; ShowInterstitialAd falls back to NextScreen while it is null.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    @Override
    public void onCreate(Bundle bundle) {
        // All of onCreate sits inside one catch, so an exception at any step is only printed and
        // the screen keeps whatever setup finished before it.
        try {
            super.onCreate(bundle);
            AppConstants.overridePendingTransitionEnter(this);
            setContentView(R.layout.activity_detail_report);
            FastSave.init(this.getApplicationContext());
            this.push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
            this.iv_back = findViewById(R.id.iv_back);
            this.iv_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    view.startAnimation(push_animation);
                    onBackPressed();
                }
            });

            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = null; // Your PackageManager and your PackageInfo (used to get only requested permissions)
            // GET_PERMISSIONS fills in the package's requested permissions; if the package is not
            // found the exception is printed and the fragment still receives a null PackageInfo.
            try {
                packageInfo = pm.getPackageInfo(AppListScanActivity.applicationViewModel.packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The transaction is added to the back stack, but onBackPressed below never calls
            // super, so a back press finishes the activity rather than popping this fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ReportFragment.newInstance(pm, AppListScanActivity.applicationViewModel, packageInfo, new TrackerListAdapter.OnTrackerClickListener() {
                @Override
                public void onTrackerClick(long id) {
                    com.dranonor.devicesettings.info.AppHelper.tracker_check = true;
                    Intent intent = new Intent(DetailReportActivity.this, TrackerDetailActivity.class);
                    intent.putExtra("trackerId", id);
                    startActivity(intent);
                }
            })).addToBackStack(null).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the screen replaces the banner and starts
        // another interstitial load.
        AdMobConsent();
    }

    /**
     * Ads are considered only when the "01q" flag is false (its default) and
     * DranoNor_Class.isOnline reports a connection; otherwise the ad container is hidden.
     */
    private void AdMobConsent() {
        boolean purchased = FastSave.getInstance().getBoolean("01q", false);
        if (!purchased) {
            if (DranoNor_Class.isOnline(this)) {
                AdsProcess();
            }else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        boolean show_ads = true;
        try {
            // The flag defaults to true, and if the read throws, show_ads keeps its true initial
            // value, so ads load unless "00i" is stored as false.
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
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Old children are removed before the new AdView is added, so repeated resumes leave one
        // banner in the container.
        rel_ad_layout.removeAllViews();
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        mAdView.loadAd(banner_adRequest);
        rel_ad_layout.addView(mAdView);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            // The load is asynchronous, so until onAdLoaded runs a back press finds no ad and goes
            // straight to NextScreen.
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With BACK set, NextScreen finishes the activity after the ad is dismissed or fails to
        // show, or at once when no ad is loaded or the "01q" flag is true.
        action_name = BACK;
        boolean purchased = false;
        try {
            purchased = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
        }
        if (!purchased) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        }else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Dismissal and a failed show each lead to NextScreen; a failed show also clears the
            // field, and a successful show clears it so the same ad is not shown again.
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

    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else {
            next_act();
        }
    }

    /**
     * Same routing as onBackPressed but without setting action_name, so the result depends on its
     * current value: with the initial value, NextScreen goes to next_act, which finishes the
     * activity.
     */
    public void loadonbuttonclick() {
        boolean purchased = false;
        try {
            purchased = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
        }
        if (!purchased) {
            ShowInterstitialAd();
        } else {
            next_act();
        }
    }

    public void next_act() {
        // Only NEXT_ACT reaches the placeholder toast; besides its initial value, this class only
        // assigns BACK to action_name.
        if (action_name.equalsIgnoreCase(NEXT_ACT)) {
            // Next Intent Code Here
            Toast.makeText(this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        finish();
    }
}
