/*
 * Each tile stores a number in CLICK_CODE and calls NextScreen, which maps it to a destination.
 * Codes 1 to 4 open InfoScreenActivity with a TYPE extra, 5 opens SensorActivity, 6 opens
 * MonitorActivity, and 0 closes this screen. On each resume, a medium-rectangle banner is built
 * only when the "01q" flag is false, the device is online and "00i" is stored as true; otherwise
 * ad_view is hidden.
 */
package com.dranonor.devicesettings.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Menu of info screens; each tile records a code in CLICK_CODE and NextScreen() opens the matching
 * screen, with a banner ad below.
 */
public class UsageInfoActivity extends AppCompatActivity {
    ImageView iv_back;

    Animation push_animation;

    RelativeLayout rel_ad_layout;

    AdRequest banner_adRequest;

    /**
     * Set by each tile just before NextScreen. 0 is the starting value and makes NextScreen close
     * the screen, while any value above 6 opens nothing.
     */
    int CLICK_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_info);
        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // Uses the default back handling, so the icon closes this screen just as the
                // system back button does.
                onBackPressed();
            }
        });

        // Tiles 1 to 5 use lambdas that differ only in the code they store; the usage tile below
        // does the same with code 6.
        findViewById(R.id.iv_deviceinfo).setOnClickListener(view -> {view.startAnimation(push_animation);CLICK_CODE = 1;NextScreen();});
        findViewById(R.id.iv_systeminfo).setOnClickListener(view -> {view.startAnimation(push_animation);CLICK_CODE = 2;NextScreen();});
        findViewById(R.id.iv_batinfo).setOnClickListener(view -> {view.startAnimation(push_animation);CLICK_CODE = 3;NextScreen();});
        findViewById(R.id.iv_screeninfo).setOnClickListener(view -> {view.startAnimation(push_animation);CLICK_CODE = 4;NextScreen();});
        findViewById(R.id.iv_sensor).setOnClickListener(view -> {view.startAnimation(push_animation);CLICK_CODE = 5;NextScreen();});
        findViewById(R.id.ll_usage_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                CLICK_CODE = 6;
                NextScreen();
            }
        });
    }

    /**
     * Worked example: the battery tile sets 3, so InfoScreenActivity starts with TYPE "BATTERY",
     * and this screen stays on the back stack beneath it.
     */
    private void NextScreen(){
        if(CLICK_CODE == 0){
            // Code 0 finishes the screen first and then hands this activity to
            // AppConstants.overridePendingTransitionExit.
            finish();
            AppConstants.overridePendingTransitionExit(this);
        }
        else if(CLICK_CODE == 1){
            Intent intent = new Intent(this, InfoScreenActivity.class);
            intent.putExtra("TYPE","DEVICE");
            startActivity(intent);
        }
        else if(CLICK_CODE == 2){
            Intent intent = new Intent(this, InfoScreenActivity.class);
            intent.putExtra("TYPE","SYSTEM");
            startActivity(intent);
        }
        else if(CLICK_CODE == 3){
            Intent intent = new Intent(this, InfoScreenActivity.class);
            intent.putExtra("TYPE","BATTERY");
            startActivity(intent);
        }
        else if(CLICK_CODE == 4){
            Intent intent = new Intent(this, InfoScreenActivity.class);
            intent.putExtra("TYPE","SCREEN");
            startActivity(intent);
        }
        else if(CLICK_CODE == 5){
            startActivity(new Intent(UsageInfoActivity.this, SensorActivity.class));
        }
        else if(CLICK_CODE == 6){
            startActivity(new Intent(UsageInfoActivity.this, MonitorActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so the banner is rebuilt every time the screen comes back to the
        // front.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // A true "01q" flag or no connection hides the ad container instead of loading a banner.
        if(!FastSave.getInstance().getBoolean("01q", false)) {
            if (DranoNor_Class.isOnline(this)) {
               AdsProcess();
            } else {
                HideViews();
            }
        }else {
            HideViews();
        }
    }

    private void AdsProcess(){
        // Defaults to false, so the banner loads only when "00i" has been explicitly stored as
        // true.
        boolean banner_ad = FastSave.getInstance().getBoolean("00i",false);
        if (banner_ad){
            LoadAdMobBannerAd();
        }
        else {
            HideViews();
        }
    }


    private void HideViews(){
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility( View.GONE);
    }

    private void LoadAdMobBannerAd(){
        banner_adRequest = new AdRequest.Builder().build();
        // The container is made visible and emptied first, so a banner from an earlier resume is
        // replaced rather than stacked.
        rel_ad_layout = findViewById( R.id.ad_view );
        rel_ad_layout.setVisibility( View.VISIBLE);
        rel_ad_layout.removeAllViews();
        AdView  mAdView = new AdView(this);
        // MEDIUM_RECTANGLE is the fixed 300x250 dp ad size.
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        mAdView.loadAd(banner_adRequest);
        // The AdView is added to the layout after loadAd is called. It is not kept in a field, so
        // only the container holds it.
        rel_ad_layout.addView(mAdView);
    }

}
