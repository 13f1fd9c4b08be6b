/*
 * Robolectric tests for the permission area and what it opens: the installed and system apps tabs,
 * one app's permission groups, and the settings those screens hand off to. setUp resets
 * AppHelper's static lists and counters, forces UTC, allows usage access and installs two fake
 * packages through the shadow package manager; tests add more packages as they need them. The
 * screens are reached from the home screen through AppFlow, or, for the app info screen, by
 * setting AppHelper.selected_package_info and building the activity directly. RecyclerView rows
 * are measured and laid out by hand so their texts and toggle drawables can be read.
 */
package com.dranonor.devicesettings.info.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.AppFlow;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.StartActivity;
import com.appizona.yehiahd.fastsave.FastSave;
import com.dranonor.devicesettings.info.permission.classes.Permission;
import com.dranonor.devicesettings.info.permission.classes.PermissionListClass;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** J27-J29: the permission area, the installed and system apps tabs, an app's permissions. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * One install time shared by every fake package, with the update time one day later, so the
     * formatted install and update texts are known.
     */
    private static final long INSTALLED = 1797503400000L; // 17-12-2026 10:30 UTC
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default zone at construction, put back in tearDown after setUp forces UTC.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // UTC makes the dates the rows format independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // AppHelper's lists and counters are static and outlive a test in the same JVM, so each
        // test starts them empty.
        AppHelper.Installed_App_Count = 0;
        AppHelper.System_App_Count = 0;
        AppHelper.array_all_apps.clear();
        AppHelper.arry_package_info.clear();
        AppHelper.array_PermisionClass.clear();
        AppHelper.selected_package_info = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Usage access allowed by default, so the permission button opens the area; one test turns
        // it off.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Chat requests five permissions and is granted only camera and write storage, so contacts
        // shows as off and internet, which has no group, shows no row.
        install("com.example.chat", "Chat", 10101, false, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.INTERNET},
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Plain requests nothing, which gives the empty permission list case.
        install("com.example.plain", "Plain", 10102, false, null);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void permissionButton_showsInstalledCount_orUsageAccessSettings() {
        // A system-flagged package must not be counted among installed apps.
        install("com.android.sys", "Sys", 1001, true, null);
        StartActivity start = AppFlow.start();

        // Without usage access the button sends the user to the usage-access settings instead of
        // the area.
        usageAccess(AppOpsManager.MODE_IGNORED);
        start.findViewById(R.id.btn_permission).performClick();
        AppFlow.idle();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, intent.getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        PermissionActivity area = openArea(start);
        // This app, Chat and Plain; the system app is not counted.
        assertEquals("3", text(area.findViewById(R.id.installed_app_count_txt)));
        area.findViewById(R.id.iv_back).performClick();
        // The back arrow finishes the area.
        assertTrue(area.isFinishing());
    }

    @Test
    public void areaScan_keepsEveryAppsPermissions_andCountsRiskOnce() {
        // Fine location is defined as dangerous with the instant flag added on top, so its whole
        // level no longer equals PROTECTION_DANGEROUS; only the base bits do.
        PermissionInfo fine = new PermissionInfo();
        fine.name = Manifest.permission.ACCESS_FINE_LOCATION;
        fine.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT;
        shadowOf(app.getPackageManager()).addPermissionInfo(fine);
        install("com.example.maps", "Maps", 10106, false, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        StartActivity start = AppFlow.start();
        // The area opens twice, and each time the test waits for its scan task, so counts that
        // added up across scans would show 4 and 2 instead of 2 and 2.
        for (int visit = 0; visit < 2; visit++) {
            PermissionActivity area = openArea(start);
            AppFlow.waitFor(() -> area.get_apps_data_task.getStatus() == AsyncTask.Status.FINISHED);
        }
        // High: Chat (contacts, storage) and this app (phone state, requested after permissions
        // the device does not define); low: Plain and Maps. Once each, though the area opened twice.
        assertEquals(2, AppHelper.HighRisk_App_Count);
        assertEquals(2, AppHelper.LowRisk_App_Count);
        // Only packages with at least one permission appear in the scan, so Plain is absent from
        // the set.
        HashSet<String> scanned = new HashSet<>();
        for (PermissionListClass p : PermissionActivity.array_PermissionClass) {
            scanned.add(p.Permission_PkgName);
        }
        assertEquals(new HashSet<>(Arrays.asList(app.getPackageName(), "com.example.chat", "com.example.maps")), scanned);
        // Fine location is dangerous though its level carries the instant flag, in both scans.
        for (List<PermissionListClass> scan : Arrays.asList(AppHelper.array_PermisionClass, PermissionActivity.array_PermissionClass)) {
            boolean dangerous = false;
            for (PermissionListClass p : scan) {
                dangerous |= p.Permission_PkgName.equals("com.example.maps") && p.Permission_isDangerous;
            }
            assertTrue(dangerous);
        }
    }

    @Test
    public void installedApps_tabsListNonSystemAndSystemApps() {
        install("com.android.sys", "Sys", 1001, true, null);
        MainPermissionActivity apps = openApps();
        TextView title = apps.findViewById(R.id.tvTitle);
        assertEquals("Installed Apps", text(title));
        // The installed tab lists both fake packages and leaves the system one out.
        Map<String, View> installed = rows(list(apps, 0), R.id.package_tv);
        assertTrue(installed.keySet().containsAll(Arrays.asList("com.example.chat", "com.example.plain")));
        assertFalse(installed.containsKey("com.android.sys"));
        View chat = installed.get("com.example.chat");
        assertEquals("Chat", text(chat.findViewById(R.id.appname)));
        assertEquals("1.2", text(chat.findViewById(R.id.version_tv)));
        assertEquals("17-12-2026 10:30", text(chat.findViewById(R.id.install_tv)));
        // The last modified text is the install time plus the 86400000 ms day set by install().
        assertEquals("18-12-2026 10:30", text(chat.findViewById(R.id.lastmodify)));
        assertNotNull(((ImageView) chat.findViewById(R.id.icon_iv)).getDrawable());

        ((TabLayout) apps.findViewById(R.id.appsTab)).getTabAt(1).select();
        AppFlow.idle();
        assertEquals("System Apps", text(title));
        assertEquals(Collections.singleton("com.android.sys"), rows(list(apps, 1), R.id.package_tv).keySet());
    }

    @Test
    public void appsTabsBanner_staysOneAcrossResumes() {
        StartActivity start = AppFlow.start();
        FastSave.getInstance().saveBoolean("00i", true);
        PermissionActivity area = openArea(start);
        area.findViewById(R.id.rel_installed_app).performClick();
        ActivityController<MainPermissionActivity> apps = AppFlow.shown(area, MainPermissionActivity.class);
        // A pause and resume must not add a second banner view, so the container keeps one child.
        apps.pause().resume();
        assertEquals(1, ((ViewGroup) apps.get().findViewById(R.id.ad_view)).getChildCount());
    }

    @Test
    public void appRow_showsPermissionGroups_andOpensSettingsDialog() {
        MainPermissionActivity apps = openApps();
        rows(list(apps, 0), R.id.package_tv).get("com.example.chat")
                .findViewById(R.id.app_row_main_layout).performClick();
        AppApkInfoActivity info = AppFlow.next(apps, AppApkInfoActivity.class);
        assertEquals("Chat", text(info.findViewById(R.id.appname_tv)));
        assertEquals("Version:1.2", text(info.findViewById(R.id.version_tv)));
        assertNotNull(((ImageView) info.findViewById(R.id.icon_iv)).getDrawable());
        Map<String, View> groups = rows(info.findViewById(R.id.permision_recycler_view), R.id.per_name_txt);
        // Groups appear in the order of the requested permissions, with read and write storage
        // merged into one Storage row and internet left out.
        assertEquals(Arrays.asList("Camera", "Storage", "Contacts"), new ArrayList<>(groups.keySet()));
        assertToggle(true, groups.get("Camera"));
        assertToggle(true, groups.get("Storage"));
        assertToggle(false, groups.get("Contacts"));

        // Tapping a row opens a confirmation dialog; No closes it and starts nothing.
        groups.get("Contacts").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(info).getNextStartedActivity());

        // The toggle opens the same dialog, and Yes opens the system details page for the app in
        // that row.
        groups.get("Camera").findViewById(R.id.permission_toggle).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.chat", settings.getDataString());
        info.findViewById(R.id.img_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void appInfo_recreatedWithoutSelection_closes() {
        // After the process died, the static selection is null when the screen is recreated.
        AppHelper.selected_package_info = null;
        // Built directly with no selection, the info screen finishes itself at once.
        assertTrue(Robolectric.buildActivity(AppApkInfoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void emptyLists_showNoText() {
        MainPermissionActivity apps = openApps();
        ((TabLayout) apps.findViewById(R.id.appsTab)).getTabAt(1).select();
        // No system package is installed in setUp, so the system tab's scan ends with the no-text
        // view shown and no adapter set.
        AppFlow.waitFor(() -> page(apps, 1).findViewById(R.id.notext).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) page(apps, 1).findViewById(R.id.apps_recyclerview)).getAdapter());

        // Plain requests nothing, so its info screen also shows the no-text view and no adapter.
        AppApkInfoActivity plain = showApp("com.example.plain");
        assertEquals(View.VISIBLE, plain.findViewById(R.id.notext).getVisibility());
        assertNull(((RecyclerView) plain.findViewById(R.id.permision_recycler_view)).getAdapter());
    }

    @Test
    public void storagePermissions_shareOneRow_grantedByAnyOrByTheAppsAllFilesAccess() {
        // Media requests three storage permissions and is granted only read media audio, and one
        // granted storage permission is enough to turn the row on.
        install("com.example.media", "Media", 10103, false, new String[]{
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO}, Manifest.permission.READ_MEDIA_AUDIO);
        // Files is granted neither request, but its all-files access op is allowed below, which
        // also turns the row on.
        install("com.example.files", "Files", 10104, false, new String[]{
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        // None has neither a grant nor the op, so its single Storage row must be off.
        install("com.example.none", "None", 10105, false, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, 10104, "com.example.files", AppOpsManager.MODE_ALLOWED);

        String[][] cases = {{"com.example.media", "on"}, {"com.example.files", "on"}, {"com.example.none", "off"}};
        for (String[] c : cases) {
            Map<String, View> groups = rows(showApp(c[0]).findViewById(R.id.permision_recycler_view), R.id.per_name_txt);
            assertEquals(c[0], Collections.singleton("Storage"), groups.keySet());
            assertToggle(c[1].equals("on"), groups.get("Storage"));
        }
    }

    @Test
    public void transformText_groupsPermissions() {
        for (String storage : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO}) {
            // Each storage permission, old and media-specific, maps to the single group Storage.
            assertEquals(storage, Collections.singletonList("Storage"), Permission.transformText(app, storage));
        }
        // The words PermissionActivity's risk count compares with.
        assertEquals("Contacts", Permission.transformText(app, Manifest.permission.WRITE_CONTACTS).get(0));
        assertEquals("SMS", Permission.transformText(app, Manifest.permission.RECEIVE_SMS).get(0));
        assertEquals("Telephone", Permission.transformText(app, Manifest.permission.READ_PHONE_STATE).get(0));
        assertEquals("Calendar", Permission.transformText(app, Manifest.permission.WRITE_CALENDAR).get(0));
        assertEquals("Location", Permission.transformText(app, Manifest.permission.ACCESS_FINE_LOCATION).get(0));
        assertEquals("Nearby Devices", Permission.transformText(app, Manifest.permission.BLUETOOTH_CONNECT).get(0));
        // Permissions with no group, unknown names and null all give an empty list, not an
        // exception.
        assertTrue(Permission.transformText(app, Manifest.permission.INTERNET).isEmpty());
        assertTrue(Permission.transformText(app, "com.example.permission.OWN").isEmpty());
        assertTrue(Permission.transformText(app, null).isEmpty());
    }

    private void install(String pkg, String label, int uid, boolean system, String[] requested, String... granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2";
        info.firstInstallTime = INSTALLED;
        info.lastUpdateTime = INSTALLED + 86400000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.requestedPermissions = requested;
        if (requested != null) {
            // The flags array has one entry per requested name; entries left 0 mean not granted.
            info.requestedPermissionsFlags = new int[requested.length];
            for (int i = 0; i < requested.length; i++) {
                // Grants are matched by name, so a granted name the package does not request has
                // no effect.
                if (Arrays.asList(granted).contains(requested[i])) {
                    info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
                }
            }
        }
        // Installing through the shadow makes the package visible to every package-manager query
        // the screens make.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void usageAccess(int mode) {
        // Usage access is set for this app's own uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static PermissionActivity openArea(StartActivity start) {
        start.findViewById(R.id.btn_permission).performClick();
        return AppFlow.next(start, PermissionActivity.class);
    }

    private static MainPermissionActivity openApps() {
        PermissionActivity area = openArea(AppFlow.start());
        area.findViewById(R.id.rel_installed_app).performClick();
        return AppFlow.next(area, MainPermissionActivity.class);
    }

    /** The tab's page, once its background scan has filled it. */
    private static View page(MainPermissionActivity apps, int tab) {
        // The pager's child at the tab index is taken as that tab's page.
        return apps.viewPager.getChildAt(tab);
    }

    private static RecyclerView list(MainPermissionActivity apps, int tab) {
        RecyclerView list = page(apps, tab).findViewById(R.id.apps_recyclerview);
        // The adapter is set only when the page's background scan finishes, so waiting for it
        // means the list is filled.
        AppFlow.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static AppApkInfoActivity showApp(String pkg) {
        // The selection is cleared first, so an uninstalled name leaves it null.
        AppHelper.selected_package_info = null;
        for (PackageInfo info : RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(pkg)) {
                AppHelper.selected_package_info = info;
            }
        }
        return Robolectric.buildActivity(AppApkInfoActivity.class).setup().get();
    }

    /** Rows by the text of one of their views, in list order, all laid out. */
    private static Map<String, View> rows(RecyclerView list, int textId) {
        // A RecyclerView creates row views only during layout, so the list is measured and laid
        // out tall enough to hold every row; rows sharing a text would leave only the last in the
        // map.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i).findViewById(textId)), list.getChildAt(i));
        }
        return rows;
    }

    private static void assertToggle(boolean on, View row) {
        View toggle = row.findViewById(R.id.permission_toggle);
        // The toggle's state is read from which drawable resource, on or off, its background came
        // from.
        assertEquals(on ? R.drawable.on : R.drawable.off,
                shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
