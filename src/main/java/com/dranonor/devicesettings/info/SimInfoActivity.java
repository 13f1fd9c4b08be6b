/*
 * Shows details of the SIM card and its active subscriptions after asking for phone-state and
 * coarse-location permissions, with an ad flow on top. onCreate fills carrier_net from
 * SubscriptionManager when READ_PHONE_STATE is held, then fills sim_net through fillSimDetails
 * once both permissions are granted, or requests them so onRequestPermissionsResult can fill
 * sim_net after a grant. All of onCreate's setup sits in one try block, so an exception stops the
 * remaining steps and is only printed. On every resume a stored '01q' flag and an online check
 * decide whether ads load, and back presses finish the activity after any loaded interstitial
 * closes.
 */
package com.dranonor.devicesettings.info;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SimInfoActivity extends AppCompatActivity {

    String NEXT_ACT = "001w11";
    String action_name = "001y1";
    String BACK = "0iue11";
    /**
     * Set to each new instance in onCreate, so it refers to the most recently created
     * SimInfoActivity.
     */
    public static Activity simactivity;
    /**
     * Matched in onRequestPermissionsResult; results arriving with any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private TextView sim_net,carrier_net;

    ImageView iv_back;
    Animation push_animation;
    RelativeLayout rel_ad_layout;

    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest,banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(SimInfoActivity.this);
        try {

            setContentView(R.layout.activity_sim_info);
            simactivity = SimInfoActivity.this;


            FastSave.init(getApplicationContext());
            push_animation=AnimationUtils.loadAnimation(this, R.anim.button_push);

            iv_back =  findViewById(R.id.iv_back);

            iv_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    onBackPressed();
                }
            });

            this.sim_net = findViewById(R.id.sim_net);
            this.carrier_net = findViewById(R.id.carrier_net);

            // Only SIM_STATE_ABSENT leads to the toast; locked or unknown states still go on to
            // read details.
            if (isSimSupport(this)) {


                // SubscriptionManager requires API 22 (LOLLIPOP_MR1); older devices skip the
                // carrier list and go straight to checkPermission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission();
                        // Returning here skips both the carrier list and fillSimDetails; after a
                        // grant only sim_net is filled, so carrier_net stays empty until the
                        // activity is created again.
                        return;
                    }
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    // The list is null while no subscription is active, e.g. a SIM waiting for its PIN.
                    Iterator iterator = subscriptionInfoList == null ? Collections.emptyIterator() : subscriptionInfoList.iterator();
                    // Each subscription overwrites carrier_net, so with two active SIMs only the
                    // last one in the list stays on screen.
                    while (iterator.hasNext()) {
                        SubscriptionInfo item = (SubscriptionInfo) iterator.next();
                        CharSequence carriername = item.getCarrierName();
                        CharSequence displayname = item.getDisplayName();
                        int mcc = item.getMcc();
                        int mnc = item.getMnc();
                        String number = item.getNumber();
                        this.carrier_net.setText("Carrier Name  :  " + carriername
                                + "\nDisplay Name  :  " + displayname
                                + "\nMCC (Mobile Country Code)  :  " + String.valueOf(mcc)
                                + "\nMNC (Mobile Network Code)  :  " + String.valueOf(mnc)
                                + "\nSubscription Info Number  :  " + number);
                    }
                }

                // On API 22 and above READ_PHONE_STATE is already held at this point, so the
                // outcome there depends on ACCESS_COARSE_LOCATION.
                if (checkPermission()) {
                    fillSimDetails();
                } else {
                    requestPermission();
                }
            } else {
                Toast.makeText(this, "Please insert Sim for more info", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every SIM state except SIM_STATE_ABSENT counts as supported, including PIN_REQUIRED and
     * SIM_STATE_UNKNOWN.
     */
    public static boolean isSimSupport(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        return !(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
    }


    /**
     * Reads country, operator and state from TelephonyManager and, on API 22 and above, the ICCID
     * and subscription id from the active subscriptions, then writes them all into sim_net as one
     * text.
     */
    private void fillSimDetails() {

        String countryIso = null;
        //get sim country iso
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            countryIso = tm.getSimCountryIso();
        }


        String simOperator = tm.getSimOperator();

        String simOperatorName = tm.getSimOperatorName();

        String simSerialNumber = null;
        String simSubscriberId = null;
        // READ_PHONE_STATE is checked again here because the ICCID and subscriber calls below need
        // it. Without it the method returns before sim_net is set.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = ((SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null) {
                // With several subscriptions each pass overwrites both values, so the last
                // non-null entry wins.
                for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                    if (subscriptionInfo != null) {
                        simSerialNumber = subscriptionInfo.getIccId();
                        // On API 22 and above the value shown as SubscriberId is the numeric
                        // subscription id; below that getSubscriberId supplies it.
                        simSubscriberId = String.valueOf(subscriptionInfo.getSubscriptionId());
                    }
                }
            }
        } else {
            simSerialNumber = tm.getSimSerialNumber();
            simSubscriberId = tm.getSubscriberId();
        }

        int simState = tm.getSimState();

        String simStateString = "";
        // States other than the six listed, such as SIM_STATE_NOT_READY, show as 'Not Defined'.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simStateString = "ABSENT";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                simStateString = "NETWORK_LOCKED";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simStateString = "PIN_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simStateString = "PUK_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_READY:
                simStateString = "STATE_READY";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                simStateString = "STATE_UNKNOWN";
                break;
            default:
                simStateString = "Not Defined";
        }
        // String concatenation prints any null value as 'null', e.g. simSerialNumber when no
        // subscription list was available.
        this.sim_net.setText("Sim CountryIso  :  " + countryIso
                + "\nSim Operator  :  " + simOperator
                + "\nSim OperatorName  :  " + simOperatorName
                + "\nSim SerialNumber  :  " + simSerialNumber
                + "\nSim SubscriberId  :  " + simSubscriberId
                + "\nSim StateString  :  " + simStateString);
    }


    /**
     * Checks against the application context; true only when both permissions are granted.
     */
    private boolean checkPermission() {
        int phoneStateResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int locationResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return phoneStateResult == PackageManager.PERMISSION_GRANTED && locationResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // Both permissions go in one request, so grantResults lists READ_PHONE_STATE at index 0
        // and ACCESS_COARSE_LOCATION at index 1.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array means the request was cancelled, so nothing is filled.
                if (grantResults.length > 0) {

                    boolean READ_PHONE_STATE = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ACCESS_COARSE_LOCATION = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (READ_PHONE_STATE && ACCESS_COARSE_LOCATION) {

                        // The SIM details are filled only when both permissions are granted. A
                        // denial leaves sim_net unchanged.
                        fillSimDetails();
                    }
                }
                break;
        }
    }

    //**********************************Ad Process Start**************************************

    @Override
    protected void onResume() {
        // Ads are set up again on every resume, including the return from the permission dialog,
        // so the banner is rebuilt and another interstitial requested.
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent(){
        // Ads load only when the stored '01q' flag is false, its default, and
        // DranoNor_Class.isOnline(this) is true; both other paths hide the ad container.
        if(!FastSave.getInstance().getBoolean("01q",false)){
            if(DranoNor_Class.isOnline(this)){
                AdsProcess();
            }else {
                HideViews();
            }
        }else {
            HideViews();
        }
    }

    private void AdsProcess() {
        boolean isAdMob;
        try {
            // Defaults to true, and a failed read also counts as true, so ads still load when the
            // flag cannot be read.
            isAdMob = FastSave.getInstance().getBoolean("00i",true);
        }catch (Exception e){
            isAdMob=true;
        }
        if(isAdMob){
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        }else {
            HideViews();
        }
    }

    private void HideViews(){
        // Hiding with GONE removes the container from layout so it takes no space.
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {

        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);

        // Cleared first so repeated resumes keep at most one AdView in the container.
        rel_ad_layout.removeAllViews();

        AdView mAdView_g = new AdView(this);
        // A fixed 300x250 medium rectangle, not an adaptive banner, so its size does not follow
        // screen width.
        mAdView_g.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView_g.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        mAdView_g.loadAd(banner_adRequest);
        rel_ad_layout.addView(mAdView_g);
    }


    /**
     * The load is asynchronous; the callbacks store the ad or clear the field, so a back press
     * before loading finishes sees null and leaves without an ad.
     */
    private void LoadAdMobInterstitialAd() {
        try {

            interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(SimInfoActivity.this,
                    DranoNor_Class.ad_mob_interstitial_id,
                    interstitial_adRequest,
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
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // BACK is set first so that whichever path follows ends in BackScreen; a failed read of
        // '01q' counts as false and tries the interstitial.
        action_name= BACK;
        boolean isADS;
        try {
            isADS = FastSave.getInstance().getBoolean("01q",false);
        } catch (Exception e) {
            isADS =false;
        }
        if(!isADS) {
            ShowInterstitialAd();
        }else {
            BackScreen();
        }
    }

    /**
     * Falls back to NextScreen when nothing is loaded, so navigation never waits for an ad.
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
            // The callback is attached before show() so dismissal or a failed show continues to
            // NextScreen; clearing the field once shown keeps a later back press from reusing the
            // same ad.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    NextScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() { ad_mob_interstitial = null; }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) { ad_mob_interstitial = null; NextScreen(); }
            });
        }
        ad_mob_interstitial.show(SimInfoActivity.this);
    }

    private void NextScreen() {
        // BACK finishes directly; any other action_name is handed to next_act.
        if(action_name.equalsIgnoreCase(BACK)){
            BackScreen();
        }else {
            next_act();
        }
    }

    /**
     * Runs the same flag check as onBackPressed without setting action_name, so the destination
     * follows its current value; with '01q' set the ad is skipped and next_act runs.
     */
    public void loadonbuttonclick(){
        boolean isADS;
        try {
            isADS = FastSave.getInstance().getBoolean("01q",false);
        } catch (Exception e) {
            isADS =false;
        }
        if(!isADS) {
            ShowInterstitialAd();
        }else {
            next_act();
        }
    }

//**********************************Ad Process End***************************************


    public void next_act(){
        // Only NEXT_ACT shows a toast and keeps the activity open; every other value, the starting
        // one included, finishes it.
        if(action_name.equalsIgnoreCase(NEXT_ACT)){
            Toast.makeText(this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        }else {
            BackScreen();
        }
    }

    private void BackScreen() {
        finish();
    }


}
