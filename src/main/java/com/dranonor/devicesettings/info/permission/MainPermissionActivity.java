/*
 * Lists apps in two tabs backed by a ViewPager, one page from AllInstalledFragment and one from
 * SystemAppsFragment, and keeps the header title in step with the selected tab. onCreate loads the
 * push animation and then wires the pager, tabs and back button in initview. Each onResume checks
 * the "01q" and "00i" flags and the connection to either show one adaptive banner in the ad
 * container or hide it.
 */
package com.dranonor.devicesettings.info.permission;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.AppConstants;
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.adapter.FragmentAdapter;
import com.dranonor.devicesettings.info.permission.fragment.AllInstalledFragment;
import com.dranonor.devicesettings.info.permission.fragment.SystemAppsFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class MainPermissionActivity extends AppCompatActivity {

    public ViewPager viewPager;
    TabLayout tabLayout;
    Animation push_animation;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_main_permission);
        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
        initview();
    }

    private void initview() {
        final TextView txt_title = (TextView) findViewById(R.id.tvTitle);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            // The adapter is set before tabLayout.setupWithViewPager, which builds the tabs from
            // the pager adapter's pages.
            setupViewPager(viewPager);
        }
        tabLayout = (TabLayout) findViewById(R.id.appsTab);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the AllInstalledFragment page added first in setupViewPager; any
                // other position gets the system apps title, so a third page would need another
                // branch here.
                viewPager.setCurrentItem(tab.getPosition());
                // Asks the activity to rebuild its options menu for the newly selected page.
                supportInvalidateOptionsMenu();
                if (tab.getPosition() == 0) {
                    txt_title.setText("Installed Apps");
                } else {
                    txt_title.setText("System Apps");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // onBackPressed is not overridden in this class, so this takes AppCompatActivity's
                // default back handling and no interstitial is shown, unlike DetailReportActivity.
                onBackPressed();
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter viewPagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new AllInstalledFragment(), "Installed Apps");
        viewPagerAdapter.addFragment(new SystemAppsFragment(), "System Apps");
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return replaces the banner in the container.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // The ad container is hidden when the "01q" flag is true or DranoNor_Class.isOnline
        // reports no connection.
        if (!FastSave.getInstance().getBoolean("01q", false)) {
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
        // Unlike DetailReportActivity, a missing "00i" value defaults to false here, so the banner
        // stays hidden until the flag is stored as true.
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
        // Each resume builds a new AdView, so clearing the container first keeps a single banner
        // after repeated resumes.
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
}
