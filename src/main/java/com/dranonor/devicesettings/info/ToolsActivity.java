/*
 * Shows on/off labels for Bluetooth, Wi-Fi, mobile data, GPS, auto-rotate, torch and airplane
 * mode, plus a ringer icon, and lets the user change those settings from one screen. onCreate
 * binds the views and system services and reads the starting states. onClick sends each button to
 * a direct system call, to a permission prompt, or to a system settings page, and onActivityResult
 * and onResume read the states again when those pages return. Dialogs built on demand change
 * brightness, screen-off timeout, stream volumes and ringer mode, and store the brightness and
 * timeout labels in Preferences, which onResume copies back. onResume also decides whether to load
 * a banner and an interstitial ad, and the back path shows a loaded interstitial before the
 * activity finishes.
 */
package com.dranonor.devicesettings.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Handles clicks on its own buttons and keeps views, system services and ad objects in fields, so
 * onCreate, the dialogs and the callbacks work on the same instances.
 */
public class ToolsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Airplane mode as last read by isFlightModeEnabled. onCreate, onResume and the pre-API-17
     * path of setFlightMode refresh it.
     */
    boolean isFlightModeOn;
    TextView airoplane_on, bluetooth_on, autorotate_on, flash_on, wifi_on, gps_on, mobileData_on;
    ContentResolver cResolver;
    boolean isMobileDataOn;
    /**
     * brightness holds the SCREEN_BRIGHTNESS value read when the brightness dialog opens. time
     * holds the timeout in milliseconds that setTimeout last picked and writes to
     * SCREEN_OFF_TIMEOUT. Both start at 0.
     */
    int brightness, time;
    /**
     * The dot views are looked up again from each new timeout dialog, so setTimeout may use them
     * only after showTimeOutDialog has run.
     */
    TextView tv_bright_val, tv_sleep, dot1, dot2, dot3, dot4, dot5, dot6, dot7, dot8, dot9, dot10;
    ImageView iv_ringtone;
    private AudioManager mAudioManager;
    NotificationManager notificationManager;
    /**
     * Option views of the timeout dialog; setTimeout copies their text into the saved sleep label.
     */
    TextView tv_6sec, tv_15sec, tv_30sec, tv_1min, tv_2min, tv_5min, tv_10min, tv_15min, tv_30min, tv_never;
    CameraManager cameraManager;
    /**
     * Text of the last timeout option picked on this activity; the timeout dialog's close button
     * saves it again when it is not null.
     */
    String sleep_time;
    /**
     * The runtime permission that must be granted before Bluetooth is switched on API 31 and
     * above.
     */
    public static final String[] BLUETOOTH_PERMISSIONS_S = {Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Holds the saved brightness and sleep label texts. A new instance is made in onCreate,
     * showBrightnessDialog and onResume.
     */
    Preferences preferences;
    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * action_name picks where NextScreen goes after an ad. BACK finishes the activity, NEXT_ACT
     * only shows a toast in next_act, and any other value, including the starting one, also ends
     * in BackScreen.
     */
    String action_name = "001y1", BACK = "0iue11", NEXT_ACT = "001w11";
    /**
     * The loaded interstitial, or null. The load callback sets it, and it is cleared when loading
     * fails and when the ad shows or fails to show, so one loaded ad is displayed at most once.
     * onResume starts a new load.
     */
    InterstitialAd ad_mob_interstitial;
    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_tools);
        // FastSave must be initialised before AdMobConsent and onBackPressed call getInstance.
        // onCreate runs before the first onResume, so this order holds.
        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(ToolsActivity.this, R.anim.button_push);
        preferences = new Preferences(this);
        // The tool buttons and the back icon all route to onClick below, which switches on the
        // view id.
        findViewById(R.id.btn_bluetooth).setOnClickListener(this);
        findViewById(R.id.btn_wifi).setOnClickListener(this);
        findViewById(R.id.btn_mobile).setOnClickListener(this);
        findViewById(R.id.btn_gps).setOnClickListener(this);
        findViewById(R.id.btn_autorotate).setOnClickListener(this);
        findViewById(R.id.btn_vibrate).setOnClickListener(this);
        findViewById(R.id.btn_airplane).setOnClickListener(this);
        findViewById(R.id.btn_brightness).setOnClickListener(this);
        findViewById(R.id.btn_sleep).setOnClickListener(this);
        findViewById(R.id.btn_volume).setOnClickListener(this);
        findViewById(R.id.btn_ringtone).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The Wi-Fi and location managers are kept in fields because onResume reads them. onCreate
        // has to set them first, or onResume would throw a NullPointerException.
        cameraManager = (CameraManager) getApplicationContext().getSystemService(android.content.Context.CAMERA_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        flash_on = (TextView) findViewById(R.id.flash_on);
        wifi_on = (TextView) findViewById(R.id.wifi_on);
        mobileData_on = (TextView) findViewById(R.id.mobileData_on);
        gps_on = (TextView) findViewById(R.id.gps_on);
        airoplane_on = (TextView) findViewById(R.id.airoplane_on);
        iv_ringtone = (ImageView) findViewById(R.id.iv_ringtone);
        tv_bright_val = (TextView) findViewById(R.id.tv_bright_val);
        tv_sleep = (TextView) findViewById(R.id.tv_sleep);
        autorotate_on = (TextView) findViewById(R.id.autorotate_on);
        bluetooth_on = (TextView) findViewById(R.id.bluetooth_on);

        // setTorch stores the opposite of the state it applied, so afterwards toggle is true when
        // the torch was just turned off, or when there is no flash to light. Here toggle starts
        // false: the torch is switched off, toggle becomes true and the label shows "OFF".
        setTorch(toggle);
        if (toggle) {
            flash_on.setText("OFF");
        } else {
            flash_on.setText("ON");
        }

        // getDefaultAdapter returns null on hardware without Bluetooth. That case and a disabled
        // adapter both show OFF.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            bluetooth_on.setText("OFF");
        } else {
            bluetooth_on.setText("ON");
        }
        // Only reads ACCELEROMETER_ROTATION; the setting changes only from the auto-rotate button.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            autorotate_on.setText("ON");
        } else {
            autorotate_on.setText("OFF");
        }

        // The label reads ON only while the active network has a cellular transport, as
        // isMobileDataEnabled decides.
        isMobileDataOn = isMobileDataEnabled(ToolsActivity.this);
        if (isMobileDataOn) {
            mobileData_on.setText("ON");
        } else {
            mobileData_on.setText("OFF");
        }
        if (wifiManager.isWifiEnabled()) {
            wifi_on.setText("ON");
        } else {
            wifi_on.setText("OFF");
        }

        // isFlightModeEnabled sets airoplane_on itself, so the branch below writes the same text a
        // second time.
        isFlightModeOn = isFlightModeEnabled(ToolsActivity.this);
        if (isFlightModeOn) {
            airoplane_on.setText("ON");
        } else {
            airoplane_on.setText("OFF");
        }

        // Maps the ringer mode to the small icon. A mode other than these three leaves the image
        // set in the layout.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            iv_ringtone.setImageResource(R.drawable.silent);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            iv_ringtone.setImageResource(R.drawable.vibration);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            iv_ringtone.setImageResource(R.drawable.tone);
        }

        // Only the GPS provider is checked; network-based location does not affect this label.
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (GpsStatus) {
            gps_on.setText("ON");
        } else {
            gps_on.setText("OFF");
        }
    }

    @Override
    public void onClick(View v) {
        // Each case acts at once, checks a permission first and falls back to
        // showPermissionDialog, or asks through Allow_permission before opening a system page.
        switch (v.getId()) {
            case R.id.btn_bluetooth:
                // The adapter is fetched again on each tap and stored for CheckBlueToothState,
                // which onActivityResult also calls.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    // With no adapter, CheckBlueToothState shows the not-supported toast and the
                    // OFF label.
                    CheckBlueToothState();
                    break;
                }
                // From API 31 both the system requests and enable()/disable() need BLUETOOTH_CONNECT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !EasyPermissions.hasPermissions(this, BLUETOOTH_PERMISSIONS_S)) {
                    showPermissionDialog("To Change Bluetooth setting we need nearby devices permission to allow.", 1);
                    break;
                }
                // Below API 33, enable() is called and the label is set to ON at once, without
                // waiting for the adapter to finish. From API 33 the system enable request is
                // launched, and result code 101 reads the state again in onActivityResult.
                if (!bluetoothAdapter.isEnabled()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 101);
                    } else {
                        bluetoothAdapter.enable();
                        bluetooth_on.setText("ON");
                    }
                    // Returning here ends the tap, so the enabled branch below cannot run on the
                    // same call.
                    return;
                }
                if (bluetoothAdapter.isEnabled()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        // The disable request is sent by its action string. The label is set to
                        // OFF before the user answers, and result code 102 sets it from the
                        // adapter in onActivityResult.
                        Intent disableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE");
                        startActivityForResult(disableBtIntent, 102);
                        bluetooth_on.setText("OFF");
                    } else {
                        bluetoothAdapter.disable();
                        bluetooth_on.setText("OFF");
                    }
                }
                break;
            case R.id.btn_wifi:
                // Below Android 10 this switches Wi-Fi on directly; from Android 10 it opens the
                // Wi-Fi panel instead.
                requestWiFiEnable();
                // Registered once, on the first tap, and unregistered in onDestroy.
                if (wifiReceiver == null) {
                    wifiReceiver = new WiFiReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    registerReceiver(wifiReceiver, intentFilter);
                }
                break;
            case R.id.btn_mobile:
                // Mobile data, GPS and airplane mode change only on system pages, so these three
                // cases ask first through Allow_permission. The first argument is the key that its
                // Allow button matches.
                Allow_permission("mobile_data", "Mobile Data", "App redirect to the Network & Internet Setting Page.\nDo you want to Allow ?");
                break;
            case R.id.btn_gps:
                Allow_permission("btn_gps", "GPS Settings", "App redirect to the Location Setting Page.\nDo you want to Allow ?");
                break;
            case R.id.btn_autorotate:
                // autorotate checks the write-settings grant itself and does nothing below API 23.
                autorotate();

                break;
            case R.id.btn_vibrate:
                // This button drives the torch. setTorch applies toggle and then flips it, so the
                // label shows OFF after a switch-off and ON after a switch-on.
                setTorch(toggle);
                if (toggle) {
                    flash_on.setText("OFF");
                } else {
                    flash_on.setText("ON");
                }
                break;
            case R.id.btn_airplane:
                Allow_permission("btn_airplane", "Airplane Mode", "App redirect to the Network & Internet Setting Page.\nDo you want to Allow ?");
                break;
            case R.id.btn_brightness:
                // Brightness and screen timeout are system settings, so from API 23 the app needs
                // the write-settings grant, and showPermissionDialog type 2 opens that grant page.
                // Below API 23 this case does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        showPermissionDialog("To Modify system setting we need this permission to allow.", 2);
                    } else {
                        showBrightnessDialog();
                    }
                }
                break;
            case R.id.btn_sleep:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        showPermissionDialog("To Modify system setting we need this permission to allow.", 2);
                    } else {
                        showTimeOutDialog();
                    }
                }
                break;
            case R.id.btn_volume:
                // From API 23, changing volumes and the ringer mode requires notification policy
                // access, and showPermissionDialog type 3 opens that access page. Below API 23 the
                // dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    showPermissionDialog("To Change Volume setting we need do not disturb access to modify settings..", 3);
                } else {
                    showVolumeDialog();
                }
                break;
            case R.id.btn_ringtone:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    showPermissionDialog("To Change Volume setting we need do not disturb access to modify settings..", 3);
                } else {
                    showRingDialog();
                }
                break;

            case R.id.iv_back:
                // The back icon goes through onBackPressed, so the same interstitial and finish
                // path runs as for the system back key.
                onBackPressed();
                break;
        }
    }

    /**
     * The last adapter fetched, or null on hardware without Bluetooth; CheckBlueToothState reads
     * it.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Null until the first Wi-Fi tap registers it. onDestroy uses the null check to decide whether
     * to unregister.
     */
    WiFiReceiver wifiReceiver;

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the null check.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 101 and 102 come from the Bluetooth enable and disable requests, and 112 from the
        // wireless settings page opened by Allow_permission. The state is read again whatever
        // resultCode says, because the user may have changed the setting on the page either way.
        if (requestCode == 101) {
            CheckBlueToothState();
        }
        if (requestCode == 102) {
            CheckBlueToothState();
        }
        if (requestCode == 112) {
            isMobileDataOn = isMobileDataEnabled(ToolsActivity.this);
            if (isMobileDataOn) {
                mobileData_on.setText("ON");
            } else {
                mobileData_on.setText("OFF");
            }

        }
    }

    /**
     * Flips ACCELEROMETER_ROTATION: a stored 1 becomes 0, and 0 or a missing value (read as 0)
     * becomes 1, with a toast and the label updated to match. Without the write-settings grant it
     * shows the permission dialog, and below API 23 it does nothing.
     */
    public void autorotate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                showPermissionDialog("To Modify system setting we need this permission to allow.", 2);
            } else {
                int flag = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
                if (flag == 1) {
                    Settings.System.putInt(
                            getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                    Toast.makeText(ToolsActivity.this, "Auto Rotate Off", Toast.LENGTH_SHORT).show();
                    autorotate_on.setText("OFF");
                } else {
                    Settings.System.putInt(
                            getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                    Toast.makeText(ToolsActivity.this, "Auto Rotate On", Toast.LENGTH_SHORT).show();
                    autorotate_on.setText("ON");
                }
            }
        }

    }

    /**
     * Re-reads the adapter after a Bluetooth request returns, or on a tap when the device has no
     * adapter. A null adapter is reported as unsupported and shown as "OFF".
     */
    private void CheckBlueToothState() {
        if (bluetoothAdapter == null) {
            Toast.makeText(ToolsActivity.this, "Bluetooth not Supported", Toast.LENGTH_SHORT).show();
            bluetooth_on.setText("OFF");
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                bluetooth_on.setText("OFF");
            } else if (bluetoothAdapter.isEnabled()) {
                bluetooth_on.setText("ON");
            } else {
                if (bluetoothAdapter.isDiscovering()) {
                    Toast.makeText(ToolsActivity.this, "Bluetooth is currently in device discovery process.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ToolsActivity.this, "Bluetooth is Enabled.", Toast.LENGTH_SHORT).show();
                    bluetooth_on.setText("ON");
                }

            }
        }
    }

    /**
     * A prompt that cannot be cancelled; Allow acts on type. Type 1 asks for BLUETOOTH_CONNECT
     * through EasyPermissions with request code 2, and the answer arrives in
     * onRequestPermissionsResult. Type 2 opens the write-settings page for this package, and type
     * 3 opens the notification policy access page. Types 2 and 3 use startActivity, so nothing
     * reports the grant back and the next tap checks it again. Any other type only closes the
     * dialog.
     */
    private void showPermissionDialog(String message, int type) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.zfile_11_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Allow", (dialog, which) -> {
                    if (type == 1) {
                        EasyPermissions.requestPermissions(ToolsActivity.this, "Bluetooth Permission needed for accessing connected bluetooth details.", 2, BLUETOOTH_PERMISSIONS_S);

                    } else if (type == 2) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } else if (type == 3) {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("Deny", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Below Android 10, this switches a running hotspot off and then asks for Wi-Fi on. The label
     * reads isWifiEnabled right after the request, and it can still be false while Wi-Fi is
     * starting; onResume reads it again later. From Android 10, apps cannot switch Wi-Fi with
     * setWifiEnabled, so the Wi-Fi panel opens instead.
     */
    public void requestWiFiEnable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // setHotspotEnabled also switches Wi-Fi off before it stops the hotspot, and the
                // next line turns Wi-Fi back on.
                if (isHotspotEnabled(wifiManager)) {
                    setHotspotEnabled(wifiManager, false);
                }

                wifiManager.setWifiEnabled(true);
                if (wifiManager.isWifiEnabled()) {
                    wifi_on.setText("ON");
                } else {
                    wifi_on.setText("OFF");
                }
            }

        } else {
            startActivity(new Intent(Settings.Panel.ACTION_WIFI));
        }
    }

    /**
     * Below Android 10, returns the hotspot state from isWifiApEnabled. From Android 10, and when
     * the lookup or the call fails, it returns false, so requestWiFiEnable leaves the hotspot
     * alone.
     */
    private boolean isHotspotEnabled(WifiManager wifiManager) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Hidden API, reached through reflection
                Method method = WifiManager.class.getMethod("isWifiApEnabled");
                return (Boolean) method.invoke(wifiManager);
            }
            return false;
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Below Android 10, calls setWifiApEnabled with a null configuration and the requested state,
     * after first switching Wi-Fi off when the request is to disable. From Android 10 it does
     * nothing, and a failed lookup or call is only printed.
     */
    private void setHotspotEnabled(WifiManager wifiManager, boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

                if (!enabled) {
                    wifiManager.setWifiEnabled(false);
                }

                method.invoke(wifiManager, null, enabled);
            }
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS provider state as last read by onCreate, onResume or the GPS confirmation.
     */
    boolean GpsStatus;
    LocationManager locationManager;
    WifiManager wifiManager;

    /**
     * Opens the system location page. The GPS label catches up in onResume when the user returns.
     */
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.startActivity(intent);
    }

    /**
     * The torch state to apply on the next setTorch call, which is the opposite of the state last
     * applied.
     */
    boolean toggle = false;
    boolean toggle_wifi = false;

    /**
     * Sets every camera that reports a flash unit to the given torch state and stores the opposite
     * in the toggle field, so successive calls alternate. For example, toggle true turns the
     * torches on and leaves toggle false. With no flash unit, or below M, the field is set to
     * true, so the label reads "OFF". Any exception is only reported in a toast.
     */
    public void setTorch(boolean toggle) {
        this.toggle = true;
        try {
            CameraManager cameraManager = (CameraManager) getApplicationContext().getSystemService(android.content.Context.CAMERA_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Every camera id is checked, so a device with several flash units has all of them
                // set to the same state.
                for (String id : cameraManager.getCameraIdList()) {
                    boolean flashAvailable = cameraManager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (flashAvailable) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // setTorchMode exists only from API 23, so on API 21 and 22 the loop
                            // finds the flash units but changes nothing.
                            cameraManager.setTorchMode(id, toggle);
                            this.toggle = !toggle;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Torch Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    public void setFlightMode() {

        // From API 17, AIRPLANE_MODE_ON is in Settings.Global and apps cannot write it, so the
        // system airplane page opens instead. The intent carries FLAG_ACTIVITY_NEW_TASK, and a
        // missing page is only logged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Log.e("TAG", "Setting screen not found due to: " + ex.fillInStackTrace());
            }
        } else {
            isFlightModeOn = isFlightModeEnabled(ToolsActivity.this);
            // isFlightModeOn holds the state from before the write, so the value written is its
            // opposite: isFlightModeOn true writes 0.
            Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isFlightModeOn ? 0 : 1);
            // The broadcast carries the new state in its "state" extra, which is the inverse of
            // isFlightModeOn.
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", !isFlightModeOn);
            sendBroadcast(intent);
            if (isFlightModeOn) {
                airoplane_on.setText("ON");
            } else {
                airoplane_on.setText("OFF");
            }
        }
    }

    /**
     * Reads AIRPLANE_MODE_ON from Settings.Global on API 17 and above and from Settings.System
     * below, treating a missing value as off. It also writes airoplane_on, so it must not run
     * before onCreate has bound that view.
     */
    @SuppressLint("NewApi")
    private boolean isFlightModeEnabled(Context context) {
        boolean isEnabled;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            isEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            if (isEnabled) {
                airoplane_on.setText("ON");
            } else {
                airoplane_on.setText("OFF");
            }

        } else {
            isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            if (isEnabled) {
                airoplane_on.setText("ON");
            } else {
                airoplane_on.setText("OFF");
            }

        }
        return isEnabled;
    }

    /**
     * Sets the brightness mode to manual first, so the manual value the slider writes is the one
     * the system uses. The assignment inside this call also sets cResolver, which setBrightness
     * writes through, so this dialog must open before setBrightness runs.
     */
    public void showBrightnessDialog() {
        Settings.System.putInt(cResolver = getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        try {
            // If the setting is missing, brightness keeps its previous value, 0 on the first open,
            // and the slider starts there.
            brightness = Settings.System.getInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        // The dialog cannot be cancelled, so only its close button dismisses it.
        Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_brigtness);
        TextView tv_percentage = (TextView) dialog.findViewById(R.id.tv_percentage);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        preferences = new Preferences(this);
        String text = preferences.getBrightnessText();
        tv_percentage.setText(text);
        tv_percentage.setText("" + brightness);
        // The slider range comes from the dialog layout, and the starting position is the raw
        // setting value, the same number the text view shows.
        seekBar.setProgress(brightness);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Each step writes straight to the system and saves the shown number. Dragging
                // from 100 to 128 stores "128" and sets SCREEN_BRIGHTNESS to 128 even before close
                // is pressed.
                tv_percentage.setText("" + progress);
                String text = tv_percentage.getText().toString();
                preferences.setBrightnessText(text);

                setBrightness(progress);
            }
        });

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing copies the last number to tv_bright_val through Preferences, which
                // onResume reads back on later returns.
                String text = tv_percentage.getText().toString();
                preferences.setBrightnessText(text);
                String brightness_text = preferences.getBrightnessText();
                tv_bright_val.setText(brightness_text);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Writes through the cResolver set in showBrightnessDialog. If the grant has been withdrawn,
     * it opens the write-settings page with FLAG_ACTIVITY_NEW_TASK instead. Below API 23 it writes
     * nothing.
     */
    public void setBrightness(int brightness) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

    /**
     * Shows the screen-off timeout choices.
     */
    public void showTimeOutDialog() {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_timeout);
        final TextView tv_time = (TextView) dialog.findViewById(R.id.tv_time);
        // The option and dot views are kept in fields because setTimeout, which the option
        // listeners call, reads them.
        tv_6sec = (TextView) dialog.findViewById(R.id.tv_6sec);
        tv_15sec = (TextView) dialog.findViewById(R.id.tv_15sec);
        tv_30sec = (TextView) dialog.findViewById(R.id.tv_30sec);
        tv_1min = (TextView) dialog.findViewById(R.id.tv_1min);
        tv_2min = (TextView) dialog.findViewById(R.id.tv_2min);
        tv_5min = (TextView) dialog.findViewById(R.id.tv_5min);
        tv_10min = (TextView) dialog.findViewById(R.id.tv_10min);
        tv_15min = (TextView) dialog.findViewById(R.id.tv_15min);
        tv_30min = (TextView) dialog.findViewById(R.id.tv_30min);
        tv_never = (TextView) dialog.findViewById(R.id.tv_never);

        dot1 = (TextView) dialog.findViewById(R.id.dot1);
        dot2 = (TextView) dialog.findViewById(R.id.dot2);
        dot3 = (TextView) dialog.findViewById(R.id.dot3);
        dot4 = (TextView) dialog.findViewById(R.id.dot4);
        dot5 = (TextView) dialog.findViewById(R.id.dot5);
        dot6 = (TextView) dialog.findViewById(R.id.dot6);
        dot7 = (TextView) dialog.findViewById(R.id.dot7);
        dot8 = (TextView) dialog.findViewById(R.id.dot8);
        dot9 = (TextView) dialog.findViewById(R.id.dot9);
        dot10 = (TextView) dialog.findViewById(R.id.dot10);
        // tv_sleep on the main screen is refreshed from the saved label as the dialog opens.
        String text = preferences.getSleepText();
        tv_sleep.setText(text);

        try {
            // Turns the current SCREEN_OFF_TIMEOUT into the text that the dot matching below
            // expects. 6000, 15000 and 30000 ms become seconds, such as "15 second", and 860000000
            // becomes "Never timeout". Any other value becomes whole minutes, truncated, so 120000
            // gives "2 minute" and 45000 gives "0 minute". A missing setting is only printed and
            // leaves tv_time as laid out.
            if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) == 6000) {
                tv_time.setText(TimeUnit.MILLISECONDS.toSeconds(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT)) + " second");
            } else if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) == 15000) {
                tv_time.setText(TimeUnit.MILLISECONDS.toSeconds(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT)) + " second");

            } else if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) == 30000) {
                tv_time.setText(TimeUnit.MILLISECONDS.toSeconds(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT)) + " second");

            } else if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) == 860000000) {
                tv_time.setText("Never timeout");

            } else {
                tv_time.setText(TimeUnit.MILLISECONDS.toMinutes(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT)) + " minute");

            }
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }

        // A dot lights only when tv_time matches one of these texts exactly. A value such as "0
        // minute" or "3 minute" leaves every dot unlit.
        if (tv_time.getText().toString().equals("6 second")) {
            dot1.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("15 second")) {
            dot2.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("30 second")) {
            dot3.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("1 minute")) {
            dot4.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("2 minute")) {
            dot5.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("5 minute")) {
            dot6.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("10 minute")) {
            dot7.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("15 minute")) {
            dot8.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("30 minute")) {
            dot9.setBackgroundResource(R.drawable.dot_gredient);
        } else if (tv_time.getText().toString().equals("Never timeout")) {
            dot10.setBackgroundResource(R.drawable.dot_gredient);
        }

        // Each option passes its position, 0 to 9, to setTimeout, which writes the setting and
        // closes the dialog.
        dialog.findViewById(R.id.tv_6sec).setOnClickListener(v -> {
            dot1.setBackgroundResource(R.drawable.dot_gredient);
            setTimeout(0, dialog);
        });

        dialog.findViewById(R.id.tv_15sec).setOnClickListener(v -> {
            setTimeout(1, dialog);
        });
        dialog.findViewById(R.id.tv_30sec).setOnClickListener(v -> {
            setTimeout(2, dialog);
        });

        dialog.findViewById(R.id.tv_1min).setOnClickListener(v -> {
            setTimeout(3, dialog);
        });
        dialog.findViewById(R.id.tv_2min).setOnClickListener(v -> {
            setTimeout(4, dialog);
        });
        dialog.findViewById(R.id.tv_5min).setOnClickListener(v -> {
            setTimeout(5, dialog);
        });
        dialog.findViewById(R.id.tv_10min).setOnClickListener(v -> {
            setTimeout(6, dialog);
        });
        dialog.findViewById(R.id.tv_15min).setOnClickListener(v -> {
            setTimeout(7, dialog);
        });
        dialog.findViewById(R.id.tv_30min).setOnClickListener(v -> {
            setTimeout(8, dialog);
        });
        dialog.findViewById(R.id.tv_never).setOnClickListener(v -> {
            setTimeout(9, dialog);
        });

        // sleep_time holds the last choice made in any timeout dialog on this activity, and is
        // null if none has been made; then the saved label stays.
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> {
            if (sleep_time != null) {
                preferences.setSleepText(sleep_time);
            }
            tv_sleep.setText(preferences.getSleepText());
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Maps the option index to milliseconds, lights its dot, saves the option's own text as the
     * sleep label, writes SCREEN_OFF_TIMEOUT and closes the dialog. For example, index 4 gives
     * 120000 ms and saves whatever tv_2min shows. An index outside 0 to 9 changes no label and
     * writes the time held from before, which is 0 if nothing has been chosen yet.
     */
    private void setTimeout(int timeout_value, Dialog dialog) {
        switch (timeout_value) {
            case 0:
                time = 6000;
                dot1.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_6sec.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 1:
                time = 15000;
                dot2.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_15sec.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 2:
                time = 30000;
                dot3.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_30sec.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 3:
                time = 60000;
                dot4.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_1min.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 4:
                time = 120000;
                dot5.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_2min.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 5:
                time = 300000;
                dot6.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_5min.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 6:
                time = 600000;
                dot7.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_10min.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 7:
                time = 900000;
                dot8.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_15min.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 8:
                time = 1800000;
                dot9.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_30min.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            case 9:
                time = 860000000;
                dot10.setBackgroundResource(R.drawable.dot_gredient);
                sleep_time = tv_never.getText().toString();
                preferences.setSleepText(sleep_time);
                break;
            default:
                break;
        }

        // This write needs the write-settings grant, which onClick confirms before the dialog
        // opens.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
        tv_sleep.setText(preferences.getSleepText());
        dialog.dismiss();
    }

    /**
     * Builds one slider each for ringer, notification, media, alarm, voice call and system volume.
     * Each slider's maximum is the stream's maximum index, so one step is one volume index, and
     * moving a slider writes that index at once.
     */
    public void showVolumeDialog() {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_volume);
        final TextView tv_ring = (TextView) dialog.findViewById(R.id.tv_ring);
        final SeekBar seekBar_ring = (SeekBar) dialog.findViewById(R.id.seekBar_ring);
        final TextView tv_noti = (TextView) dialog.findViewById(R.id.tv_noti);
        final SeekBar seekBar_noti = (SeekBar) dialog.findViewById(R.id.seekBar_noti);
        final TextView tv_media = (TextView) dialog.findViewById(R.id.tv_media);
        final SeekBar seekBar_media = (SeekBar) dialog.findViewById(R.id.seekBar_media);
        final TextView tv_alarm = (TextView) dialog.findViewById(R.id.tv_alarm);
        final SeekBar seekBar_alarm = (SeekBar) dialog.findViewById(R.id.seekBar_alarm);
        final TextView tv_voicecall = (TextView) dialog.findViewById(R.id.tv_voicecall);
        final SeekBar seekBar_voicecall = (SeekBar) dialog.findViewById(R.id.seekBar_voicecall);
        final TextView tv_system = (TextView) dialog.findViewById(R.id.tv_system);
        final SeekBar seekBar_system = (SeekBar) dialog.findViewById(R.id.seekBar_system);

        //RINGER
        seekBar_ring.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        //NOTIFICATION
        seekBar_noti.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        //ALARM
        seekBar_alarm.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        //MEDIA
        seekBar_media.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        //VOICE_CALL
        seekBar_voicecall.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        //SYSTEM
        seekBar_system.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));

        // The starting positions are set before the listeners are attached, so filling the sliders
        // does not call setStreamVolume.
        seekBar_ring.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
        seekBar_noti.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        seekBar_alarm.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        seekBar_media.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar_voicecall.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        seekBar_system.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));

        // The opening labels use integer arithmetic: index 5 of 7 gives 500 / 7 = 71%.
        tv_ring.setText("Ringer volume " + (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING)) + "%");
        tv_noti.setText("Notification volume " + (mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) + "%");
        tv_media.setText("Media volume " + (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) + "%");
        tv_alarm.setText("Alarm volume " + (mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)) + "%");
        tv_voicecall.setText("Voice call volume " + (mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) + "%");
        tv_system.setText("System volume " + (mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)) + "%");

        seekBar_ring.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 change the volume without showing the system volume panel or playing a
                // sound. The label divides in float and casts down, so 5 of 7 also reads 71%.
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                tv_ring.setText("Ringer volume " + (int) (progress * (100.0f) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING)) + "%");
            }
        });

        seekBar_noti.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                tv_noti.setText("Notification volume " + (int) (progress * (100.0f) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) + "%");
            }
        });

        seekBar_media.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                tv_media.setText("Media volume " + (int) (progress * (100.0f) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) + "%");
            }
        });

        seekBar_alarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
                tv_alarm.setText("Alarm volume " + (int) (progress * (100.0f) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)) + "%");
            }
        });

        seekBar_voicecall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
                tv_voicecall.setText("Voice call volume " + (int) (progress * (100.0f) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) + "%");
            }
        });

        seekBar_system.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
                tv_system.setText("System volume " + (int) (progress * (100.0f) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)) + "%");
            }
        });

        ((Button) dialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Outlines the current ringer mode in the blue-bordered circle and updates the main icon to
     * match. Picking a mode sets it, resets the other two circles, updates iv_ringtone and closes
     * the dialog.
     */
    public void showRingDialog() {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ring);
        final ImageView tv_silent = (ImageView) dialog.findViewById(R.id.tv_silent);
        final ImageView tv_Vibration = (ImageView) dialog.findViewById(R.id.tv_Vibration);
        final ImageView tv_Ringtone = (ImageView) dialog.findViewById(R.id.tv_Ringtone);

        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            tv_silent.setBackgroundResource(R.drawable.black_circle_with_blue_border);
            iv_ringtone.setImageResource(R.drawable.silent);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            tv_Vibration.setBackgroundResource(R.drawable.black_circle_with_blue_border);
            iv_ringtone.setImageResource(R.drawable.vibration);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            tv_Ringtone.setBackgroundResource(R.drawable.black_circle_with_blue_border);
            iv_ringtone.setImageResource(R.drawable.tone);
        }
        tv_silent.setOnClickListener(v -> {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            tv_silent.setBackgroundResource(R.drawable.black_circle_with_blue_border);
            tv_Vibration.setBackgroundResource(R.drawable.black_circle2);
            tv_Ringtone.setBackgroundResource(R.drawable.black_circle2);
            iv_ringtone.setImageResource(R.drawable.silent);
            dialog.dismiss();
        });

        tv_Vibration.setOnClickListener(v -> {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            tv_Vibration.setBackgroundResource(R.drawable.black_circle_with_blue_border);
            tv_silent.setBackgroundResource(R.drawable.black_circle2);
            tv_Ringtone.setBackgroundResource(R.drawable.black_circle2);
            iv_ringtone.setImageResource(R.drawable.vibration);
            dialog.dismiss();
        });

        tv_Ringtone.setOnClickListener(v -> {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            tv_Ringtone.setBackgroundResource(R.drawable.black_circle_with_blue_border);
            tv_silent.setBackgroundResource(R.drawable.black_circle2);
            tv_Vibration.setBackgroundResource(R.drawable.black_circle2);
            iv_ringtone.setImageResource(R.drawable.tone);
            dialog.dismiss();
        });

        ((Button) dialog.findViewById(R.id.btn_close)).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions delivers the BLUETOOTH_CONNECT result here. On grant the adapter is
        // toggled directly below API 33 (on becomes off and off becomes on); from API 33, where
        // enable() and disable() no longer switch it, the Bluetooth tap runs again. On denial the
        // app settings dialog is shown so the user can grant it there.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new EasyPermissions.PermissionCallbacks() {

            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    onClick(findViewById(R.id.btn_bluetooth));
                    return;
                }
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The permission prompt is reached only from a Bluetooth tap that found an
                // adapter, so the default adapter is expected to be non-null here.
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                    Toast.makeText(ToolsActivity.this, "Bluetooth Disable", Toast.LENGTH_SHORT).show();
                    bluetooth_on.setText("OFF");
                } else {
                    mBluetoothAdapter.enable();
                    Toast.makeText(ToolsActivity.this, "Bluetooth Enable", Toast.LENGTH_SHORT).show();
                    bluetooth_on.setText("ON");
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                Log.e("TAG", perms + " onPermissionsDenied: " + requestCode);

                new AppSettingsDialog.Builder(ToolsActivity.this).build().show();
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.e("TAG", " onPermissionsDenied: " + requestCode);
            }
        });
    }

    /**
     * Static, so it keeps no reference to the activity. The Wi-Fi label is set by
     * requestWiFiEnable and onResume instead.
     */
    public static class WiFiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().matches(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // The new state is read but not acted upon
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            }
        }
    }

    /**
     * Confirmation dialog for settings that the app changes only through system pages. Allow
     * dispatches on type: "mobile_data" opens wireless settings for result 112, "btn_gps" opens
     * location settings, and "btn_airplane" calls setFlightMode. Any other type just closes the
     * dialog, and the no button closes it without any action.
     */
    public void Allow_permission(String type, String title, String details) {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_allow_permission);
        final TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
        TextView details_tv = (TextView) dialog.findViewById(R.id.details_tv);

        title_tv.setText("" + title);
        details_tv.setText("" + details);

        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        Button allow_btn = (Button) dialog.findViewById(R.id.allow_btn);

        no_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        allow_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type.equals("mobile_data")) {
                    // The label is read as the settings page starts, so it shows the state from
                    // before the change. onActivityResult with code 112 reads it again once the
                    // user comes back.
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivityForResult(intent, 112);
                    isMobileDataOn = isMobileDataEnabled(ToolsActivity.this);
                    if (isMobileDataOn) {
                        mobileData_on.setText("ON");
                    } else {
                        mobileData_on.setText("OFF");
                    }
                } else if (type.equals("btn_gps")) {
                    // GPS is read before the page opens, so this label shows the state from before
                    // the change; onResume updates it after the user returns.
                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    openLocationSettings();
                    if (GpsStatus) {
                        gps_on.setText("ON");
                    } else {
                        gps_on.setText("OFF");
                    }
                } else if (type.equals("btn_airplane")) {
                    setFlightMode();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only on API 23 and above when the active network's capabilities include a
     * cellular transport. A missing manager, no capabilities or an older release give false. It
     * reports the network in use, not the mobile data switch.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean mobileDataEnabled = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkCapabilities nc = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            }

            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                mobileDataEnabled = true;
        }
        return mobileDataEnabled;
    }

    /**
     * Runs after every return from a page or panel opened with startActivity. It reads the Wi-Fi,
     * airplane and GPS states again, restores the saved brightness and sleep labels, and decides
     * on ads. Bluetooth, mobile data, auto-rotate and torch are not refreshed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        preferences = new Preferences(this);
        String text = preferences.getBrightnessText();
        tv_bright_val.setText(text);

        if (wifiManager.isWifiEnabled()) {
            wifi_on.setText("ON");
        } else {
            wifi_on.setText("OFF");
        }
        isFlightModeOn = isFlightModeEnabled(ToolsActivity.this);
        if (isFlightModeOn) {
            airoplane_on.setText("ON");
        } else {
            airoplane_on.setText("OFF");
        }
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (GpsStatus) {
            gps_on.setText("ON");
        } else {
            gps_on.setText("OFF");
        }
        tv_sleep.setText(preferences.getSleepText());
        AdMobConsent();
    }

    private void AdMobConsent() {
        // A saved flag, the same one onBackPressed reads as is_premium, turns ads off when it is
        // true. Otherwise ads load only when the network check reports the device online, and in
        // the other cases the ad area is hidden.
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

    /**
     * A second saved flag, defaulting to true, decides whether ads load, and a failed read is
     * treated as true. When it is set, both the banner and the interstitial load.
     */
    private void AdsProcess() {
        boolean is_ads_show;
        try {
            is_ads_show = FastSave.getInstance().getBoolean("00i", true);
        } catch (Exception e) {
            is_ads_show = true;
        }

        if (is_ads_show) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    /**
     * GONE removes the ad container from the layout, so it takes no space.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Clears the container first, so the banner from an earlier onResume is replaced rather than
     * stacked. It then adds a new AdView sized for the current width, with the unit id taken from
     * a shared constant.
     */
    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);
        rel_ad_layout.removeAllViews();
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    /**
     * An anchored adaptive size for the current orientation, computed from the screen width in dp.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Loads asynchronously. ad_mob_interstitial is set only when the callback reports success and
     * is nulled on failure, so a back press before the load finishes goes straight to NextScreen.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, DranoNor_Class.ad_mob_interstitial_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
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


    /**
     * Sets the action to BACK so that NextScreen finishes the activity. Users without the premium
     * flag see the interstitial when one is loaded. The activity ends through BackScreen directly,
     * after the ad is dismissed, or when the ad fails to show.
     */
    @Override
    public void onBackPressed() {
        action_name = BACK;
        boolean is_premium;
        try {
            is_premium = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
            is_premium = false;
        }

        if (!is_premium) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // Without a loaded ad, navigation goes on at once.
        if (ad_mob_interstitial != null) {
            DisplayInterstitialAd();
        } else {
            NextScreen();
        }
    }

    /**
     * Registers the full-screen callback before show is called, so a dismissal or a failed show
     * continues through NextScreen. The field is cleared as soon as the ad shows, so the same ad
     * is not shown twice.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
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
        ad_mob_interstitial.show(ToolsActivity.this);
    }

    /**
     * Routes on action_name: BACK finishes the activity, and anything else goes to next_act.
     */
    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else {
            next_act();
        }
    }

    /**
     * Same premium check as onBackPressed, but it leaves action_name unchanged, so next_act
     * decides from the current value. NEXT_ACT gives the toast, while BACK or the starting value
     * finishes the activity.
     */
    public void loadonbuttonclick() {
        boolean is_premium;
        try {
            is_premium = FastSave.getInstance().getBoolean("01q", false);
        } catch (Exception e) {
            is_premium = false;
        }

        if (!is_premium) {
            ShowInterstitialAd();
        } else {
            next_act();
        }
    }

    /**
     * NEXT_ACT only shows a toast and keeps the activity open; any other action finishes it.
     */
    public void next_act() {
        if (action_name.equalsIgnoreCase(NEXT_ACT)) {
            Toast.makeText(this, "Set Next Activity Intent", Toast.LENGTH_SHORT).show();
        } else {
            //Executed When Action Is Back
            BackScreen();
        }
    }

    /**
     * The single exit point that the back path and the ad path both reach.
     */
    private void BackScreen() {
        finish();
    }
}
