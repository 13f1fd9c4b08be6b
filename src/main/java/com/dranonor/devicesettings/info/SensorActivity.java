/*
 * Lists the device's available sensors and opens a dialog with one sensor's properties when its
 * row is tapped. Each row view carries its Sensor as its tag, which the click listener reads back
 * to build the details text. On every resume, a stored '01q' flag and DranoNor_Class.isOnline
 * decide whether a banner and an interstitial load or the ad container is hidden. Back presses set
 * action_name to BACK; unless '01q' is set, a loaded interstitial is shown first, and the activity
 * finishes when it is dismissed or fails to show, or at once if none is loaded.
 */
package com.dranonor.devicesettings.info;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.util.SensorUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

public class SensorActivity extends AppCompatActivity {


    TextView empty_sensor_list;
    ListView list_sensor;
    String NEXT_ACT = "001w11";

    /**
     * onBackPressed overwrites action_name with BACK; with its starting value NextScreen falls
     * through to next_act, which finishes the activity as well.
     */
    String action_name = "001y1";
    String BACK = "0iue11";

    ImageView iv_back;
    Animation push_animation;
    RelativeLayout rel_ad_layout;

    /**
     * Non-null only between a successful load and the moment the ad is shown; it is cleared on
     * load failure, on show and on failure to show, so ShowInterstitialAd's null check decides
     * whether an ad appears.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest,banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(SensorActivity.this);
        setContentView(R.layout.activity_sensor);

        // Initialised here so that onResume's AdMobConsent, which runs after onCreate, can read
        // flags through FastSave.getInstance().
        FastSave.init(getApplicationContext());
        push_animation=AnimationUtils.loadAnimation(this, R.anim.button_push);

        iv_back =  findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        list_sensor = findViewById(R.id.list_sensor);
        empty_sensor_list = findViewById(R.id.empty_sensor_list);

        List<Sensor> sensors = SensorUtil.getInstance(SensorActivity.this).getAvailableSensors();
        SensorsListAdapter sensorsListAdapter = new SensorsListAdapter(SensorActivity.this, sensors);
        list_sensor.setAdapter(sensorsListAdapter);
        list_sensor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // getView tags every row with its Sensor, so the tapped view yields the sensor
                // without looking it up by position.
                final Sensor sensor = (Sensor) view.getTag();

                // Builds one 'label : value' line per property; delays are shown in microseconds
                // and power in milliamps, the units these Sensor getters report in.
                String sensorDetails = "";
                sensorDetails += "Name : " + sensor.getName() + "\n";
                sensorDetails += "MinDelay : " + sensor.getMinDelay() + "μs" + "\n";
                sensorDetails += "MaxDelay : " + sensor.getMaxDelay() + "μs" + "\n";
                sensorDetails += "MaxRange : " + sensor.getMaximumRange() + "\n";
                sensorDetails += "Resolution : " + sensor.getResolution() + "\n";
                sensorDetails += "Reporting Mode : " + getSensorReportingModeString(sensor.getReportingMode()) + "\n";
                sensorDetails += "Power : " + sensor.getPower() + "mA" + "\n";
                sensorDetails += "Vendor : " + sensor.getVendor() + "\n";
                sensorDetails += "Version : " + sensor.getVersion() + "\n";
                sensorDetails += "WakeUp sensor : " + sensor.isWakeUpSensor() + "\n";

                showSensorDetailsDialog("Sensor Info",sensorDetails);
            }
        });
    }

    /**
     * Inflates item_sensor rows, reusing convertView when the ListView recycles one, and fills
     * name and type from the Sensor at that position.
     */
    private class SensorsListAdapter extends ArrayAdapter<Sensor>{

