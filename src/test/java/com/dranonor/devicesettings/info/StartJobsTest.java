/*
 * Tests the start screen's journeys under Robolectric: the installed-app count, the permission
 * gate that resumes whichever button asked, the popup menu's policy and share entries, the exit
 * and consent dialogs, and the two daily reminder alarms. Package-visible static helpers hold the
 * shared steps; NetworkScreensTest also uses answerRequest. click and answerRequest let the main
 * looper run idle after acting, so work posted by a click or a permission result has finished
 * before anything is asserted. Tests that need the gate granted grant it themselves, either before
 * starting or through answerRequest.
 */
package com.dranonor.devicesettings.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranonor.devicesettings.info.GetFile.GetFolder;
import com.dranonor.devicesettings.info.GetFile.GetInnerFile;
import com.dranonor.devicesettings.info.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Jobs J1-J7: the launcher, the home screen, its menu, dialogs and daily reminders. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The order matters: answerRequest requires the requested array to equal this one exactly and
     * returns one result per entry in the same order.
     */
    static final String[] GATE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The package has no flags set, so it counts as a non-system app in nonSystemApps.
     */
    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid; in j2, MODE_DEFAULT sends the permission
     * button to the usage-access settings, while MODE_ALLOWED opens PermissionActivity.
     */
    static void usageAccess(int mode) throws Exception {
        int uid = app().getPackageManager().getApplicationInfo(app().getPackageName(), 0).uid;
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app().getPackageName(), mode);
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void click(Dialog d, int id) {
        click(d.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs posted main-looper work, so a screen or dialog started by the click exists before
        // the caller looks for it.
        AppFlow.idle();
    }

    /**
     * Counts packages without FLAG_SYSTEM; in j1 these are the app itself and org.example.notes,
     * so the count is 2.
     */
    static int nonSystemApps() {
        int count = 0;
        for (PackageInfo p : app().getPackageManager().getInstalledPackages(0)) {
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) count++;
        }
        return count;
    }

    /** Checks that the gate's permissions are asked for, and answers as the user does. */
    static void answerRequest(Activity start, boolean grant) {
        // A runtime permission request appears as a started activity with the platform's
        // REQUEST_PERMISSIONS action, so it can be read here and answered below.
        Intent request = shadowOf(start).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(GATE, shadowOf(start).getLastRequestedPermission().requestedPermissions);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The shadow grant is made before the result is delivered, so later permission checks
        // agree with the granted answer.
        if (grant) shadowOf(app()).grantPermissions(GATE);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", GATE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        // The answer is delivered as the result of the captured request intent, the way the
        // platform returns a permission request.
        shadowOf(start).receiveResult(request, Activity.RESULT_OK, answer);
        AppFlow.idle();
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with "no dialog" when nothing has been shown, rather than letting a later call
        // throw a NullPointerException.
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    @Test
    public void j1_launchOpensHomeAndCountsInstalledApps() throws Exception {
        installApp("org.example.notes");
        shadowOf(app()).grantPermissions(GATE);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        StartActivity start = AppFlow.start();
        click(start, R.id.btn_permission);
        PermissionActivity permission = AppFlow.next(start, PermissionActivity.class);
        TextView count = permission.findViewById(R.id.installed_app_count_txt);
        // the app itself and org.example.notes
        assertEquals(2, nonSystemApps());
        // The screen's count must match the package manager's count of non-system apps.
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void j2_permissionGateResumesPressedButton() throws Exception {
        StartActivity start = AppFlow.start();
        // refused with "don't ask again": the settings dialog
        click(start, R.id.btn_shortccuts);
        // A refusal starts no screen; it shows the permission-denied dialog instead.
        answerRequest(start, false);
        assertNull(shadowOf(start).getNextStartedActivity());
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(start.getString(R.string.lbl_permission_denied), title.getText().toString());
        dialog().dismiss();
        // asked again from another button and granted: that button's screen opens
        click(start, R.id.btn_monitoring);
        answerRequest(start, true);
        AppFlow.next(start, UsageInfoActivity.class);
        click(start, R.id.btn_shortccuts);
        AppFlow.next(start, ToolsActivity.class);
        click(start, R.id.btn_process);
        AppFlow.next(start, MainInfoActivity.class);
        // a device grants no usage access until the user turns it on
        usageAccess(AppOpsManager.MODE_DEFAULT);
        click(start, R.id.btn_permission);
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(start).getNextStartedActivity().getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        click(start, R.id.btn_permission);
        AppFlow.next(start, PermissionActivity.class);
    }

    @Test
    public void j3_privacyPolicyLoadsPolicy() {
        StartActivity start = AppFlow.start();
        click(start, R.id.menu_btn);
        // Triggers the popup menu's privacy item directly instead of tapping the shown item.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.privacy, 0);
        PrivacyPolicyActivity policy = AppFlow.next(start, PrivacyPolicyActivity.class);
        WebView web = policy.findViewById(R.id.policyview);
        assertEquals("https://policy.example/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void j4_shareSendsStoreLink() {
        StartActivity start = AppFlow.start();
        click(start, R.id.menu_btn);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.Share, 0);
        AppFlow.idle();
        // Sharing goes through a chooser that wraps a plain-text ACTION_SEND carrying the store
        // link.
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.dranonor.devicesettings.info",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j5_exitDialog() {
        StartActivity start = AppFlow.start();
        // Back shows the exit dialog instead of leaving; cancel only dismisses it.
        start.onBackPressed();
        click(dialog(), R.id.cancel);
        assertFalse(dialog().isShowing());
        assertFalse(start.isFinishing());
        start.onBackPressed();
        Dialog exit = dialog();
        // Rate-us dismisses the dialog and opens the market link.
        click(exit, R.id.rateus);
        assertFalse(exit.isShowing());
        assertEquals("market://details?id=com.dranonor.devicesettings.info",
                shadowOf(start).getNextStartedActivity().getDataString());
        start.onBackPressed();
        // Only the exit button finishes the activity.
        click(dialog(), R.id.exit);
        assertTrue(start.isFinishing());
    }

    @Test
    public void j6_consentResetDialog() {
        // A stored consent status is written before start, which makes the consent settings button
        // visible.
        consentPrefs().edit().putInt("consent_status", 3).commit();
        StartActivity start = AppFlow.start();
        View settings = start.findViewById(R.id.setting_btn);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        AppFlow.idle();
        Dialog consent = dialog();
        click(consent, R.id.reset_btn);
        assertFalse(consent.isShowing());
        // Resetting removes the stored status entirely, rather than overwriting it.
        assertFalse(consentPrefs().contains("consent_status"));
        assertEquals("GDPR Consent reset successfully!", ShadowToast.getTextOfLatestToast());
        // offline: a toast instead of the dialog
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.performClick();
        AppFlow.idle();
        assertEquals("Please Turn on your internet connection.", ShadowToast.getTextOfLatestToast());
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    static android.content.SharedPreferences consentPrefs() {
        return app().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    @Test
    public void j7_dailyRemindersOpenSplash() {
        AppFlow.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Starting the app must schedule exactly two repeating alarms.
        assertEquals(2, scheduled.size());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        int days = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            // The GetInnerFile alarm is the 09:45 one; the other must target GetFolder at 21:11.
            boolean day = target.getComponent().getClassName().equals(GetInnerFile.class.getName());
            days += day ? 1 : 0;
            if (!day) assertEquals(GetFolder.class.getName(), target.getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(day ? 9 : 21, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(day ? 45 : 11, at.get(Calendar.MINUTE));
            // Each trigger time is the next such clock time: later than now but at most one day
            // ahead, then repeating daily.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // Firing the alarm must post a notification whose tap opens SplashActivity; the title
            // tells which alarm fired.
            alarms.fireAlarm(alarm);
            AppFlow.idle();
            Notification posted = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(day ? "Turn on Bluetooth.." : "Turn on Wifi...",
                    posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Exactly one of the two alarms is the GetInnerFile one.
        assertEquals(1, days);
    }
}
