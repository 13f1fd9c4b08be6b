// Stand-in for the DeviceInfo library's com.an.deviceinfo.device.DeviceInfo: device, telephony,
// screen, battery and storage figures read from Build, Settings, TelephonyManager, DisplayMetrics,
// BatteryManager and StatFs.
package com.an.deviceinfo.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.an.deviceinfo.device.model.Battery;

import java.util.Locale;

public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    // Device

    public String getDevice() {
        return Build.DEVICE;
    }

    public String getBoard() {
        return Build.BOARD;
    }

    /** The name the user gave the device in Settings, else the model. */
    public String getDeviceName() {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name != null ? name : Build.MODEL;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getHardware() {
        return Build.HARDWARE;
    }

    public String getBuildBrand() {
        return Build.BRAND;
    }

    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    // Telephony

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getPhoneType() {
        switch (telephony().getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "None";
        }
    }

    /** The mobile data network's generation; reading it needs READ_PHONE_STATE, else "Unknown". */
    public String getNetworkType() {
        int type;
        try {
            type = telephony().getNetworkType();
        } catch (SecurityException e) {
            return "Unknown";
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "Unknown";
        }
    }

    public String getOperator() {
        return telephony().getNetworkOperatorName();
    }

    /** Whether the device can act as a USB host. */
    public boolean checkInfo(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    // Screen

    private static Display display(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /** The whole display in pixels, system bars included. */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display(context).getRealMetrics(metrics);
        return metrics;
    }

    public int getScreenWidth() {
        return realMetrics(context).widthPixels;
    }

    public int getScreenHeight() {
        return realMetrics(context).heightPixels;
    }

    public String getDPI(Activity activity) {
        return realMetrics(activity).densityDpi + " dpi";
    }

    /** The diagonal in inches, from the pixel size and the pixels per inch on each axis. */
    public static String getScreenSize(Activity activity) {
        DisplayMetrics metrics = realMetrics(activity);
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return String.format(Locale.US, "%.1f inches", Math.sqrt(width * width + height * height));
    }

    public static String getRefreshValue(Activity activity) {
        return String.format(Locale.US, "%.0f Hz", display(activity).getRefreshRate());
    }

    // Battery

    /** The last ACTION_BATTERY_CHANGED broadcast, or an empty intent when none was sent yet. */
    private Intent batteryStatus() {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null ? intent : new Intent();
    }

    public String getBatteryHealth() {
        switch (batteryStatus().getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Overheat";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Failure";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "Cold";
            default:
                return "Unknown";
        }
    }

    /** Level as a percentage of the scale, 0 when the level is unknown. */
    public int getBatteryPercent() {
        return new Battery(context).getBatteryPercent();
    }

    /** In degrees Celsius; the broadcast gives tenths of a degree. */
    public float getBatteryTemperature() {
        return batteryStatus().getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    public String getBatteryTechnology() {
        return batteryStatus().getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    /** In millivolts. */
    public int getBatteryVoltage() {
        return batteryStatus().getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }

    /**
     * Full capacity in mAh, worked out from the charge left (µAh) and the level (%); 0 when the
     * battery reports neither.
     */
    public int getBatteryCapacity(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (chargeCounter <= 0 || level <= 0) {
            return 0;
        }
        return (int) ((long) chargeCounter * 100 / level / 1000);
    }

    // Storage, in bytes

    public long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public long getTotalExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public long getAvailableExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
