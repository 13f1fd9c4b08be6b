/*
 * Shows the details of one tracker by hosting a TrackerFragment in the fragment container. The
 * tracker's id comes from the long Intent extra "trackerId", or 0 when that extra is absent. An
 * adaptive banner ad appears under the fragment when stored flags and connectivity allow. Every
 * onResume re-runs the ad decision, so the banner appears or disappears each time the screen comes
 * back. Leaving by the back arrow or the back key clears AppHelper.tracker_check and finishes with
 * the exit transition.
 */
package com.dranonor.devicesettings.info.permission;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.AppConstants;
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.adapter.ApplicationListAdapter;
import com.dranonor.devicesettings.info.permission.adapter.ApplicationViewModel;
import com.dranonor.devicesettings.info.permission.fragment.TrackerFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class TrackerDetailActivity extends AppCompatActivity {
    Animation push_animation;
    ImageView img_back;
    long trackerId;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_tracker_detail);
        // FastSave has to be set up here because onResume, which always runs after onCreate, calls
        // FastSave.getInstance().
        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
        trackerId = getIntent().getLongExtra("trackerId", 0);
        TrackerFragment trackerFragment = TrackerFragment.newInstance(trackerId);
        trackerFragment.setOnAppClickListener(new ApplicationListAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(ApplicationViewModel appViewModel) {
            }
        });
        // Replace keeps one fragment in the container. Because this transaction is on the back
        // stack, a back press alone would only pop it, which is why onBackPressed also finishes
        // the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, trackerFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // super runs first and pops the fragment added in onCreate. Then the shared tracker_check
        // flag is reset and BackScreen closes the activity, so one press always leaves the screen.
        super.onBackPressed();
        com.dranonor.devicesettings.info.AppHelper.tracker_check = false;
        BackScreen();
    }

    private void BackScreen() {
        finish();
        // The exit transition is set right after finish() so it applies to this activity's closing
        // animation.
        AppConstants.overridePendingTransitionExit(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on every resume lets the banner follow changes to the stored flags or to
        // connectivity made while the screen was away.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // The banner loads only when "01q" is false, the device is online and "00i" is true. Every
        // other combination hides the ad container.
        if (!FastSave.getInstance().getBoolean("01q", false)) {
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
        if (FastSave.getInstance().getBoolean("00i", false)) {
            LoadAdMobBannerAd();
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
        // Clearing the container first stops repeated onResume calls from stacking several AdView
        // banners inside it.
        rel_ad_layout.removeAllViews();
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;

        // The anchored adaptive size uses the full current screen width in dp (say 411 on a
        // 411dp-wide phone in portrait), and the SDK picks the matching height for the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }
}
