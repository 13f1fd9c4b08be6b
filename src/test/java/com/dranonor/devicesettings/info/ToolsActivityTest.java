/*
 * Robolectric tests for the tools screen (ToolsActivity), always reached the way a user reaches
 * it: the home screen's shortcuts button, then the intent it started. setUp grants the permissions
 * and write-settings access the happy paths need, registers a camera with a flash, and each test
 * then changes one system source through its shadow, such as the Bluetooth adapter, app ops,
 * Settings.System, the notification policy or audio. Small helpers tap a view, idle the looper and
 * return the newest dialog's root view, so a test can check labels, written settings, torch mode
 * and started intents after each step.
 */
package com.dranonor.devicesettings.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.provider.Settings.System.ACCELEROMETER_ROTATION;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** Jobs J8-J17: the tools screen, reached from the home "shortcuts" button. */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {
    /**
     * Application whose shadow grants permissions and hands out system services for every test.
     */
    private Application app;
    /**
     * Resolver used both to seed Settings values and to read back what the screen wrote.
     */
    private ContentResolver resolver;
    /**
     * Controller from the latest open(); lifecycle tests drive the screen through it to force a
     * refresh.
     */
    private ActivityController<ToolsActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Both permissions are granted before any home screen starts, since every test reaches the
        // tools screen through the home screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A camera "0" that reports a flash, so torch calls have a target and the flash label can
        // read its state.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(camera()).addCamera("0", flash);
        // Write-settings access is on by default; tests that need a refusal call
        // writeAccess(false) afterwards.
        writeAccess(true);
    }

    /** Home, its "shortcuts" button, and the tools screen it opens. */
    private ToolsActivity open() {
        StartActivity start = AppFlow.start();
        // The shortcuts button's id is spelled btn_shortccuts in the layout, and this test uses it
        // as it stands.
        start.findViewById(R.id.btn_shortccuts).performClick();
        AppFlow.idle();
        Intent intent = shadowOf(start).getNextStartedActivity();
        // Only the target class is checked, and the same intent is then used to build the screen,
        // so any extras home added reach it too.
        assertEquals(ToolsActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ToolsActivity.class, intent).setup();
        return controller.get();
    }

    private void writeAccess(boolean granted) {
        // Access is set per uid and package of this app; MODE_ERRORED is what a refusal looks like
        // to the screen's check.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Reads through the decor view so labels anywhere in the activity's window can be found by
        // id.
        return text(a.getWindow().getDecorView(), id);
    }

    private static int resOf(android.graphics.drawable.Drawable d) {
        // Robolectric records which drawable resource a drawable was made from, so tests compare
        // resource ids instead of pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    private static View click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppFlow.idle();
        // The latest dialog may be one shown earlier in the test and not opened by this tap, so
        // callers use the result only when the tap is known to open a dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    private static void clickIn(View dialog, int id) {
        dialog.findViewById(id).performClick();
        AppFlow.idle();
    }

    /** Allow on the permission dialog. */
    private static void allow() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued work so anything the Allow button starts is recorded before the test reads
        // it.
        AppFlow.idle();
    }

    private int sys(String key) {
        // -1 stands for a key that was never written, so it can never match a real 0 or 1.
        return Settings.System.getInt(resolver, key, -1);
    }

    private void put(String key, int value) {
        Settings.System.putInt(resolver, key, value);
    }

    private CameraManager camera() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    private BluetoothAdapter bluetooth() {
        // Returns null when the shadow says Bluetooth is unsupported, which one test relies on.
        return BluetoothAdapter.getDefaultAdapter();
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void j8OpeningShowsCurrentStatesAndChangesNothing() {
        // Each source is set before the screen opens, so the labels show what they read on
        // opening; mobile data keeps the emulated default network, which the screen shows as ON.
        shadowOf(bluetooth()).setEnabled(true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        put(ACCELEROMETER_ROTATION, 1);
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        ToolsActivity tools = open();
        assertEquals("ON", text(tools, R.id.bluetooth_on));
        assertEquals("OFF", text(tools, R.id.wifi_on));
        assertEquals("ON", text(tools, R.id.mobileData_on));
        assertEquals("ON", text(tools, R.id.airoplane_on));
        assertEquals("OFF", text(tools, R.id.gps_on));
        assertEquals("ON", text(tools, R.id.autorotate_on));
        assertEquals("OFF", text(tools, R.id.flash_on));
        assertEquals(R.drawable.vibration, resOf(((ImageView) tools.findViewById(R.id.iv_ringtone)).getDrawable()));
        // These checks prove opening only reads: auto-rotate still 1, the adapter still on, the
        // torch still off and no activity started.
        assertEquals(1, sys(ACCELEROMETER_ROTATION));
        assertTrue(bluetooth().isEnabled());
        assertFalse(shadowOf(camera()).getTorchMode("0"));
        assertNull(shadowOf(tools).getNextStartedActivity());
    }

    @Test
    public void j9BluetoothAsksTheSystemAndFollowsTheAdapter() {
        // With the connect permission already granted, the tap goes straight to the system's
        // enable request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(bluetooth()).setEnabled(false);
        ToolsActivity tools = open();
        click(tools, R.id.btn_bluetooth);
        ShadowActivity.IntentForResult enable = shadowOf(tools).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The screen must use request code 101 so it can tell this result apart from others.
        assertEquals(101, enable.requestCode);
        // Refused: the label stays with the adapter, off.
        shadowOf(tools).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals("OFF", text(tools, R.id.bluetooth_on));

        click(tools, R.id.btn_bluetooth);
        enable = shadowOf(tools).getNextStartedActivityForResult();
        // The adapter is switched on before the OK result arrives, because the label follows the
        // adapter's state and not the result code.
        shadowOf(bluetooth()).setEnabled(true);
        shadowOf(tools).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals("ON", text(tools, R.id.bluetooth_on));

        click(tools, R.id.btn_bluetooth);
        ShadowActivity.IntentForResult disable = shadowOf(tools).getNextStartedActivityForResult();
        // When the adapter is on, the same button asks the system to disable it instead.
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISABLE", disable.intent.getAction());
        // The label reads OFF as soon as the disable request is sent, even though the shadow
        // adapter is still on.
        assertEquals("OFF", text(tools, R.id.bluetooth_on));
    }

    /** The mend: without BLUETOOTH_CONNECT the tap asks for it, and on grant goes on to the system's request. */
    @Test
    public void bluetoothAsksForConnectPermissionFirst() {
        String[] connect = {Manifest.permission.BLUETOOTH_CONNECT};
        shadowOf(bluetooth()).setEnabled(false);
        ToolsActivity tools = open();
        click(tools, R.id.btn_bluetooth);
        // The tap first shows an explaining dialog, and only its Allow button makes the runtime
        // permission request.
        allow();
        Intent request = shadowOf(tools).getNextStartedActivity();
        // Robolectric records a runtime permission request as a started activity with this action,
        // and keeps the requested names separately.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(connect, shadowOf(tools).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(connect);
        // The result imitates the system's answer: parallel arrays of names and results, in the
        // same order as the request.
        shadowOf(tools).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", connect)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        AppFlow.idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(tools).getNextStartedActivity().getAction());
        // On grant the screen goes on to the enable request, and the label waits for the adapter,
        // which is still off.
        assertEquals("OFF", text(tools, R.id.bluetooth_on));
    }

    /** The mend: a device without Bluetooth opens the screen, and the tap reports it. */
    @Test
    public void noBluetoothAdapterShowsOff() {
        // With Bluetooth unsupported the default adapter is null, so the screen must open without
        // it and show OFF.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ToolsActivity tools = open();
        assertEquals("OFF", text(tools, R.id.bluetooth_on));
        click(tools, R.id.btn_bluetooth);
        assertEquals("Bluetooth not Supported", ShadowToast.getTextOfLatestToast());
        // The tap only shows a toast and starts nothing.
        assertNull(shadowOf(tools).getNextStartedActivity());
    }

    @Test
    public void j10WifiOpensTheSystemPanel() {
        ToolsActivity tools = open();
        click(tools, R.id.btn_wifi);
        // Wi-Fi is not switched by the screen; it opens the system's Wi-Fi panel.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(tools).getNextStartedActivity().getAction());
    }

    @Test
    public void j11MobileGpsAirplaneConfirmThenOpenSettings() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ToolsActivity tools = open();

        View dialog = click(tools, R.id.btn_mobile);
        // Mobile data, GPS and airplane mode share one confirmation dialog whose title names the
        // setting.
        assertEquals("Mobile Data", text(dialog, R.id.title_tv));
        clickIn(dialog, R.id.no_btn);
        // The latest dialog is the one just answered, and the No button must have closed it
        // without starting anything.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(tools).getNextStartedActivity());

        clickIn(click(tools, R.id.btn_mobile), R.id.allow_btn);
        // Wireless settings is started for a result, so the screen can re-check mobile data when
        // the user comes back.
        ShadowActivity.IntentForResult wireless = shadowOf(tools).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, wireless.intent.getAction());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before the result arrives the active network is made Wi-Fi only, so the re-check must
        // read OFF; this shows the label follows the network's transports.
        NetworkCapabilities wifiOnly = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifiOnly).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifiOnly);
        shadowOf(tools).receiveResult(wireless.intent, Activity.RESULT_OK, null);
        assertEquals("OFF", text(tools, R.id.mobileData_on));

        dialog = click(tools, R.id.btn_gps);
        assertEquals("GPS Settings", text(dialog, R.id.title_tv));
        clickIn(dialog, R.id.allow_btn);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(tools).getNextStartedActivity().getAction());

        dialog = click(tools, R.id.btn_airplane);
        assertEquals("Airplane Mode", text(dialog, R.id.title_tv));
        clickIn(dialog, R.id.allow_btn);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(tools).getNextStartedActivity().getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        // GPS and airplane mode were changed outside the screen, and a full stop and restart must
        // re-read both.
        controller.pause().stop().restart().start().resume();
        assertEquals("ON", text(tools, R.id.gps_on));
        assertEquals("ON", text(tools, R.id.airoplane_on));
    }

    @Test
    public void j12AutorotateFlipsWithAccessElseAsksForIt() {
        put(ACCELEROMETER_ROTATION, 0);
        ToolsActivity tools = open();
        // With write access, each tap flips the stored value: 0 becomes 1 and the label ON, then
        // back to 0 and OFF.
        click(tools, R.id.btn_autorotate);
        assertEquals(1, sys(ACCELEROMETER_ROTATION));
        assertEquals("ON", text(tools, R.id.autorotate_on));
        click(tools, R.id.btn_autorotate);
        assertEquals(0, sys(ACCELEROMETER_ROTATION));
        assertEquals("OFF", text(tools, R.id.autorotate_on));

        writeAccess(false);
        click(tools, R.id.btn_autorotate);
        // Without access the tap explains first, and Allow opens the write-settings page for this
        // app's package.
        allow();
        Intent grant = shadowOf(tools).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        // The value is still 0, so nothing was written while access was missing.
        assertEquals(0, sys(ACCELEROMETER_ROTATION));
    }

    /** The mend: opening the screen only reads auto-rotate, with or without write access. */
    @Test
    public void openingLeavesAutorotateAsItIs() {
        put(ACCELEROMETER_ROTATION, 0);
        ToolsActivity tools = open();
        // Opening with write access keeps 0 as it was.
        assertEquals(0, sys(ACCELEROMETER_ROTATION));
        assertEquals("OFF", text(tools, R.id.autorotate_on));

        writeAccess(false);
        put(ACCELEROMETER_ROTATION, 1);
        tools = open();
        // The second opening is refused write access and must not even show a dialog, while still
        // showing the stored 1 as ON.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, sys(ACCELEROMETER_ROTATION));
        assertEquals("ON", text(tools, R.id.autorotate_on));
    }

    @Test
    public void j13TorchSwitchesAndShowsItsState() {
        ToolsActivity tools = open();
        // The torch is driven by the button with id btn_vibrate.
        click(tools, R.id.btn_vibrate);
        assertTrue(shadowOf(camera()).getTorchMode("0"));
        assertEquals("ON", text(tools, R.id.flash_on));
        click(tools, R.id.btn_vibrate);
        assertFalse(shadowOf(camera()).getTorchMode("0"));
        assertEquals("OFF", text(tools, R.id.flash_on));

        // Without camera "0" there is no flash to switch, so both the opening and the tap must
        // leave the label OFF.
        shadowOf(camera()).removeCamera("0"); // a device without a flash
        tools = open();
        assertEquals("OFF", text(tools, R.id.flash_on));
        click(tools, R.id.btn_vibrate);
        assertEquals("OFF", text(tools, R.id.flash_on));
    }

    @Test
    public void j14BrightnessDialogWritesAndShowsTheValue() {
        put(SCREEN_BRIGHTNESS, 100);
        ToolsActivity tools = open();
        View dialog = click(tools, R.id.btn_brightness);
        // The dialog shows the stored brightness as a raw number, so 100 appears as "100" and not
        // as a percentage.
        assertEquals("100", text(dialog, R.id.tv_percentage));
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(200);
        // Moving the bar writes the setting at once, before the dialog closes.
        assertEquals(200, sys(SCREEN_BRIGHTNESS));
        clickIn(dialog, R.id.btn_close);
        // Closing copies the new value to the main screen's label.
        assertEquals("200", text(tools, R.id.tv_bright_val));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j15TimeoutDialogMarksCurrentAndWritesChoice() {
        put(SCREEN_OFF_TIMEOUT, 30000);
        ToolsActivity tools = open();
        View dialog = click(tools, R.id.btn_sleep);
        // 30000 ms is shown as "30 second", and its row's dot, dot3, gets the gradient background
        // that marks the current choice.
        assertEquals("30 second", text(dialog, R.id.tv_time));
        assertEquals(R.drawable.dot_gredient, resOf(dialog.findViewById(R.id.dot3).getBackground()));
        clickIn(dialog, R.id.tv_1min);
        // Choosing one minute writes 60000 ms and updates the main screen's label.
        assertEquals(60000, sys(SCREEN_OFF_TIMEOUT));
        assertEquals("1 minute", text(tools, R.id.tv_sleep));

        // The value "Never timeout" writes is the one the dialog reads back as "Never timeout".
        clickIn(click(tools, R.id.btn_sleep), R.id.tv_never);
        dialog = click(tools, R.id.btn_sleep);
        // The reopened dialog marks dot10 for the never-timeout choice.
        assertEquals("Never timeout", text(dialog, R.id.tv_time));
        assertEquals(R.drawable.dot_gredient, resOf(dialog.findViewById(R.id.dot10).getBackground()));
    }

    @Test
    public void j16VolumeNeedsAccessThenSetsEachStream() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without notification-policy access the volume button explains, then opens the
        // policy-access settings.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        ToolsActivity tools = open();
        click(tools, R.id.btn_volume);
        allow();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(tools).getNextStartedActivity().getAction());

        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM};
        int[] bars = {R.id.seekBar_ring, R.id.seekBar_noti, R.id.seekBar_media, R.id.seekBar_alarm, R.id.seekBar_voicecall, R.id.seekBar_system};
        int[] labels = {R.id.tv_ring, R.id.tv_noti, R.id.tv_media, R.id.tv_alarm, R.id.tv_voicecall, R.id.tv_system};
        // Every stream starts at 0 so every label starts at 0%.
        for (int stream : streams) {
            audio().setStreamVolume(stream, 0, 0);
        }
        View dialog = click(tools, R.id.btn_volume);
        for (int i = 0; i < streams.length; i++) {
            assertTrue(text(dialog, labels[i]), text(dialog, labels[i]).endsWith(" 0%"));
            // Each bar is moved to its own stream's maximum: 0 of max reads " 0%" and max of max
            // reads " 100%", and the stream volume must equal max.
            int max = audio().getStreamMaxVolume(streams[i]);
            ((SeekBar) dialog.findViewById(bars[i])).setProgress(max);
            assertEquals(max, audio().getStreamVolume(streams[i]));
            assertTrue(text(dialog, labels[i]), text(dialog, labels[i]).endsWith(" 100%"));
        }
    }

    @Test
    public void j17RingerDialogMarksAndSetsTheMode() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        // Access granted and vibrate mode set, so the dialog opens straight away with the
        // vibration row marked.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ToolsActivity tools = open();
        View dialog = click(tools, R.id.btn_ringtone);
        // The current mode's row is marked with the bordered circle background.
        assertEquals(R.drawable.black_circle_with_blue_border, resOf(dialog.findViewById(R.id.tv_Vibration).getBackground()));
        clickIn(dialog, R.id.tv_silent);
        // Choosing silent sets the ringer mode, swaps the main screen's icon to the silent
        // drawable and closes the dialog.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(R.drawable.silent, resOf(((ImageView) tools.findViewById(R.id.iv_ringtone)).getDrawable()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
