/*
 * Menu screen leading to three detail screens. Each row sets CLICK_CODE and calls NextScreen,
 * which starts the chosen activity while keeping this one open. Back resets the code to 0, so the
 * same dispatcher finishes the screen with the exit transition. On every resume a fixed
 * medium-rectangle banner is shown only when Full_Ad_Hide is unset or false, the device is online
 * and Check_Google_Play_Store is stored as true; otherwise the ad area is hidden.
 */
package com.dranonor.devicesettings.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainInfoActivity extends AppCompatActivity {

    ImageView iv_back;
    LinearLayout rel_network_info, rel_sim_info, rel_wifi_details;
    Animation push_animation;
    /**
     * Selects NextScreen's target: 0 finishes, 1 opens network detail, 2 opens SIM info and 3
     * opens network info; other values do nothing.
     */
    int CLICK_CODE = 0;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_main_info);

        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

       rel_network_info = findViewById(R.id.rel_network_info);
        rel_network_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                CLICK_CODE = 1;
                NextScreen();
            }
        });

       // This row is bound to the rel_more_info view but leads to SimInfoActivity through code 2.
       rel_sim_info = findViewById(R.id.rel_more_info);
        rel_sim_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                CLICK_CODE = 2;
                NextScreen();
            }
        });

        rel_wifi_details = findViewById(R.id.rel_wifi_details);
        rel_wifi_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                CLICK_CODE = 3;
                NextScreen();
            }
        });


    }

    private void NetworkDetailScreen() {
        startActivity(new Intent(MainInfoActivity.this, NetworkDetailActivity.class));
    }





    private void SimInfoScreen() {
        startActivity(new Intent(MainInfoActivity.this, SimInfoActivity.class));
    }


    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean(DranoNor_Class.Full_Ad_Hide, false)) {
            if (DranoNor_Class.isOnline(MainInfoActivity.this))
                AdsProcess();
            else
                HideViews();

        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Defaults to false here, unlike InfoScreenActivity, so no banner appears until the key is
        // stored as true.
        boolean showAds = FastSave.getInstance().getBoolean(DranoNor_Class.Check_Google_Play_Store, false);
        if (showAds) {
            LoadAdMobBannerAd();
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

        // Clearing first stops each resume from adding another banner.
        rel_ad_layout.removeAllViews();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }


    @Override
    public void onBackPressed() {
        // Resets any code left from an earlier row tap, so NextScreen finishes instead of
        // reopening that screen.
        CLICK_CODE = 0;

        NextScreen();
    }

    private void NextScreen() {
        if (CLICK_CODE == 0) {
            finish();
            // Called after finish so the exit animation applies to this transition.
            AppConstants.overridePendingTransitionExit(this);
        } else if (CLICK_CODE == 1) {
            NetworkDetailScreen();
        } else if (CLICK_CODE == 2) {
            SimInfoScreen();


        } else if (CLICK_CODE == 3) {
            // Starting the detail screens does not finish this one, so backing out of them returns
            // here.
            startActivity(new Intent(MainInfoActivity.this, NetworkInfoActivity.class));

        }
    }
}
