/*
 * Tests the permission dashboard (AppMonitorActivity), its "more" screen PermissionUsageActivity,
 * the per-group PermissionWiseActivity, the ignore table and the today time range, all under
 * Robolectric. setUp fixes the default time zone so the current instant is local noon, then grants
 * permissions and usage access, registers a network-stats binder and installs two launchable apps.
 * After that, use() feeds UsageStatsManager the foreground and background events that the screens
 * turn into rows. Screens are reached with AppFlow.next, or built from the intent the previous
 * screen started when a test needs the controller to pause, resume or destroy them. tearDown puts
 * back the zone saved in setUp.
 */
package com.dranonor.devicesettings.info.permission.appmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.*;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.*;
import android.os.*;
import android.os.Process;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.AppFlow;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.StartActivity;
import com.dranonor.devicesettings.info.permission.*;
import com.dranonor.devicesettings.info.permission.appmonitor.data.AppItem;
import com.dranonor.devicesettings.info.permission.appmonitor.db.*;
import com.dranonor.devicesettings.info.permission.appmonitor.service.AppService;
import com.dranonor.devicesettings.info.permission.appmonitor.ui.*;
import com.dranonor.devicesettings.info.permission.appmonitor.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

/** Jobs J30-J32: the permission dashboard, its rows and its per-permission overview. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Two packages that setUp installs with known permissions. Most tests give them sessions with
     * use().
     */
    private static final String CAM = "com.example.cam", MIC = "com.example.mic";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default zone at the start of the test. It is saved so tearDown can restore it for other
     * tests.
     */
    private TimeZone zone;
    /**
     * Taken after the zone change. Epoch millis do not depend on the zone, so session times built
     * from it are the same instants in any zone.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        // Local noon, so sessions of a few minutes ago fall in range 0 (today) at any hour.
        zone = TimeZone.getDefault();
        // currentTimeMillis / 3600000 % 24 is the current UTC hour, and the offset is 12 minus
        // that hour. At 15:xx UTC this gives "GMT-3" and local time 12:xx. At 02:xx UTC it gives
        // "GMT+10". %+d always prints the sign, and Locale.US keeps the digits ASCII.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d",
                12 - System.currentTimeMillis() / 3600000L % 24)));
        now = System.currentTimeMillis();
        shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.ACCESS_COARSE_LOCATION);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Robolectric publishes no network-stats service; this one reports no mobile traffic.
        Class<? extends IInterface> stats = Class.forName("android.net.INetworkStatsService").asSubclass(IInterface.class);
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, stats, ReflectionHelpers.createDeepProxy(stats));
        // CamApp asks for camera and fine location, and MicApp for record-audio and calendar, so
        // each app falls into exactly two permission groups.
        install(CAM, "CamApp", permission.CAMERA, permission.ACCESS_FINE_LOCATION);
        install(MIC, "MicApp", permission.RECORD_AUDIO, permission.READ_CALENDAR);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void j30_dashboardListsAppsUsedToday() throws Exception {
        // Sessions end 9 and 4 minutes before now, inside today's range. OldApp's session two days
        // back is outside it, so the list holds two rows.
        use(CAM, now - 600_000, now - 540_000);
        use(MIC, now - 300_000, now - 240_000);
        install("com.example.old", "OldApp", permission.CAMERA);
        use("com.example.old", now - 2 * 86_400_000L, now - 2 * 86_400_000L + 60_000);
        AppMonitorActivity dashboard = openDashboard();
        RecyclerView list = dashboard.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row time is the session end, the background event, not the start.
        assertRow(list.getChildAt(0), "CamApp", now - 540_000, "Camera, Location");
        assertRow(list.getChildAt(1), "MicApp", now - 240_000, "Calendar, Microphone");
        assertEquals("1 Apps", text(dashboard, R.id.tvCamApps));
        assertEquals("1 Apps", text(dashboard, R.id.tvLocApps));
        assertEquals("1 Apps", text(dashboard, R.id.tvMicApps));
        assertEquals(View.GONE, dashboard.findViewById(R.id.tvNoData).getVisibility());

        // A third camera app used two minutes ago only shows after the pull-to-refresh, which
        // brings the camera count to two.
        install("com.example.new", "NewApp", permission.CAMERA);
        use("com.example.new", now - 120_000, now - 60_000);
        swipe(dashboard);
        AppFlow.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("2 Apps", text(dashboard, R.id.tvCamApps));
    }

    @Test
    public void j30_noUsageShowsNoData() {
        AppMonitorActivity dashboard = openDashboard();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tvNoData).getVisibility());
        assertEquals("No app usage recorded today", text(dashboard, R.id.tvNoData));
        assertEquals("0 Apps", text(dashboard, R.id.tvCamApps));
    }

    @Test
    public void j30_withoutUsageAccessTheSwitchAsksForItThenLoads() {
        use(CAM, now - 600_000, now - 540_000);
        PermissionActivity area = openArea();
        // Usage access is turned off after the area screen is open, so the click below reaches a
        // dashboard that has no access.
        usageAccess(AppOpsManager.MODE_IGNORED); // turned off in the settings while the area is open
        area.findViewById(R.id.rel_permission).performClick();
        AppFlow.idle();
        Intent shown = next(area);
        // Built from the started intent, not through AppFlow, so screen.newIntent can later
        // deliver the intent that AppService sends back.
        ActivityController<AppMonitorActivity> screen = Robolectric.buildActivity(AppMonitorActivity.class, shown).setup();
        AppMonitorActivity dashboard = screen.get();
        assertEquals(app.getString(R.string.enable_apps_monitor), text(dashboard, R.id.enable_text));
        View toggle = dashboard.findViewById(R.id.enable_switch);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The switch starts AppService. Its start command sends the user to the usage-access
        // settings.
        toggle.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), start.getComponent().getClassName());
        Service service = Robolectric.buildService(AppService.class, start).create().startCommand(0, 1).get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(app).getAction());

        // Once access is allowed, the service starts AppMonitorActivity again and stops itself.
        // Both are read from the application's queue of started activities.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Intent back = next(app);
        assertEquals(AppMonitorActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Delivering the return intent makes the dashboard load its list and hide the switch.
        screen.newIntent(back);
        RecyclerView list = dashboard.findViewById(R.id.list);
        AppFlow.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("CamApp", text(list.getChildAt(0), R.id.app_name));
        assertEquals(View.GONE, toggle.getVisibility());
    }

    @Test
    public void j31_rowOpensPermissionsAndItsMenuOpensInfoOrIgnores() {
        use(CAM, now - 600_000, now - 540_000);
        use(MIC, now - 300_000, now - 240_000);
        AppMonitorActivity dashboard = openDashboard();
        RecyclerView list = dashboard.findViewById(R.id.list);
        // Cleared first, so the assertion below proves that the row click set it.
        AppHelper.selected_package_info = null;
        list.getChildAt(0).performClick();
        AppFlow.idle();
        assertEquals(AppApkInfoActivity.class.getName(), next(dashboard).getComponent().getClassName());
        assertEquals(CAM, AppHelper.selected_package_info.packageName);

        // "Open" resolves only because install() gave each package a launcher activity. The
        // intent's component names CAM.
        chooseFromMenu(list.getChildAt(0), "Open");
        assertEquals(CAM, next(dashboard).getComponent().getPackageName());
        chooseFromMenu(list.getChildAt(0), "App info");
        Intent info = next(dashboard);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + CAM, info.getDataString());
        // Ignoring shows the toast and drops CamApp from this list. A freshly opened dashboard
        // also leaves it out, so the ignore is stored, not only applied to this adapter.
        chooseFromMenu(list.getChildAt(0), "Ignore");
        assertEquals(app.getString(R.string.ignore_success), ShadowToast.getTextOfLatestToast());
        AppFlow.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("MicApp", text(list.getChildAt(0), R.id.app_name));

        RecyclerView next = openDashboard().findViewById(R.id.list);
        assertEquals(1, next.getAdapter().getItemCount());
        assertEquals("MicApp", text(next.getChildAt(0), R.id.app_name));
    }

    @Test
    public void j32_groupListMenuOpensOrIgnores() {
        use(CAM, now - 600_000, now - 540_000);
        AppMonitorActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.tvMore).performClick();
        PermissionUsageActivity more = AppFlow.next(dashboard, PermissionUsageActivity.class);
        more.findViewById(R.id.menu_camera_card_view).performClick();
        PermissionWiseActivity group = AppFlow.next(more, PermissionWiseActivity.class);
        AppFlow.waitFor(() -> "Used by 1 apps".equals(text(group, R.id.tvUsage)));
        RecyclerView list = group.findViewById(R.id.list);
        chooseFromMenu(list.getChildAt(0), "Open");
        assertEquals(CAM, next(group).getComponent().getPackageName());
        chooseFromMenu(list.getChildAt(0), "Ignore");
        assertEquals(app.getString(R.string.ignore_success), ShadowToast.getTextOfLatestToast());
        AppFlow.waitFor(() -> "Used by 0 apps".equals(text(group, R.id.tvUsage)));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void j32_moreShowsEachPermissionGroupAndItsApps() {
        use(CAM, now - 600_000, now - 540_000);
        use(MIC, now - 300_000, now - 240_000);
        AppMonitorActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.tvMore).performClick();
        PermissionUsageActivity more = AppFlow.next(dashboard, PermissionUsageActivity.class);
        // Waits for the page's background load, then checks that each group lists exactly the apps
        // whose permissions fall in it. Every other group reads "No Apps".
        AppFlow.waitFor(() -> "CamApp".equals(text(more, R.id.camera_apps)));
        assertEquals("CamApp", text(more, R.id.location_apps));
        assertEquals("MicApp", text(more, R.id.microphone_apps));
        assertEquals("MicApp", text(more, R.id.calender_apps));
        for (int id : new int[]{R.id.contact_apps, R.id.accounts_apps, R.id.phone_apps, R.id.sensors_apps,
                R.id.sms_apps, R.id.storage_apps, R.id.noti_apps, R.id.bluetooth_apps}) {
            assertEquals("No Apps", text(more, id));
        }

        // The microphone card opens the group page titled "Microphone", listing MicApp alone.
        more.findViewById(R.id.menu_microphone_card_view).performClick();
        PermissionWiseActivity group = AppFlow.next(more, PermissionWiseActivity.class);
        AppFlow.waitFor(() -> "Used by 1 apps".equals(text(group, R.id.tvUsage)));
        assertEquals("Microphone", text(group, R.id.tvName));
        RecyclerView list = group.findViewById(R.id.list);
        assertEquals("MicApp", text(list.getChildAt(0), R.id.app_name));
    }

    @Test
    public void j32_moreListsEachAppOnceWhenItsPageIsMadeAgain() {
        use(CAM, now - 600_000, now - 540_000);
        // openMore sends the page's AsyncTask work to this executor, so the test decides when each
        // load runs.
        PausedExecutorService worker = new PausedExecutorService();
        PermissionUsageActivity more = openMore(worker).get();
        worker.runAll();
        AppFlow.idle();
        assertEquals("CamApp", text(more, R.id.camera_apps));
        // The page's view is made again, as on a return from the back stack.
        FragmentManager pages = more.getSupportFragmentManager();
        Fragment page = pages.getFragments().get(0);
        // Detaching and attaching makes the page's view again, which queues a second load.
        // camera_apps must still read just "CamApp", so the second load cannot add to the first.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        worker.runAll();
        AppFlow.idle();
        assertEquals("CamApp", text(more, R.id.camera_apps));
    }

    @Test
    public void j32_backLeavesMoreBeforeItsListLoads() {
        use(CAM, now - 600_000, now - 540_000);
        PausedExecutorService worker = new PausedExecutorService();
        // The load is queued but has not run when back is pressed.
        ActivityController<PermissionUsageActivity> more = openMore(worker);
        more.get().findViewById(R.id.img_back).performClick();
        assertTrue(more.get().isFinishing());
        more.pause().stop().destroy();
        // Running the load only after destroy checks that a late result on a destroyed screen does
        // not throw.
        worker.runAll(); // the page's load starts only now
        AppFlow.idle();
    }

    @Test
    public void dashboardScreensKeepOneBannerOverResumes() {
        PermissionActivity area = openArea();
        FastSave.getInstance().saveBoolean("00i", true); // "01q" stays false and the network is up
        area.findViewById(R.id.rel_permission).performClick();
        AppFlow.idle();
        // Built from the started intent so the test holds a controller to pause and resume. One
        // banner child must remain after the resume.
        ActivityController<AppMonitorActivity> dashboard = Robolectric.buildActivity(AppMonitorActivity.class, next(area)).setup();
        dashboard.pause().resume();
        assertEquals(1, ((ViewGroup) dashboard.get().findViewById(R.id.ad_view)).getChildCount());
        dashboard.get().findViewById(R.id.tvMore).performClick();
        AppFlow.idle();
        ActivityController<PermissionUsageActivity> more = Robolectric.buildActivity(PermissionUsageActivity.class, next(dashboard.get())).setup();
        more.pause().resume();
        assertEquals(1, ((ViewGroup) more.get().findViewById(R.id.ad_view)).getChildCount());
    }

    @Test
    public void rangeZeroRunsFromLocalMidnightToNow() {
        // Range 0 is TODAY. range[1] must be the time of the call, between the two clock reads.
        assertEquals(SortEnum.TODAY, SortEnum.getSortEnum(0));
        long before = System.currentTimeMillis();
        long[] range = AppUtil.getTimeRange(SortEnum.getSortEnum(0));
        assertTrue(range[1] >= before && range[1] <= System.currentTimeMillis());
        // Adding the zone offset to the start gives local time. It must fall on a whole day, so
        // the start is local midnight. For example, at GMT+3 the start is 21:00 UTC, and 21:00
        // plus 3h is exactly 24:00.
        assertEquals(0, (range[0] + TimeZone.getDefault().getOffset(range[0])) % 86_400_000L);
        assertTrue(before - range[0] < 86_400_000L);
    }

    @Test
    public void ignoreStoresThePackageAndTheTimeInTheIgnoreTable() {
        DbHelper helper = new DbHelper(app);
        AppItem item = new AppItem();
        item.mPackageName = CAM;
        long before = System.currentTimeMillis();
        DbIgnoreExecutor.getInstance().insertItem(item);
        try (Cursor row = helper.getReadableDatabase().query("ignore", new String[]{"package_name", "created_time"}, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(CAM, row.getString(0));
            assertTrue(row.getLong(1) >= before && row.getLong(1) <= System.currentTimeMillis());
            assertFalse(row.moveToNext());
        }
    }

    private PermissionActivity openArea() {
        StartActivity home = AppFlow.start();
        home.findViewById(R.id.btn_permission).performClick();
        return AppFlow.next(home, PermissionActivity.class);
    }

    /**
     * Waits until enable_text reads "Permission Dashboard" rather than the enable prompt, which
     * the dashboard shows only when usage access is missing.
     */
    private AppMonitorActivity openDashboard() {
        PermissionActivity area = openArea();
        area.findViewById(R.id.rel_permission).performClick();
        AppMonitorActivity dashboard = AppFlow.next(area, AppMonitorActivity.class);
        AppFlow.waitFor(() -> "Permission Dashboard".equals(text(dashboard, R.id.enable_text)));
        return dashboard;
    }

    /** Opens the dashboard's "more" screen; its page's background load waits in worker. */
    private ActivityController<PermissionUsageActivity> openMore(PausedExecutorService worker) {
        AppMonitorActivity dashboard = openDashboard();
        // The executor override must be in place before tvMore is clicked, so the page's AsyncTask
        // goes to worker instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        dashboard.findViewById(R.id.tvMore).performClick();
        AppFlow.idle();
        // Built from the intent the dashboard started, so the caller gets a controller it can
        // pause, stop or destroy.
        return Robolectric.buildActivity(PermissionUsageActivity.class, next(dashboard)).setup();
    }

    private void usageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Process.myUid() is the uid the test process runs as, the one the app passes when it
        // checks usage access.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Besides the package, this adds a pkg + ".Main" activity with a MAIN/LAUNCHER filter, so the
     * package has a launch intent for the menu's "Open". The permissions array is stored as given,
     * even when empty.
     */
    private void install(String pkg, String label, String... permissions) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** One session of pkg, then the launcher comes to the front, which closes the session. */
    private void use(String pkg, long from, long to) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // The launcher's foreground event one millisecond after the session ends closes that
        // session, as a real switch away would.
        usage.addEvent(pkg, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(pkg, to, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usage.addEvent("com.android.launcher", to + 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private void assertRow(View row, String name, long lastUsed, String groups) {
        assertEquals(name, text(row, R.id.app_name));
        // The expected time uses the default locale and the zone pinned in setUp, in the same
        // pattern the row uses.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(lastUsed)), text(row, R.id.app_time));
        assertEquals(groups, text(row, R.id.app_data_usage));
        // The icon is set later than the texts, so it is waited for rather than read at once.
        AppFlow.waitFor(() -> ((ImageView) row.findViewById(R.id.app_image)).getDrawable() != null);
    }

    /** Pulls the list down, as a finger does. */
    private void swipe(Activity activity) {
        // Drawing needs a canvas the size of the root view.
        View swipe = activity.findViewById(R.id.swipe_refresh);
        View root = swipe.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Touches go down at y=10, move in 50 px steps to y=450, then lift, which is far
            // enough for SwipeRefreshLayout to trigger a refresh.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int y = 50; y <= 450; y += 50) {
                swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 450, 0));
            // The reload starts when the spinner's animation ends: draw its frames.
            for (int i = 0; i < 20; i++) {
                // Twenty steps of 50 ms advance the looper by one second. mDrawingTime is updated
                // before each draw so the spinner's animation sees time pass and can end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(canvas);
            }
        } finally {
            // Resets the flag even when a touch or draw throws, so later tests keep Robolectric's
            // default animations.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Long-presses a row and picks an entry of the context menu it shows. */
    private void chooseFromMenu(View row, String entry) {
        // The long click must be consumed. The menu is the list of the latest dialog, which must
        // be an AlertDialog.
        assertTrue(row.performLongClick());
        AppFlow.idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched by their adapter item's toString. The click passes the entry's
            // own view, position and id, as a real tap does.
            if (entry.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                AppFlow.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static Intent next(ContextWrapper from) {
        // Each call takes one intent off the queue, so callers read started activities in the
        // order they were started.
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so views inside fragments are found as well.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
