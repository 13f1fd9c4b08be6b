/*
 * Robolectric tests for rules the home screen (StartActivity) depends on. Each test starts the
 * home screen through AppFlow, drives it with helpers and constants borrowed from StartJobsTest,
 * and reads back views, stored preferences, toasts, dialogs and started intents. The tests cover
 * the app count after a relaunch in the same process, how the stored consent status sets the
 * settings button's visibility, how the permission gate treats a partial grant and two kinds of
 * refusal, and where rate-us goes when only a browser can open web links.
 */
package com.dranonor.devicesettings.info;

import static com.dranonor.devicesettings.info.StartJobsTest.GATE;
import static com.dranonor.devicesettings.info.StartJobsTest.answerRequest;
import static com.dranonor.devicesettings.info.StartJobsTest.app;
import static com.dranonor.devicesettings.info.StartJobsTest.click;
import static com.dranonor.devicesettings.info.StartJobsTest.consentPrefs;
import static com.dranonor.devicesettings.info.StartJobsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranonor.devicesettings.info.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the start jobs rest on: scan results, consent, the permission gate, the rate-us fallback. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void relaunchInSameProcessCountsAppsOnce() {
        StartActivity first = AppFlow.start();
        // Pressing back on the first home screen opens the exit dialog, and its exit button ends
        // that screen, so the second start below runs in the same test process with whatever the
        // first launch left in memory.
        first.onBackPressed();
        click(dialog(), R.id.exit);
        StartActivity start = AppFlow.start();
        // Every gate permission is granted before the tap, so the permission button opens the
        // permission area instead of asking.
        shadowOf(app()).grantPermissions(GATE);
        click(start, R.id.btn_permission);
        PermissionActivity permission = AppFlow.next(start, PermissionActivity.class);
        // The expected text is the non-system app count computed by StartJobsTest, so a scan that
        // added to the count left by the first launch would show a larger number and fail.
        assertEquals(String.valueOf(StartJobsTest.nonSystemApps()),
                ((TextView) permission.findViewById(R.id.installed_app_count_txt)).getText().toString());
    }

    @Test
    public void consentStatusDecidesSettingsButton() {
        // The loop index is the stored status itself: 0 and 1 must hide the button, while 2 and 3
        // must show it.
        int[] shown = {View.GONE, View.GONE, View.VISIBLE, View.VISIBLE}; // UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED
        for (int status = 0; status < shown.length; status++) {
            // commit() writes synchronously, so the home screen started on the next line already
            // reads the new status.
            consentPrefs().edit().putInt("consent_status", status).commit();
            StartActivity start = AppFlow.start();
            assertEquals("status " + status, shown[status], start.findViewById(R.id.setting_btn).getVisibility());
        }
    }

    @Test
    public void consentCancelOnlyCloses() {
        // Status 3 is one that shows the settings button according to the previous test, so the
        // tap below can reach the consent dialog.
        consentPrefs().edit().putInt("consent_status", 3).commit();
        StartActivity start = AppFlow.start();
        click(start, R.id.setting_btn);
        Dialog consent = dialog();
        click(consent, R.id.cancel_btn);
        assertFalse(consent.isShowing());
        // The status still reads 3, with -1 only if the key were gone, and no toast appeared, so
        // cancel did nothing beyond closing the dialog.
        assertEquals(3, consentPrefs().getInt("consent_status", -1));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGateRules() {
        StartActivity start = AppFlow.start();
        // one of the two permissions is not enough
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With only phone state granted, the tap has to raise a request instead of passing the
        // gate.
        click(start, R.id.btn_process);
        // refused while the system may still ask: no settings dialog
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(GATE[1], true);
        // Because the system may still show its rationale for GATE[1], the refusal is treated as
        // temporary and no settings dialog may appear.
        answerRequest(start, false);
        assertNull(ShadowDialog.getLatestDialog());
        // refused for good: the dialog's Settings button opens the app's settings page
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(GATE[1], false);
        // A second tap raises a new request, and with the rationale now off the refusal counts as
        // final.
        click(start, R.id.btn_process);
        answerRequest(start, false);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle the main looper so the activity start queued by the dialog button is recorded
        // before it is read.
        AppFlow.idle();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's own package, so the details page opened is this app's and
        // not some other one.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }

    @Test
    public void rateUsFallsBackToWebLinkWithoutStoreApp() {
        StartActivity start = AppFlow.start();
        // A fake browser activity is registered for http VIEW intents, and no store app is
        // registered, so only the web form of the rate-us link can resolve.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With activity checking on, Robolectric's startActivity throws for an intent no
        // registered activity matches, so the store intent fails and the screen has to fall back.
        shadowOf(app()).checkActivities(true);
        start.onBackPressed();
        click(dialog(), R.id.rateus);
        // The fallback is the web store page for this app's package id, over http, which the fake
        // browser's filter accepts.
        assertEquals("http://play.google.com/store/apps/details?id=" + app().getPackageName(),
                shadowOf(start).getNextStartedActivity().getDataString());
    }
}
