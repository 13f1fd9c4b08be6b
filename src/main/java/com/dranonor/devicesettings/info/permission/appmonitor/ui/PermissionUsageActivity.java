/*
 * Shows a single-page ViewPager holding the permission-wise fragment, and manages banner and
 * interstitial ads around navigation. onCreate sets up the layout and FastSave. Each onResume then
 * re-checks two stored flags and connectivity, and either loads a fresh banner and interstitial or
 * hides the ad container. onBackPressed and loadonbuttonclick may show the loaded interstitial,
 * then route through NextScreen, next_act and BackScreen, ending in finish() or a toast. The
 * interstitial field is shared by the load callback, the show path and the full-screen callbacks.
 */
package com.dranonor.devicesettings.info.permission.appmonitor.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.AppConstants;
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.adapter.FragmentAdapter;
import com.dranonor.devicesettings.info.permission.fragment.PermissionWiseFragment;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class PermissionUsageActivity extends AppCompatActivity {
    /**
     * Loaded once in onCreate and replayed on the back button just before navigation starts.
     */
    Animation push_animation;
    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    RelativeLayout rel_ad_layout;
    /**
     * Tag of the navigation in progress. NextScreen and next_act compare it case-insensitively
     * with BACK and NEXT_ACT to choose between finishing and the next-screen toast. It keeps its
     * initial value until onBackPressed sets it to BACK.
     */
    String action_name = "001y1";
    String  BACK = "0iue11", NEXT_ACT = "001w11";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants. overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_permission_usage);
        // FastSave has to be initialised here because onResume and the navigation methods read its
        // flags through getInstance.
        FastSave.init(getApplicationContext());

        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        initview();

    }

    private void initview() {

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The null check lets a layout without this pager still open, with only the back button
        // wired.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);

                onBackPressed();
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        // The adapter gets exactly one page, so the pager shows only the permission-wise list,
        // titled with the permissions string.
        adapter.addFragment(new PermissionWiseFragment(), getString(R.string.permissions));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ad state is worked out again on every resume, so a changed flag or a change in
        // connectivity takes effect when the user returns. Each online pass requests a new banner
        // and a new interstitial.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // If the flag stored under "01q" is true, or the device is offline, no ad is requested and
        // the container is hidden.
        boolean is_ads_removed = FastSave.getInstance().getBoolean("01q", false);
        if (!is_ads_removed) {

            if (DranoNor_Class.isOnline(this)) {
                AdsProcess();
            } else {
                HideViews();
            }

        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        boolean ads_mode;
        try {
            // A failed read falls back to true, the same as a missing key, so ads are requested
            // unless "00i" is stored as false.
            ads_mode = FastSave.getInstance().getBoolean("00i", true);
        } catch (Exception e) {
            ads_mode = true;
        }
        if (ads_mode) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_view);
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {

        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Clearing first stops repeated resumes from stacking one banner per resume in the same
        // container.
        rel_ad_layout.removeAllViews();
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Use the current screen width in dp as the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }
 private void LoadAdMobInterstitialAd() {
        try{
            interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(PermissionUsageActivity.this, DranoNor_Class.ad_mob_interstitial_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // Kept for the next back press or button click. Until this callback arrives
                    // the field stays null, and navigation goes ahead without an ad.
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failed load clears any earlier ad, so ShowInterstitialAd goes straight to
                    // NextScreen.
                    ad_mob_interstitial = null;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Setting BACK first makes every later path, with or without an ad, end in BackScreen
        // through NextScreen. A failed flag read counts as false, so the ad path is tried.
        action_name = BACK;
        boolean is_ads_removed = false;
        try {
            is_ads_removed = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
        }
        if (!is_ads_removed) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // With no loaded ad, NextScreen runs at once, so navigation never waits for an ad to load.
        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }


    private void DisplayInterstitialAd() {
        if(ad_mob_interstitial != null){
            // The callback is attached before show(), so that dismissal or a failure to show
            // carries on with the navigation recorded in action_name.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                   NextScreen();
                }

                // Clearing the reference once the ad is shown means a loaded ad is shown at most
                // once. A replacement only arrives from the load started on the next onResume.
                @Override
                public void onAdShowedFullScreenContent() {
                    // Code to be executed when the ad is displayed.
                    ad_mob_interstitial = null;
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Without the ad, navigation goes on as it does when the ad is closed.
                    ad_mob_interstitial = null;
                    NextScreen();
                }
            });
        }
        ad_mob_interstitial.show(PermissionUsageActivity.this);

    }

    private void NextScreen() {
        // Example: after onBackPressed, action_name is BACK, so this finishes. With the initial
        // "001y1" it goes to next_act, which also finishes because that value differs from
        // NEXT_ACT.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else {
            next_act();
        }
    }
    public void loadonbuttonclick() {

        // Unlike onBackPressed, this leaves action_name as it is. Both the ad path and the no-ad
        // path therefore route by its current value.
        boolean is_ads_removed = false;
        try {
            is_ads_removed = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
        }
        if (!is_ads_removed) {
            ShowInterstitialAd();
        } else {
            next_act();
        }
    }

    public void next_act() {
        if (action_name.equalsIgnoreCase(NEXT_ACT)) {
            // Only this tag shows the toast and keeps the activity open; any other value finishes
            // it.
            Toast.makeText(this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        finish();
    }

}
