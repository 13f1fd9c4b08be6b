/*
 * Robolectric tests that open each info screen the way a user does: from the home monitoring
 * button, through UsageInfoActivity's tiles. Each test first feeds chosen figures into the
 * platform shadows (telephony, battery, display, sensors, memory or storage). It then opens the
 * screen through AppFlow and checks the values the screen derives from them. The monitor test also
 * advances the main looper clock, to check that figures refresh periodically and stop refreshing
 * while paused. The last test checks that the ad container holds one child after a resume on three
 * screens.
 */
package com.dranonor.devicesettings.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;

/** J18-J23: the info tiles behind the home "monitoring" button, and the rules their figures rest on. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private static final long MIB = 1024 * 1024;
    /**
     * Number of ShadowStatFs blocks in one GiB, so storage can be registered in whole GiB by
     * multiplying this block count.
     */
    private static final int GIB_BLOCKS = (int) (1024 * MIB / ShadowStatFs.BLOCK_SIZE);

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // RequiredClass's gate on the home buttons.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Home, "monitoring", through the permission gate to the tiles. */
    private UsageInfoActivity menu() {
        StartActivity start = AppFlow.start();
        start.findViewById(R.id.btn_monitoring).performClick();
        return AppFlow.next(start, UsageInfoActivity.class);
    }

    /**
     * Clicks the given tile on a fresh menu and checks that the started screen is the expected
     * class. It then runs queued main-thread work, so values posted during creation are on screen
     * before the caller reads them.
     */
    private <T extends Activity> T tile(int tileId, Class<T> screen) {
        UsageInfoActivity menu = menu();
        menu.findViewById(tileId).performClick();
        T activity = AppFlow.next(menu, screen);
        AppFlow.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field declared on the view's own runtime class; a field inherited from a
     * superclass would not be found.
     */
    private static Object field(Object view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    /**
     * Level 114 of scale 200 is 57%, temperature 312 is in tenths of a degree (31.2 °C) and
     * voltage is in mV; only the plugged value differs between tests. The broadcast is sticky, so
     * a screen that registers for battery changes later still receives it at once.
     */
    private void battery(int plugged) {
        Intent status = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 114)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app.sendStickyBroadcast(status);
    }

    @Test
    public void j18DeviceInfoShowsTheDevice() {
        // The deviceId row shows this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setNetworkOperatorName("Test Mobile");

        Activity info = tile(R.id.iv_deviceinfo, InfoScreenActivity.class);
        assertEquals("Device Info", text(info, R.id.title_lay));
        assertEquals(Build.DEVICE, text(info, R.id.device));
        assertEquals(Build.BOARD, text(info, R.id.board));
        assertEquals(Build.MODEL, text(info, R.id.deviceName));
        assertEquals(Build.MODEL, text(info, R.id.model));
        assertEquals(Build.MANUFACTURER, text(info, R.id.manufacturer));
        assertEquals(Build.HARDWARE, text(info, R.id.hardware));
        assertEquals(Build.BRAND, text(info, R.id.brand));
        assertEquals(Build.FINGERPRINT, text(info, R.id.fingerprint));
        assertEquals("5e1f00d", text(info, R.id.deviceId));
        // Robolectric's default locale is English.
        assertEquals("English", text(info, R.id.language));
        assertEquals("GSM", text(info, R.id.deviceType));
        assertEquals("4G", text(info, R.id.networkType));
        assertEquals("Test Mobile", text(info, R.id.operator1));
        assertEquals("Supported", text(info, R.id.usbHost));
    }

    @Test
    public void j19SystemInfoShowsTheSystem() {
        Activity info = tile(R.id.iv_systeminfo, InfoScreenActivity.class);
        assertEquals("System Info", text(info, R.id.title_lay));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.androidNo));
        assertEquals(Build.DISPLAY, text(info, R.id.buildNo));
        assertEquals("Vanilla Ice Cream", text(info, R.id.codeName));
        // The codename and level assume the test runs on SDK 35.
        assertEquals("35", text(info, R.id.sdk));
        assertEquals(Build.VERSION.SECURITY_PATCH, text(info, R.id.security));
        // Uptime is one or more digits followed by one or two two-digit fields.
        assertTrue(text(info, R.id.sysUptime).matches("\\d+:\\d\\d(:\\d\\d)?"));
        // Host facts: only that each is filled, not with what.
        for (int id : new int[]{R.id.kernel, R.id.javaVm, R.id.opengl, R.id.seLinux, R.id.treble, R.id.baseband}) {
            assertFalse(text(info, id).isEmpty());
        }
        assertTrue(text(info, R.id.rootAccess).matches("Yes|No"));
    }

    @Test
    public void j20BatteryDetailsFollowTheBatteryBroadcast() throws Exception {
        battery(BatteryManager.BATTERY_PLUGGED_USB);
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // Capacity is derived: a charge counter of 2,280,000 µAh at 57% gives 2,280,000 / 57 × 100
        // = 4,000,000 µAh, shown as 4000 mAh.
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2_280_000);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);

        Activity info = tile(R.id.iv_batinfo, InfoScreenActivity.class);
        assertEquals("Battery Details", text(info, R.id.title_lay));
        assertEquals("GOOD", text(info, R.id.health));
        assertEquals("57%", text(info, R.id.batPercentage));
        // USB power reads as Connected and Charging; the unplugged test below checks the opposite
        // pair.
        assertEquals("Connected", text(info, R.id.power_source));
        assertEquals("Charging", text(info, R.id.bat_status));
        assertEquals("31.2 °C", text(info, R.id.bat_temperature));
        assertEquals("Li-ion", text(info, R.id.technology));
        assertEquals("4100 mV", text(info, R.id.voltage));
        assertEquals("4000 mAh", text(info, R.id.capacity));
        assertEquals("31.2 °C", text(info, R.id.tv_temp));
        assertEquals("4100 mV", text(info, R.id.tv_volt));
        View wave = info.findViewById(R.id.batteryProgress);
        // The wave view keeps its percentage as an int, and its label puts a space before %.
        assertEquals(57, field(wave, "progressValue"));
        assertEquals("57 %", field(wave, "centerTitle"));
        // While the screen shows, the wave follows the next battery broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 160).putExtra(BatteryManager.EXTRA_SCALE, 200));
        AppFlow.idle();
        // 160 of 200 is 80%.
        assertEquals(80, field(wave, "progressValue"));
    }

    @Test
    public void unpluggedBatteryShowsDisconnectedAndDischarging() {
        // 0 means no power source.
        battery(0);
        Activity info = tile(R.id.iv_batinfo, InfoScreenActivity.class);
        assertEquals("Disconnected", text(info, R.id.power_source));
        assertEquals("Discharging", text(info, R.id.bat_status));
    }

    @Test
    public void j21ScreenInfoShowsSizeInInches() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(1200);
        display.setRealHeight(1600);
        display.setDensityDpi(400);
        // 1200 px / 400 = 3 in wide, 1600 px / 320 = 5 in high: a diagonal of sqrt(34) = 5.83 in.
        display.setXdpi(400);
        display.setYdpi(320);
        display.setRefreshRate(90);

        Activity info = tile(R.id.iv_screeninfo, InfoScreenActivity.class);
        assertEquals("Screen Info", text(info, R.id.title_lay));
        assertEquals("1200x1600", text(info, R.id.resolution));
        // dpi comes from densityDpi, not from the x and y dpi used for the size.
        assertEquals("400 dpi", text(info, R.id.dpi));
        // The 5.83 in diagonal is shown to one decimal.
        assertEquals("5.8 inches", text(info, R.id.screenSize));
        assertEquals("90 Hz", text(info, R.id.refreshValue));
    }

    @Test
    public void j22SensorsListTheDeviceSensorsAndTheirDetails() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("Test Accelerometer");
        shadowOf(accelerometer).setMinDelay(10000);
        shadowOf(accelerometer).setMaximumRange(78.4f);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Test Light");
        // Only these two sensors are registered, so the list must count exactly 2, and rows keep
        // registration order: row 1 is the light sensor.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(light);

        SensorActivity screen = tile(R.id.iv_sensor, SensorActivity.class);
        ListView list = screen.findViewById(R.id.list_sensor);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Test Light", ((TextView) row.findViewById(R.id.sensor_name)).getText().toString());
        // The type row shows the sensor's string type, not its int constant.
        assertEquals("Type = android.sensor.light",
                ((TextView) row.findViewById(R.id.sensor_type)).getText().toString());

        View first = list.getAdapter().getView(0, null, list);
        // Clicking the accelerometer row opens a details dialog; each label is checked, with
        // values only where the test set them.
        list.performItemClick(first, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sensor Info", ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        String details = ((TextView) dialog.findViewById(R.id.details_txt)).getText().toString();
        for (String line : new String[]{"Name : Test Accelerometer", "MinDelay : 10000μs", "MaxRange : 78.4",
                "Resolution : ", "Reporting Mode : Continuous", "Power : ", "Vendor : ", "Version : ",
                "WakeUp sensor : false"}) {
            assertTrue(details, details.contains(line));
        }
        dialog.findViewById(R.id.close_img).performClick();
        // The close icon must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void j23SystemMonitorShowsRamCpuAndStorage() {
        // 4000 MB total with 1200 MB free gives 2800 MB used, 70%.
        memory(4000, 1200);
        // Internal: 64 GiB with 16 GiB free. System: a 4 GiB partition with 3 GiB used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * GIB_BLOCKS, 16 * GIB_BLOCKS, 16 * GIB_BLOCKS);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 4 * GIB_BLOCKS, GIB_BLOCKS, GIB_BLOCKS);

        UsageInfoActivity menu = menu();
        menu.findViewById(R.id.ll_usage_info).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class, intent).setup();
        MonitorActivity monitor = controller.get();

        // Internal storage: 64 − 16 = 48 GB used, and 48 / 64 = 75%. The system partition is also
        // 75% used (3 of 4 GiB), so both percentage rows read 75.
        assertEquals("48.0 GB", text(monitor, R.id.used_internal));
        assertEquals("64.0 GB", text(monitor, R.id.total_internal));
        assertEquals("75%", text(monitor, R.id.Storage_per));
        assertEquals("75 %", text(monitor, R.id.external));
        assertEquals(75, ((SeekBar) monitor.findViewById(R.id.sb_system)).getProgress());

        // RAM and CPU are refreshed on a delayed loop; advancing the clock 2 s lets a refresh run
        // before they are read.
        later(2);
        assertEquals("2800 / 4000 MB", text(monitor, R.id.ramTxt));
        assertEquals(70, ((SeekBar) monitor.findViewById(R.id.sb_ram)).getProgress());
        assertTrue(text(monitor, R.id.cpuTxt).matches("\\d+ %"));

        // Free memory rises to 2000 MB, so after the next refresh 2000 MB is shown as used.
        memory(4000, 2000);
        later(2);
        assertEquals("2000 / 4000 MB", text(monitor, R.id.ramTxt));

        // Hidden, it stops refreshing.
        controller.pause();
        // After the pause, 4 s of clock time pass with 1000 MB free, yet the text keeps the last
        // value shown.
        memory(4000, 3000);
        later(4);
        assertEquals("2000 / 4000 MB", text(monitor, R.id.ramTxt));
    }

    @Test
    public void infoScreensKeepOneBannerAcrossResumes() throws Exception {
        UsageInfoActivity menu = menu();
        // Two saved flags are fixed before any screen opens; the banner checks below depend on
        // these values.
        FastSave.getInstance().saveBoolean("00i", true);
        FastSave.getInstance().saveBoolean("01q", false);
        for (int tile : new int[]{R.id.iv_deviceinfo, R.id.iv_sensor, R.id.ll_usage_info}) {
            menu.findViewById(tile).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            // The screen class is read from the intent, because the three tiles open different
            // activities.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Each resume (back from another screen) loads the banner again, in place of the last one.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().pause().resume().get();
            // A count of 2 would mean the resume added a banner to the container instead of
            // replacing the last one.
            assertEquals(screen.getName(), 1, ((ViewGroup) activity.findViewById(R.id.ad_view)).getChildCount());
            // Back (no interstitial loads here) still closes the screen.
            activity.findViewById(R.id.iv_back).performClick();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }

    /**
     * Sizes are given in MB and converted to bytes, because MemoryInfo holds bytes; the shadow
     * ActivityManager then reports this info.
     */
    private void memory(long totalMb, long availableMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMb * MIB;
        info.availMem = availableMb * MIB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Advances the main looper clock by the given seconds and runs every task that falls due, as
     * the screens' timers would on a device.
     */
    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
