/*
 * Drives the tracker-scan screens end to end under Robolectric, from StartActivity through
 * PermissionActivity to AppListScanActivity, and then into DetailReportActivity and
 * TrackerDetailActivity. Each test first calls serve, which starts a TrackerReportsServer and
 * writes its base URL into NetworkManager's preferences, so serve has to run before any screen is
 * opened. setUp resets the DatabaseManager singleton, installs three packages with known version
 * codes and permissions, and grants the permissions and usage-stats mode the screens see. The
 * helpers read texts from fully laid-out RecyclerView rows and wait on those texts with
 * AppFlow.waitFor instead of fixed delays.
 */
package com.dranonor.devicesettings.info.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.AppFlow;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.StartActivity;
import com.dranonor.devicesettings.info.permission.manager.DatabaseManager;
import com.dranonor.devicesettings.info.permission.manager.NetworkManager;
import com.dranonor.devicesettings.info.stubs.TrackerReportsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** J33-J34: the tracker scan, an app's report and a tracker's detail, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class TrackerScanTest {
    /**
     * The one Robolectric application that package installs, permission grants and the
     * NetworkManager preferences all go through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by serve and stopped in tearDown. It is null when no server was started, or when a test
     * stopped the server itself and cleared this field.
     */
    private TrackerReportsServer server;

    @Before
    public void setUp() throws Exception {
        // Clears DatabaseManager's static "instance" field by reflection, so a manager built in an
        // earlier test, holding that test's data, is not reused. This depends on the field keeping
        // the name "instance".
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Weather's installed build is the older of its two reports; Notepad's build has no report of its own.
        install("com.example.weatherapp", "Weather Now", 310, "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION");
        install("org.example.notepad", "Notepad", 105);
        install("net.example.fittrack", "FitTrack", 57, "android.permission.INTERNET");
        // Grants these two runtime permissions and allows the usage-stats app-op for the app's own
        // uid, so every screen opens in the state of a device where the user allowed them.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        // The null check covers tests that never call serve and the unreachable-service test,
        // which stops the server and clears the field itself.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Registers a package with the shadow package manager. The version name is "v" plus the code,
     * so 310 becomes "v310". With no permissions, requestedPermissions is set to null rather than
     * an empty array, as it is for Notepad. The label goes in nonLocalizedLabel, so loading the
     * label needs no resources.
     */
    private void install(String packageName, String label, int versionCode, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Keeps the server so tearDown can stop it, starts it with start(0), then points the app at
     * the URL the server reports.
     */
    private void serve(TrackerReportsServer reportsServer) throws Exception {
        server = reportsServer;
        server.start(0);
        setBaseUrl(server.getBaseUrl());
    }

    private void setBaseUrl(String url) {
        // commit() writes synchronously, so the URL is already stored when the next screen reads
        // the preferences.
        app.getSharedPreferences(NetworkManager.PREFERENCES, 0).edit().putString(NetworkManager.BASE_URL, url).commit();
    }

    /** Home, "permission" button, then "scan apps" in the permission area. */
    private AppListScanActivity openScan() {
        // Clicking a button only starts an activity; AppFlow.next is what builds and returns the
        // screen that click opened.
        StartActivity start = AppFlow.start();
        start.findViewById(R.id.btn_permission).performClick();
        PermissionActivity permission = AppFlow.next(start, PermissionActivity.class);
        permission.findViewById(R.id.rel_scan_apps).performClick();
        return AppFlow.next(permission, AppListScanActivity.class);
    }

    /** The rows a RecyclerView shows, laid out on a tall screen. */
    private static List<View> rows(Activity activity, int id) {
        // Idles first so pending adapter updates are applied. The list is then measured and laid
        // out at exactly 1080x10000, so every row becomes a child view. On a normal-height layout
        // only the rows on screen would be children, and the lookups below would miss the rest.
        AppFlow.idle();
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** App name to the tracker count its row shows. */
    private static Map<String, String> trackerCounts(Activity scan) {
        // LinkedHashMap keeps the rows in the order the list shows them. If two rows share a name,
        // the later row's count wins.
        Map<String, String> counts = new LinkedHashMap<>();
        for (View row : rows(scan, R.id.recyclerView)) {
            counts.put(text(row, R.id.app_name), text(row, R.id.app_tracker_nb));
        }
        return counts;
    }

    /**
     * Returns the first row whose textId text equals label. Throwing AssertionError makes a
     * missing row fail the test with the label in the message.
     */
    private static View row(Activity activity, int listId, int textId, String label) {
        for (View row : rows(activity, listId)) {
            if (text(row, textId).equals(label)) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Weather Now's count turns to "2" only once its report has been matched to the installed
     * build, so this wait marks the end of the scan.
     */
    private AppListScanActivity scanned() throws Exception {
        final AppListScanActivity scan = openScan();
        AppFlow.waitFor(() -> "2".equals(trackerCounts(scan).get("Weather Now")));
        return scan;
    }

    @Test
    public void scanShowsProgressThenTrackerCountsAndFiltersByName() throws Exception {
        serve(new TrackerReportsServer());
        // Collects two visibilities, progress first and list second, at the moment onCreate
        // returns, before any scan result can arrive.
        final List<Integer> onCreate = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // onActivityPostCreated runs right after the activity's onCreate. The callbacks below
            // are required by the interface and do nothing.
            @Override public void onActivityPostCreated(Activity activity, Bundle state) {
                if (activity instanceof AppListScanActivity) {
                    onCreate.add(activity.findViewById(R.id.lay_progress).getVisibility());
                    onCreate.add(activity.findViewById(R.id.lay_app_list).getVisibility());
                }
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        // scanned() opens the scan after the callbacks are registered, so the scan activity's
        // creation is recorded.
        AppListScanActivity scan = scanned();
        // The progress shows while the scan starts, then the list replaces it.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), onCreate);
        assertEquals(View.GONE, scan.findViewById(R.id.lay_progress).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.lay_app_list).getVisibility());
        Map<String, String> counts = trackerCounts(scan);
        // The report of the installed version (3.1.0: 2 trackers), not the newest (3 trackers);
        // Notepad falls back to its only report; the app itself has no report.
        assertEquals("0", counts.get("Notepad"));
        assertEquals("2", counts.get("FitTrack"));
        assertEquals("?", counts.get(app.getString(R.string.app_name)));
        // Weather Now was installed with INTERNET and ACCESS_FINE_LOCATION, so its permission
        // count is 2.
        assertEquals("2", text(row(scan, R.id.recyclerView, R.id.app_name, "Weather Now"), R.id.app_permission_nb));

        ((EditText) scan.findViewById(R.id.edit_text)).setText("NOTE");
        assertEquals("[Notepad]", trackerCounts(scan).keySet().toString());
        ((EditText) scan.findViewById(R.id.edit_text)).setText("");
        assertEquals(4, trackerCounts(scan).size());
    }

    @Test
    public void appReportOpensTrackerDetailWithAppsCarryingIt() throws Exception {
        serve(new TrackerReportsServer());
        AppListScanActivity scan = scanned();
        // Opens Weather Now's report. The version, source and tracker count come from the report
        // matched to build 310.
        row(scan, R.id.recyclerView, R.id.app_name, "Weather Now").performClick();
        DetailReportActivity report = AppFlow.next(scan, DetailReportActivity.class);
        AppFlow.idle();
        assertEquals("Weather Now", ((TextView) report.findViewById(R.id.name)).getText().toString());
        assertEquals("3.1.0", ((TextView) report.findViewById(R.id.report_version_value)).getText().toString());
        assertEquals("google", ((TextView) report.findViewById(R.id.source)).getText().toString());
        assertEquals("2", ((TextView) report.findViewById(R.id.trackers_nb)).getText().toString());
        List<String> trackers = new ArrayList<>();
        for (View row : rows(report, R.id.trackers)) {
            trackers.add(text(row, R.id.tracker_name));
        }
        // The tracker rows appear in this order, with the two trackers of the matched report.
        assertEquals("[AppPulse Analytics, CrashHarbor]", trackers.toString());

        // The tracker detail shows the tracker's own URL and explanation at once. Its presence
        // count is filled later, which is why the test waits for it.
        row(report, R.id.trackers, R.id.tracker_name, "CrashHarbor").performClick();
        final TrackerDetailActivity detail = AppFlow.next(report, TrackerDetailActivity.class);
        AppFlow.idle();
        assertEquals("CrashHarbor", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("https://crashharbor.example.net", ((TextView) detail.findViewById(R.id.tracker_url)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tracker_explanation)).getText().toString().startsWith("Crash reporting"));
        AppFlow.waitFor(() -> "2".equals(
                ((TextView) detail.findViewById(R.id.tracker_presence_nb)).getText().toString()));
        List<String> apps = new ArrayList<>();
        for (View row : rows(detail, R.id.app_list)) {
            apps.add(text(row, R.id.app_name));
        }
        // Only FitTrack and Weather Now carry CrashHarbor among the installed apps.
        assertEquals("[FitTrack, Weather Now]", apps.toString());
        // The back arrow finishes the report screen.
        report.findViewById(R.id.iv_back).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void bannersStayOnePerScreenAcrossResumes() throws Exception {
        serve(new TrackerReportsServer());
        StartActivity start = AppFlow.start();
        // Sets the FastSave flag "00i" before the screens are created. With it set, each screen
        // below is expected to hold one view in its ad_view slot.
        FastSave.getInstance().saveBoolean("00i", true);
        start.findViewById(R.id.btn_permission).performClick();
        PermissionActivity permission = AppFlow.next(start, PermissionActivity.class);
        permission.findViewById(R.id.rel_scan_apps).performClick();
        // AppFlow.shown returns the controller instead of the activity, so the loop below can
        // pause and resume each screen.
        ActivityController<AppListScanActivity> scan = AppFlow.shown(permission, AppListScanActivity.class);
        AppFlow.waitFor(() -> "2".equals(trackerCounts(scan.get()).get("Weather Now")));
        row(scan.get(), R.id.recyclerView, R.id.app_name, "Weather Now").performClick();
        ActivityController<DetailReportActivity> report = AppFlow.shown(scan.get(), DetailReportActivity.class);
        AppFlow.idle();
        row(report.get(), R.id.trackers, R.id.tracker_name, "CrashHarbor").performClick();
        ActivityController<TrackerDetailActivity> detail = AppFlow.shown(report.get(), TrackerDetailActivity.class);
        // Each screen is paused and resumed once. Its ad_view must still hold exactly one child,
        // so resuming must not add a second banner.
        for (ActivityController<? extends Activity> screen : Arrays.asList(scan, report, detail)) {
            screen.pause().resume();
            ViewGroup slot = screen.get().findViewById(R.id.ad_view);
            assertEquals(screen.get().getClass().getSimpleName(), 1, slot.getChildCount());
        }
    }

    @Test
    public void reportWithoutTrackersOrWithoutAnyReport() throws Exception {
        serve(new TrackerReportsServer());
        AppListScanActivity scan = scanned();
        // Notepad was installed with no permissions and its report lists no trackers, so both
        // counts show their "none" texts.
        row(scan, R.id.recyclerView, R.id.app_name, "Notepad").performClick();
        Activity report = AppFlow.next(scan, DetailReportActivity.class);
        AppFlow.idle();
        assertEquals(app.getString(R.string.no_trackers), ((TextView) report.findViewById(R.id.trackers_nb)).getText().toString());
        assertEquals(app.getString(R.string.no_permissions), ((TextView) report.findViewById(R.id.permissions_nb)).getText().toString());

        // The app under test has no report. Its report screen shows the "analysed" text and hides
        // the report version row.
        row(scan, R.id.recyclerView, R.id.app_name, app.getString(R.string.app_name)).performClick();
        report = AppFlow.next(scan, DetailReportActivity.class);
        AppFlow.idle();
        assertEquals(app.getString(R.string.analysed), ((TextView) report.findViewById(R.id.trackers_nb)).getText().toString());
        assertEquals(View.GONE, report.findViewById(R.id.report_version).getVisibility());
    }

    @Test
    public void unreachableServiceShowsToastAndStillListsApps() throws Exception {
        // The server is started only to get a URL it no longer answers on. Clearing the field
        // stops tearDown from stopping it a second time.
        serve(new TrackerReportsServer());
        String url = server.getBaseUrl();
        server.stop();
        server = null;
        setBaseUrl(url);
        final AppListScanActivity scan = openScan();
        final String error = app.getString(R.string.get_trackers_connection);
        // The connection-error toast comes first. Then every app still gets a row, with "?" as its
        // tracker count.
        AppFlow.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.waitFor(() -> "?".equals(trackerCounts(scan).get("Weather Now")));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.lay_app_list).getVisibility());
        assertEquals(4, trackerCounts(scan).size());
    }

    @Test
    public void malformedReportGivesJsonError() throws Exception {
        // A report whose creation_date holds a word instead of a date. The app answers with the
        // json_error toast but still lists all four apps.
        File data = File.createTempFile("tracker-reports", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"trackers\": [], \"reports\": {\"com.example.weatherapp\": [{\"id\": 1,"
                + " \"creation_date\": \"yesterday\", \"trackers\": []}]}}").getBytes(StandardCharsets.UTF_8));
        serve(new TrackerReportsServer(data));
        final AppListScanActivity scan = openScan();
        final String error = app.getString(R.string.json_error);
        AppFlow.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.waitFor(() -> trackerCounts(scan).size() == 4);
    }
}
