/*
 * Fills a network-status screen with connection state, IPv4/IPv6 and MAC addresses, a fast/slow
 * flag, connection type, Wi-Fi SSID or mobile carrier, roaming and traffic counters, mostly read
 * through Connectivity helpers. fillNetworkData populates every view from onCreate and again on
 * each swipe-to-refresh. The carrier name comes from the default data subscription, which
 * getDefaultDataSubscriptionId looks up through the public API first and reflection second. Ads
 * and back navigation are gated by FastSave flags and action_name: a loaded interstitial is shown
 * before finish(), otherwise the activity finishes at once.
 */
package com.dranonor.devicesettings.info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkInfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    LinearLayout wifi_rl, network_rl;
    TextView txt_wifi_name, txt_network_name, txt_typeName;
    TelephonyManager tm;
    SwipeRefreshLayout swipeLayout;
    WifiManager manager;
    /**
     * Last Wi-Fi connection info; it is refreshed only when fillNetworkData runs while Wi-Fi is
     * connected.
     */
    WifiInfo wInfo;
    TelephonyBasic tel;
    ImageView iv_back;
    Animation push_animation;

    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    /**
     * Selects what the ad path does at its end; onBackPressed sets BACK so NextScreen finishes the
     * activity.
     */
    String action_name = "001y1";
    String BACK = "0iue11";
    String NEXT_ACT = "001w11";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(NetworkInfoActivity.this);
        setContentView(R.layout.activity_network_info);

        // Must run before any FastSave.getInstance() call in AdMobConsent or onBackPressed.
        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(NetworkInfoActivity.this, R.anim.button_push);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(push_animation);

                onBackPressed();
            }
        });


        swipeLayout = findViewById(R.id.swipe_container);
        // The activity is its own refresh listener; onRefresh reruns fillNetworkData.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // WifiManager is fetched from the application context, as Android requires, to avoid
        // holding the activity context.
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        tel = new TelephonyBasic(this);
        fillNetworkData();


    }

    public void fillNetworkData() {
        // Views are looked up again on every fill, so refreshes work on the same widgets without
        // cached state.
        txt_wifi_name = findViewById(R.id.txt_wifiname);
        txt_network_name = findViewById(R.id.txt_networkname);
        network_rl = findViewById(R.id.network_rl);
        wifi_rl = findViewById(R.id.wifi_rl);
        txt_typeName = findViewById(R.id.txt_typeName);
        TextView state = findViewById(R.id.connection_status);
        state.setText(Connectivity.isConnected(this) ? "Connected" : "NotConnected");
        TextView IPv4 = findViewById(R.id.ipv4);
        IPv4.setText(Connectivity.getIPAddress(true));

        TextView IPv6 = findViewById(R.id.ipv6);
        IPv6.setText(Connectivity.getIPAddress(false));

        TextView MAC_ETH0 = findViewById(R.id.MAC_ETH);
        // MAC addresses are requested by interface name, one for eth0 and one for wlan0.
        MAC_ETH0.setText(Connectivity.getMACAddress("eth0"));
        TextView MAC_WLAN = findViewById(R.id.MAC_WLAN);
        MAC_WLAN.setText(Connectivity.getMACAddress("wlan0"));
        TextView nw_type = findViewById(R.id.nw_type);
        nw_type.setText(Connectivity.isConnectedFast(this) ? "Fast" : "Slow");
        TextView connection_type = findViewById(R.id.connection_type);
        // Mobile is tested before Wi-Fi, and "None" is shown only when both checks fail.
        connection_type.setText(Connectivity.isConnectedMobile(this) ? "Mobile N/W" : Connectivity.isConnectedWifi(this) ? "Wifi" : "None");



        // Exactly one of wifi_rl and network_rl is visible: the Wi-Fi block when connected to
        // Wi-Fi, the mobile block otherwise.
        if (Connectivity.isConnectedWifi(this)) {
            network_rl.setVisibility(View.GONE);
            wifi_rl.setVisibility(View.VISIBLE);
            wInfo = manager.getConnectionInfo();

            // The SSID is shown as Android returns it, with the surrounding double quotes it adds
            // to UTF-8 names.
            String wifiName = wInfo.getSSID();

            if (wifiName != null) {
                txt_wifi_name.setText(wifiName);
            } else {
                txt_wifi_name.setText("N/A");
            }

        } else {
            network_rl.setVisibility(View.VISIBLE);
            wifi_rl.setVisibility(View.GONE);
            txt_typeName.setText(Connectivity.getNetworkClass(this));

            SubscriptionManager sm = (SubscriptionManager) getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // -1 means no default data subscription was found; then, or without READ_PHONE_STATE,
            // the carrier name text is left unchanged.
            int dataSubId = getDefaultDataSubscriptionId(sm);

            if (dataSubId == -1 || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                // Reading subscription info needs READ_PHONE_STATE, which the check above confirms
                // first.
                SubscriptionInfo si = sm.getActiveSubscriptionInfo(dataSubId);
                if (si != null) {
                    // getCarrierName returns a CharSequence, so it is turned into a String for
                    // both the view and the log.
                    txt_network_name.setText("" + si.getCarrierName().toString());
                    Log.v("NetworkName", si.getCarrierName().toString());
                }
            }

        }
        // Roaming is updated only when network info exists; otherwise the view keeps its earlier
        // text.
        if (Connectivity.getNetworkInfo(this) != null) {
            TextView roaming = findViewById(R.id.roaming);
            roaming.setText(Connectivity.getNetworkInfo(this).isRoaming() ? "YES" : "NO");
        }

        TextView network_class = findViewById(R.id.netwok_class);
        // The same network class is also written to txt_typeName in the mobile branch above.
        network_class.setText(Connectivity.getNetworkClass(this));
        TextView byte_rx = findViewById(R.id.byte_rx);

        byte_rx.setText(Connectivity.getBytesRecieved());

        TextView byte_tx = findViewById(R.id.byte_tx);

        byte_tx.setText(Connectivity.getBytesTransmitted());


    }

    /**
     * Returns the default data subscription id, or -1 when none is found; sm must be non-null,
     * because the reflection step calls sm.getClass().
     */
    int getDefaultDataSubscriptionId(SubscriptionManager sm) {
        int subId = -1;
        // Use the public SubscriptionManager API on Android N and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This public call exists from API 24; INVALID_SUBSCRIPTION_ID equals -1, which
            // matches the -1 checks in the callers.
            subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return subId;
            }
        }
        // Otherwise fall back to the hidden getDefaultDataSubId method via reflection
        try {
            // The class is loaded by the runtime class name of sm, so the method lookup covers the
            // concrete manager class.
            Class clz = Class.forName(sm.getClass().getName());
            Method method = clz.getMethod("getDefaultDataSubId");
            // invoke returns an Integer that is unboxed here; any caught failure leaves subId at
            // its earlier value, -1 or the invalid id from the public call.
            subId = (int) method.invoke(sm);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return subId;
    }

    /**
     * Returns the carrier name of the default data subscription and also writes it into
     * txt_network_name. It returns an empty string when there is no subscription or no active
     * info, and a fixed marker string without READ_PHONE_STATE. The telephonyManager argument is
     * not read. txt_network_name must already be bound by fillNetworkData.
     */
    public String getDataCarrierName(TelephonyManager telephonyManager) {
        SubscriptionManager sm = (SubscriptionManager) getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        int dataSubId = getDefaultDataSubscriptionId(sm);

        if (dataSubId != -1) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "TODO";
            }
            SubscriptionInfo si = sm.getActiveSubscriptionInfo(dataSubId);
            if (si != null) {
                txt_network_name.setText("" + si.getCarrierName().toString());
                Log.v("NetworkName", si.getCarrierName().toString());
                return si.getCarrierName().toString();
            }
        }
        return "";
    }

    @Override
    public void onRefresh() {
        fillNetworkData();
        // fillNetworkData runs synchronously, so the spinner can be stopped right after it.
        swipeLayout.setRefreshing(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The ad state is checked again on every resume, so the banner and interstitial are
        // reloaded each time.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // A true value under key "01q" hides the ad container and skips loading; it defaults to
        // false.
        boolean isadsRemoved = FastSave.getInstance().getBoolean("01q", false);

        if (!isadsRemoved) {
            boolean isOnline = DranoNor_Class.isOnline(NetworkInfoActivity.this);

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
        // Starts true, so a failed read of key "00i" still lets ads load.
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

        // Old banners are removed first so repeated resumes don't stack them.
        rel_ad_layout.removeAllViews();
        AdView ad_mob_adaptive_banner = new AdView(this);
        ad_mob_adaptive_banner.setAdSize(getAdSize());
        ad_mob_adaptive_banner.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        ad_mob_adaptive_banner.loadAd(banner_adRequest);
        rel_ad_layout.addView(ad_mob_adaptive_banner);
    }

    private AdSize getAdSize() {

        // The adaptive anchored size takes the current screen width in dp.
        int adWidth = getResources().getConfiguration().screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void LoadAdMobInterstitialAd() {

        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            // The load is asynchronous; until a callback fires, back presses see the previous
            // field value, null at first.
            InterstitialAd.load(NetworkInfoActivity.this, DranoNor_Class.ad_mob_interstitial_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    ad_mob_interstitial = ad;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before the ad path so both the no-ad case and the ad dismissal reach BackScreen;
        // super.onBackPressed is not called.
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
        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            // Dismissal and show failure both continue to NextScreen; the field is cleared once
            // the ad has shown, so it is used only once.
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
        // Navigation waits for the callbacks set above rather than happening here.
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
     * Same gate as onBackPressed, but action_name keeps its current value, which next_act or
     * NextScreen then read.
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
            // For NEXT_ACT only a toast appears and the activity stays open.
            Toast.makeText(this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {

        finish();
    }
}