        public SensorsListAdapter(@NonNull Context context, List<Sensor> sensors) {
            super(context, R.layout.item_sensor, sensors);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if(itemView == null){
                itemView = getLayoutInflater().inflate(R.layout.item_sensor, parent, false);
            }

            Sensor sensor = getItem(position);

            AppCompatTextView tv_sensorName = itemView.findViewById(R.id.sensor_name);
            AppCompatTextView tv_sensorType= itemView.findViewById(R.id.sensor_type);
            tv_sensorName.setText(sensor.getName());
            // The label part is HTML, rendered bold in a fixed blue, followed by the plain type
            // string, e.g. 'Type = android.sensor.accelerometer'.
            tv_sensorType.setText(Html.fromHtml("<font color=\"#3898FF\"><b>Type = </b></font>" +sensor.getStringType()));

            // The tag is set on every call, recycled views included, because the click listener
            // reads it; a recycled row would otherwise report the sensor it showed before.
            itemView.setTag(sensor);
            return itemView;
        }
    }

    /**
     * Maps a Sensor reporting-mode constant to a label; a value matching no case returns an empty
     * string, so the details line reads just 'Reporting Mode : '.
     */
    private static String getSensorReportingModeString(int modeId){
        String mode = "";
        switch(modeId){
            case Sensor.REPORTING_MODE_CONTINUOUS:
                mode = "Continuous";
                break;
            case Sensor.REPORTING_MODE_ON_CHANGE:
                mode = "On Change";
                break;
            case Sensor.REPORTING_MODE_ONE_SHOT:
                mode = "One Shot";
                break;
            case Sensor.REPORTING_MODE_SPECIAL_TRIGGER:
                mode = "Special Trigger";
                break;
        }
        return mode;
    }

    /**
     * Shows title and description in a titleless dialog styled by TransparentBackground; the close
     * button only dismisses it, leaving the activity as it was.
     */
    public void showSensorDetailsDialog(String title, String description){

        final Dialog details_dialog = new Dialog(SensorActivity.this, R.style.TransparentBackground);
        details_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        details_dialog.setContentView(R.layout.dialog_sensor_details);

        TextView txt_conform_title = details_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView details_txt = details_dialog.findViewById(R.id.details_txt);
        Button close_dialog = details_dialog.findViewById(R.id.close_img);

        txt_conform_title.setText(title);
        details_txt.setText(description);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                details_dialog.dismiss();
            }
        });
        details_dialog.show();
    }


    /**
     * Ad setup repeats on each resume, so the banner is rebuilt and a new interstitial is
     * requested every time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //*********************************Ad Process Start**************************************
        AdMobConsent();
        //**********************************Ad Process End***************************************
    }

//**********************************Ad Process Start**************************************

    private void AdMobConsent(){
        // Ads load only when the stored '01q' flag is false (also its default) and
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

    /**
     * The '00i' flag defaults to true and a failed read also counts as true; true loads both
     * banner and interstitial, false hides the container.
     */
    private void AdsProcess() {
        boolean isAdMob;
        try {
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
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {

        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);

        // Clearing first keeps at most one AdView in the container even though this runs on every
        // resume.
        rel_ad_layout.removeAllViews();
        AdView mAdView_g = new AdView(this);
        mAdView_g.setAdSize(getAdSize());
        mAdView_g.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        mAdView_g.loadAd(banner_adRequest);
        rel_ad_layout.addView(mAdView_g);
    }

    //ADMOB
    private AdSize getAdSize() {
        // Anchored adaptive size for the current orientation, computed from the screen width in
        // dp, so the banner height follows the device width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Loading is asynchronous: the field is set only when a callback fires, so a back press before
     * the load finishes finds it null and moves on without an ad; a load failure clears it.
     */
    private void LoadAdMobInterstitialAd() {
        try {

            interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(SensorActivity.this,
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
        // BACK is set before the ad flow so NextScreen ends in finish(); a failed read of '01q'
        // counts as false, which tries the interstitial first.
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

    private void ShowInterstitialAd() {

        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The callback is attached before show() so that dismissal or a failure to show
            // continues to NextScreen; clearing the field on show keeps a later back press from
            // reusing this ad.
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
        ad_mob_interstitial.show(SensorActivity.this);
    }

    private void NextScreen() {
        if(action_name.equalsIgnoreCase(BACK)){
            BackScreen();
        }else {
            next_act();
        }
    }

    /**
     * Same flag check as onBackPressed but action_name is left as it is, so where the flow ends
     * depends on its current value; with '01q' set the ad is skipped and next_act runs.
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
        // Only NEXT_ACT shows a toast and keeps the activity open; any other value finishes it.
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
