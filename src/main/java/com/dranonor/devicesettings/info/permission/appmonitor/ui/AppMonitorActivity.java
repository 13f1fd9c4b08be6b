/*
 * Shows which recently used apps hold camera, location, microphone and other permission groups,
 * once usage-stats access has been granted. On start, on each refresh, on a sort choice and on a
 * qualifying result, process launches an AsyncTask that runs getApps off the main thread. getApps
 * replays usage events into per-package sessions, adds mobile byte totals, drops filtered and
 * ignored packages, attaches each package's matched permissions and sorts the list. onPostExecute
 * then feeds the adapter and counts camera, location and microphone apps for the three labels and
 * bars, and the adapter turns each permission string into group labels. Without access, a switch
 * starts AppService instead, and loading waits until onNewIntent sees access granted.
 */
package com.dranonor.devicesettings.info.permission.appmonitor.ui;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dranonor.devicesettings.info.AppConstants;
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppApkInfoActivity;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.appmonitor.data.AppItem;
import com.dranonor.devicesettings.info.permission.appmonitor.data.IgnoreItem;
import com.dranonor.devicesettings.info.permission.appmonitor.db.DbHelper;
import com.dranonor.devicesettings.info.permission.appmonitor.db.DbIgnoreExecutor;
import com.dranonor.devicesettings.info.permission.appmonitor.service.AlarmService;
import com.dranonor.devicesettings.info.permission.appmonitor.service.AppService;
import com.dranonor.devicesettings.info.permission.appmonitor.util.AppUtil;
import com.dranonor.devicesettings.info.permission.appmonitor.util.PreferenceManager;
import com.dranonor.devicesettings.info.permission.appmonitor.util.SortEnum;
import com.dranonor.devicesettings.info.permission.classes.Permission;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("Convert2Lambda")
public class AppMonitorActivity extends AppCompatActivity
{

    AdRequest banner_adRequest;

    RelativeLayout rel_ad_layout;

    TextView mSwitchText, tvNoData, tvCamApps, tvMicApps, tvLocApps;

    /**
     * Counts of listed apps whose permission string matches camera, location or microphone;
     * onPostExecute resets them to zero for each new result before counting.
     */
    int camCounter = 0, locCounter = 0, micCounter = 0;

    ProgressBar progressBarCam, progressBarLoc, progressBarMic;

    Animation push_animation;

    /**
     * Scratch list refilled by getPermissionsByPackageName on every call; it is cleared first, so
     * it only ever holds the matches for the package currently being read.
     */
    ArrayList<String> permissionlist = new ArrayList<>();


    /**
     * Static so that the static getAllItems can read the ignore table; it is assigned in onCreate,
     * so getAllItems needs an instance to have been created first.
     */
    private static DbHelper mHelper;
    private Switch mSwitch;
    public RecyclerView mList;
    public PackageManager mPackageManager;
    public SwipeRefreshLayout mSwipe;
    public MyAdapter mAdapter;
    public AlertDialog mDialog;

    private int mDay;
    private ImageView mSort;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the framework
        // throws, so this call stays above the layout call.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Fade(Fade.OUT));
        }

        AppConstants.overridePendingTransitionEnter(this);

        setContentView(R.layout.activity_app_monitor);

        // FastSave is initialised here because AdMobConsent, which runs from onResume after
        // onCreate, reads its stored flags through getInstance.
        FastSave.init(getApplicationContext());

        push_animation = AnimationUtils.loadAnimation(this , R.anim.button_push);

        mPackageManager = getPackageManager();

        // Assigns the shared static helper that getAllItems later uses to query the ignore table
        // during each background load.
        mHelper = new DbHelper(this);


        mSort = findViewById(R.id.sort_group);
        mSort.setVisibility(View.GONE);
        mSwitch = findViewById(R.id.enable_switch);
        mSwitchText = findViewById(R.id.enable_text);
        tvNoData = findViewById(R.id.tvNoData);
        mAdapter = new MyAdapter();
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mList.getContext(), DividerItemDecoration.VERTICAL);

        mList.setAdapter(mAdapter);

        initLayout();
        initEvents();
        initSort();

        // Loading and the AlarmService start happen only when usage-stats access is already
        // granted; otherwise the switch shown by initLayout is the way in.
        if (hasPermission(getApplicationContext()))
        {
            process();
            startService(new Intent(this, AlarmService.class));
        }
    }


    private void initLayout()
    {
        tvCamApps = findViewById(R.id.tvCamApps);
        tvMicApps = findViewById(R.id.tvMicApps);
        tvLocApps = findViewById(R.id.tvLocApps);

        progressBarCam = findViewById(R.id.progressBarCam);
        progressBarMic = findViewById(R.id.progressBarMic);
        progressBarLoc = findViewById(R.id.progressBarLoc);

        mSwipe = findViewById(R.id.swipe_refresh);

        // With access, the enable switch is hidden and pull-to-refresh is allowed; without it, the
        // switch is shown unchecked and refresh is disabled so process is never reached by
        // swiping.
        if (hasPermission(this))
        {
            mSwitchText.setText(R.string.enable_apps_monitoring);
            mSwitch.setVisibility(View.GONE);
            mSort.setVisibility(View.GONE);

            mSwipe.setEnabled(true);
        }
        else
        {
            mSwitchText.setText(R.string.enable_apps_monitor);
            mSwitch.setVisibility(View.VISIBLE);
            mSort.setVisibility(View.GONE);

            mSwitch.setChecked(false);
            mSwipe.setEnabled(false);
        }

        findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(push_animation);

                startActivity(new Intent(AppMonitorActivity.this, PermissionUsageActivity.class));
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(push_animation);

                onBackPressed();
            }
        });


    }


    private void initSort()
    {
        // The sort listener is attached only when access exists; onNewIntent calls this method
        // again once access has been granted.
        if (hasPermission(getApplicationContext()))
        {
            mSort.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    triggerSort();
                }
            });
        }

    }

    public void triggerSort()
    {
        // Preselects the stored "sort_list" index; picking a row saves it and reloads, and getApps
        // maps 0 to usage time, 1 to last stop time, 2 to session count and any other index to
        // mobile bytes.
        mDialog = new AlertDialog.Builder(this).setTitle(R.string.sort).setSingleChoiceItems(R.array.sort, PreferenceManager.getInstance().getInt("sort_list"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int position)
            {
                // The choice is saved before process runs, because process reads "sort_list" back
                // to decide the order of the new list.
                PreferenceManager manager = new PreferenceManager(AppMonitorActivity.this);
                manager.putInt("sort_list", position);
                process();
                mDialog.dismiss();
            }
        }).create();
        mDialog.show();
    }

    private void initEvents()
    {
        // The switch listener is installed only without access; checking the switch asks
        // AppService to run its check action, and unchecking does nothing.
        if (!hasPermission(getApplicationContext()))
        {
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        Intent intent = new Intent(AppMonitorActivity.this, AppService.class);
                        intent.putExtra("service_action", "service_action_check");
                        startService(intent);
                    }
                }
            });
        }

        // Every pull-to-refresh reruns the full background load with the stored sort order.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                process();
            }
        });
    }


    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Reaching this with access granted switches the screen into its loaded state, installs
        // the sort listener and starts the first load.
        if (hasPermission(this))
        {
            mSwipe.setEnabled(true);
            mSort.setVisibility(View.GONE);
            mSwitch.setVisibility(View.GONE);

            initSort();
            process();
        }
    }


    public void process()
    {

        if (hasPermission(getApplicationContext()))
        {
            // The list is hidden while the task runs and shown again in onPostExecute; the second
            // execute argument, the range position given to SortEnum.getSortEnum, is always 0 from
            // here.
            mList.setVisibility(View.INVISIBLE);
            PreferenceManager preferenceManager = new PreferenceManager(this);
            int sortType = preferenceManager.getInt("sort_list");
            new MyAsyncTask().execute(sortType, 0);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        // onCreateContextMenu stored the adapter position as each menu item's order, so getOrder
        // recovers the row; a position at or past the end of the data gives null.
        AppItem itemInfo = this.mAdapter.getItemInfoByPosition(item.getOrder());

        switch (item.getItemId())
        {
            case R.id.ignore:
                // The package is inserted into the ignore table before reloading, so the
                // inIgnoreList check in getApps drops it from the new list.
                DbIgnoreExecutor.getInstance().insertItem(itemInfo);
                process();
                Toast.makeText(this, R.string.ignore_success, Toast.LENGTH_SHORT).show();
                handled = true;
                break;
            case R.id.more:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + itemInfo.mPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                handled = true;
                break;
            case R.id.open:
                startActivity(mPackageManager.getLaunchIntentForPackage(itemInfo.mPackageName));
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(">>>>>>>>", "result code " + requestCode + " " + resultCode);
        // Only positive result codes reload; RESULT_OK is -1 and RESULT_CANCELED is 0, so neither
        // of them triggers process here.
        if (resultCode > 0)
        {
            process();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismissing an open sort dialog here keeps it from outliving its activity window.
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
    }


    /**
     * Builds the list in two passes: first it turns usage events into per-package sessions, then
     * it filters and decorates the packages and sorts them by sortType. pos selects the time range
     * for both the usage events and the mobile data query.
     */
    public List<AppItem> getApps(Context applicationContext, int sortType, int pos)
    {
        ArrayList<AppItem> recentlyList = new ArrayList<>();
        ArrayList<AppItem> appList = new ArrayList<>();
        UsageStatsManager usm = (UsageStatsManager) applicationContext.getSystemService(Context.USAGE_STATS_SERVICE);

        if (usm != null)
        {
            Map<String, Long> appStartTimeCollection = new HashMap<>();
            Map<String, ClonedEvent> appEventCollection = new HashMap<>();

            // Index 0 is the range start and index 1 its end, both passed straight to queryEvents.
            long[] queryTime = AppUtil.getTimeRange(SortEnum.getSortEnum(pos));

            UsageEvents usageEvents = usm.queryEvents(queryTime[0], queryTime[1]);
            // One Event instance is refilled by getNextEvent on every pass, which is why stop
            // events are copied into ClonedEvent instead of being kept directly.
            UsageEvents.Event currentEvent = new UsageEvents.Event();
            String previousApp = "";
            while (usageEvents.hasNextEvent())
            {
                usageEvents.getNextEvent(currentEvent);
                int eventType = currentEvent.getEventType();
                long eventTime = currentEvent.getTimeStamp();
                String packageName = currentEvent.getPackageName();
                AppItem appItemRecently;

                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND)
                {
                    // The first foreground event of a package creates its single AppItem; later
                    // foregrounds of the same package reuse it, so each package appears once.
                    if (containItem(recentlyList, packageName) == null)
                    {
                        appItemRecently = new AppItem();
                        appItemRecently.mPackageName = packageName;
                        appItemRecently.permissions = getPermissionsByPackageName(applicationContext,packageName);
                        recentlyList.add(appItemRecently);
                    }

                    // Only the first start is kept until the session is closed, so repeated
                    // foregrounds before a close extend one session.
                    if (!appStartTimeCollection.containsKey(packageName))
                    {
                        appStartTimeCollection.put(packageName, eventTime);
                    }
                }
                // A stop is recorded only for a package with an open start; a later stop replaces
                // the earlier one, so the latest stop time is the one used.
                if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND)
                {
                    if (appStartTimeCollection.size() > 0)
                    {
                        if (appStartTimeCollection.containsKey(packageName))
                        {
                            // start and stop found for the same package
                            appEventCollection.put(packageName, new ClonedEvent(currentEvent));
                        }
                    }
                }

                // The first event seeds previousApp, so the comparison below does nothing until
                // the package changes.
                if (TextUtils.isEmpty(previousApp))
                {
                    previousApp = packageName;
                }
                // A session is closed only when an event from another package arrives. For
                // example, A foreground at 1000, A background at 9000, then B foreground at 9100:
                // at B, A has a start and a stop, so A gets mEventTime 9000, usage 8000 and one
                // more count.
                if (!previousApp.equals(packageName))
                {
                    if (appStartTimeCollection.containsKey(previousApp) && appEventCollection.containsKey(previousApp))
                    {
                        // add the start time and usage time
                        ClonedEvent e = appEventCollection.get(previousApp);
                        AppItem appItemRecentlyInside = containItem(recentlyList, previousApp);
                        if (appItemRecentlyInside != null)
                        {
                            appItemRecentlyInside.mEventTime = e.timeStamp;
                            // Usage is stop minus start and is clamped to 0 if the stop is not
                            // later than the start.
                            long usageTime = e.timeStamp - appStartTimeCollection.get(previousApp);
                            if (usageTime <= 0)
                            {
                                usageTime = 0;
                            }
                            appItemRecentlyInside.mUsageTime += usageTime;
                            // Only sessions longer than 5000 ms add to mCount, so brief switches
                            // raise usage time but not the count.
                            if (usageTime > 5000)
                            {
                                ++appItemRecentlyInside.mCount;
                            }
                        }
                        // Both maps drop the package after closing, so its next foreground starts
                        // a fresh session.
                        appStartTimeCollection.remove(previousApp);
                        appEventCollection.remove(previousApp);
                    }
                    previousApp = packageName;
                }
            }
        }

        // With no foreground events in range the list is empty and an empty list is returned
        // without reading preferences, network stats or the ignore table.
        if (recentlyList.size() > 0)
        {
            boolean hasMobile = false;

            Map<String, Long> appDataUsageItems = new HashMap<>();

            // NetworkStatsManager needs API 23; on older releases hasMobile stays false and every
            // mMobile keeps its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) applicationContext.getSystemService(Context.NETWORK_STATS_SERVICE);
                appDataUsageItems = getMobileData(applicationContext, telephonyManager, networkStatsManager, pos);
                hasMobile = true;
            }

            PreferenceManager preferenceManager = new PreferenceManager(AppMonitorActivity.this);
            boolean hideSystemApps = preferenceManager.getBoolean("hide_system_apps");
            boolean hideUninstalled = preferenceManager.getBoolean("hide_uninstall_apps");
            // The ignore table is read once per load instead of once per package.
            List<IgnoreItem> ignoreList = getAllItems();

            PackageManager packageManager = applicationContext.getPackageManager();
            for (AppItem s : recentlyList)
            {
                // The filters run in order, and a package failing any one of them is left out of
                // the result entirely.
                if (!AppUtil.openable(packageManager, s.mPackageName))
                {
                    continue;
                }
                if (hideSystemApps && AppUtil.isSystemApp(packageManager, s.mPackageName))
                {
                    continue;
                }
                if (hideUninstalled && !AppUtil.isInstalled(packageManager, s.mPackageName))
                {
                    continue;
                }
                if (inIgnoreList(ignoreList, s.mPackageName))
                {
                    continue;
                }

                if (hasMobile)
                {
                    // The key uses the same "u"+uid form that getMobileData builds, so a package
                    // with no mobile bucket keeps its default mMobile.
                    String keyUID = "u" + AppUtil.getAppUid(packageManager, s.mPackageName);
                    if (appDataUsageItems.size() > 0)
                    {
                        if (appDataUsageItems.containsKey(keyUID))
                        {
                            s.mMobile = appDataUsageItems.get(keyUID);
                        }
                    }
                }

                s.mName = AppUtil.parsePackageName(packageManager, s.mPackageName);
                // The permission string is read again here for each kept package, and
                // onPostExecute and the adapter search it by substring.
                s.permissions = getPermissionsByPackageName(applicationContext,s.mPackageName);

                appList.add(s);
            }

            // All four orders are descending, so the largest usage time, latest stop time, highest
            // count or most mobile bytes comes first.
            if (sortType == 0)
            {
                Collections.sort(appList, new Comparator<AppItem>()
                {
                    @Override
                    public int compare(AppItem o1, AppItem o2)
                    {
                        return Long.compare(o2.mUsageTime, o1.mUsageTime);
                    }
                });
            }
            else if (sortType == 1)
            {
                Collections.sort(appList, new Comparator<AppItem>()
                {
                    @Override
                    public int compare(AppItem o1, AppItem o2)
                    {
                        return Long.compare(o2.mEventTime, o1.mEventTime);
                    }
                });
            }
            else if (sortType == 2)
            {
                Collections.sort(appList, new Comparator<AppItem>()
                {
                    @Override
                    public int compare(AppItem o1, AppItem o2)
                    {
                        return o2.mCount - o1.mCount;
                    }
                });
            }
            else
            {
                Collections.sort(appList, new Comparator<AppItem>()
                {
                    @Override
                    public int compare(AppItem o1, AppItem o2)
                    {
                        return Long.compare(o2.mMobile, o1.mMobile);
                    }
                });

            }
        }
        return appList;
    }

    /**
     * Reads every ignored package, newest first; the cursor is closed in the finally block even if
     * the query or a read throws.
     */
    public static List<IgnoreItem> getAllItems()
    {
        List<IgnoreItem> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = mHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ignore", new String[]{"_id", "package_name", "created_time"}, null, null, null, null, "created_time DESC");
            while (cursor.moveToNext())
            {
                list.add(cursorToItem(cursor));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Columns are looked up by name, so the query's column order does not matter here; _id is
     * requested but never read.
     */
    private static IgnoreItem cursorToItem(Cursor cursor)
    {
        IgnoreItem info = new IgnoreItem();
        info.mPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
        info.mCreated = cursor.getLong(cursor.getColumnIndex("created_time"));
        return info;
    }


    /**
     * Linear scan by exact package name; an empty ignore list never matches.
     */
    private boolean inIgnoreList(List<IgnoreItem> list, String packageName)
    {
        for (IgnoreItem ignoreItem : list)
        {
            if (ignoreItem.mPackageName.equals(packageName))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns the AppItem already built for the package, or null so the caller knows to create
     * one.
     */
    private AppItem containItem(List<AppItem> listAppItems, String packageName)
    {
        for (AppItem appItem : listAppItems)
        {
            if (appItem.mPackageName.equals(packageName))
            {
                return appItem;
            }
        }

        return null;
    }

    /**
     * Returns the requested permissions that Permission.transformText maps to at least one group
     * name, joined into one string. A package that cannot be read gives an empty string, because
     * the caught exception leaves the list empty.
     */
    public String getPermissionsByPackageName(@NonNull Context context, @NonNull String targetPackageName)
    {
        permissionlist.clear();

        try
        {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled; a package with no
            // requested permissions leaves it null, and the loop's exception is then caught below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    targetPackageName, PackageManager.GET_PERMISSIONS);

            for (String permission : packageInfo.requestedPermissions)
            {
                Log.e("TAG", " size *** " + packageInfo.requestedPermissions.length);
                List<String> permission_grop_name = Permission.transformText(context, permission);

                Log.e("TAG", (targetPackageName + " >>> " + permission));

                if (permission_grop_name.size() != 0)
                {
                    permissionlist.add(permission);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each entry is followed by ", ", so CAMERA and RECORD_AUDIO give
        // "android.permission.CAMERA, android.permission.RECORD_AUDIO, " with a trailing
        // separator.
        StringBuilder permission_all = new StringBuilder();
        try
        {
            for (String s : permissionlist)
            {
                if (s != null)
                {
                    if (s.getClass().isArray())
                    {
                        permission_all.append(Arrays.toString(new String[]{s}));
                        permission_all.append(", ");
                    }
                    else
                    {
                        permission_all.append(s);
                        permission_all.append(", ");
                    }

                }


            }
        }
        catch (Exception e)
        {

        }
        return permission_all.toString();
    }


    /**
     * Sums sent and received mobile bytes per uid over the same time range as getApps, keyed
     * "u"+uid. Without READ_PHONE_STATE it returns an empty map and no query is made.
     */
    private Map<String, Long> getMobileData(Context applicationContext, TelephonyManager telephonyManager, NetworkStatsManager networkStatsManager, int pos)
    {
        Map<String, Long> appDataUsageItems = new HashMap<>();
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            long times[] = AppUtil.getTimeRange(SortEnum.getSortEnum(pos));
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    NetworkStats.Bucket bucket;

                    // TYPE_MOBILE with a null subscriber id asks for mobile traffic summarised per
                    // bucket over the range.
                    NetworkStats networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, null, times[0], times[1]);
                    if (networkStats != null)
                    {
                        while (networkStats.hasNextBucket())
                        {
                            bucket = new NetworkStats.Bucket();
                            networkStats.getNextBucket(bucket);
                            String keyUID = "u" + bucket.getUid();

                            Log.d("******", keyUID + " " + bucket.getTxBytes());

                            // Several buckets can share a uid, so they are added together: buckets
                            // of 100+200 and 50+50 bytes for uid 10123 store 400 under "u10123".
                            if (appDataUsageItems.containsKey(keyUID))
                            {
                                long value = appDataUsageItems.get(keyUID);
                                value += bucket.getTxBytes() + bucket.getRxBytes();
                                appDataUsageItems.put(keyUID, value);
                            }
                            else
                            {
                                appDataUsageItems.put(keyUID, bucket.getTxBytes() + bucket.getRxBytes());
                            }
                        }
                        // The stats object is closed after all of its buckets have been read.
                        networkStats.close();
                    }
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                Log.e(">>>>>", e.getMessage());
            }
        }
        return appDataUsageItems;
    }


    /**
     * Runs getApps on a worker thread and applies the result on the main thread; params[0] is the
     * sort type and params[1] the range position.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // The refresh spinner is shown before loading starts and is stopped in onPostExecute.
            mSwipe.setRefreshing(true);
        }

        @Override
        public List<AppItem> doInBackground(Integer... params)
        {
            return getApps(getApplicationContext(), params[0], params[1]);
        }

        @Override
        public void onPostExecute(List<AppItem> result)
        {
            mList.setVisibility(View.VISIBLE);
            camCounter = 0;
            locCounter = 0;
            micCounter = 0;

            for (AppItem appItem : result)
            {
                // Only items with positive usage time are counted and get mCanOpen set; items
                // without a closed session stay listed but are not counted.
                if (appItem.mUsageTime > 0)
                {
                    appItem.mCanOpen = mPackageManager.getLaunchIntentForPackage(appItem.mPackageName) != null;
                    // contains is a substring test on the joined permission string, so a name that
                    // is part of a longer requested name also matches.
                    if (appItem.permissions.contains(Manifest.permission.CAMERA)) {
                        camCounter = camCounter + 1;
                    }
                    if (appItem.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            appItem.permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        locCounter = locCounter + 1;
                    }
                    if (appItem.permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                        micCounter = micCounter + 1;
                    }
                }
            }
            mSwitchText.setText("Permission Dashboard");
            mSwipe.setRefreshing(false);


            // The empty-state text is shown whenever filtering or a lack of events leaves no
            // items.
            if (result.size() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }

            mAdapter.updateData(result);

            tvCamApps.setText(String.format("%d Apps", camCounter));
            tvLocApps.setText(String.format("%d Apps", locCounter));
            tvMicApps.setText(String.format("%d Apps", micCounter));

            // Each bar's maximum is the whole list size, so 3 camera apps out of 10 listed fill 3
            // of 10 steps; an empty list sets every maximum and progress to 0.
            progressBarCam.setMax(result.size());
            progressBarCam.setProgress(camCounter);
            progressBarLoc.setMax(result.size());
            progressBarLoc.setProgress(locCounter);
            progressBarMic.setMax(result.size());
            progressBarMic.setProgress(micCounter);

        }
    }

    /**
     * Binds AppItem rows, turning each permission string into readable group labels and wiring row
     * clicks and the long-press menu.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>
    {
        private List<AppItem> mData = new ArrayList<>();

        public void updateData(List<AppItem> data)
        {
            // The list reference is replaced, not copied, and the whole list is redrawn.
            mData = data;
            notifyDataSetChanged();
        }

        public AppItem getItemInfoByPosition(int position)
        {
            // Guards positions at or past the end by returning null instead of throwing.
            if (mData.size() > position)
            {
                return mData.get(position);
            }
            else
            {
                return null;
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position)
        {
            AppItem appItem = getItemInfoByPosition(position);
            holder.mName.setText(appItem.mName);

            // mEventTime is the stop time of the last closed session; an item with no closed
            // session keeps 0 and is shown as the epoch.
            holder.mTime.setText(String.format(Locale.getDefault(), "%s",
                    new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(appItem.mEventTime))));

            // One label list belongs to the adapter and is cleared at the start of each bind, so
            // labels from a previous row never carry over.
            permission_grop_name.clear();
            if (appItem.permissions.contains(Manifest.permission.READ_CALENDAR) ||
                    appItem.permissions.contains(Manifest.permission.WRITE_CALENDAR)) {
                permission_grop_name.add(getString(R.string.permission_name_calendar));
            }
            if (appItem.permissions.contains(Manifest.permission.CAMERA)) {
                permission_grop_name.add(getString(R.string.permission_name_camera));
            }
            if (appItem.permissions.contains(Manifest.permission.READ_CONTACTS) ||
                    appItem.permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                permission_grop_name.add(getString(R.string.permission_name_contacts));
            }
            if (appItem.permissions.contains(Manifest.permission.GET_ACCOUNTS)) {
                permission_grop_name.add(getString(R.string.permission_name_accounts));
            }
            if (appItem.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    appItem.permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permission_grop_name.add(getString(R.string.permission_name_location));
            }
            if (appItem.permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                permission_grop_name.add(getString(R.string.permission_name_microphone));
            }
            // Any of these phone and call permissions produces a single phone label, so a package
            // with several adds it only once.
            if (appItem.permissions.contains(Manifest.permission.READ_PHONE_STATE) ||
                    appItem.permissions.contains(Manifest.permission.CALL_PHONE) ||
                    appItem.permissions.contains(Manifest.permission.READ_CALL_LOG) ||
                    appItem.permissions.contains(Manifest.permission.WRITE_CALL_LOG) ||
                    appItem.permissions.contains(Manifest.permission.ADD_VOICEMAIL) ||
                    appItem.permissions.contains("android.permission.ADD_VOICEMAIL") ||
                    appItem.permissions.contains(Manifest.permission.USE_SIP) ||
                    appItem.permissions.contains(Manifest.permission.PROCESS_OUTGOING_CALLS) ||
                    appItem.permissions.contains(Manifest.permission.READ_PHONE_NUMBERS) ||
                    appItem.permissions.contains(Manifest.permission.ANSWER_PHONE_CALLS)) {
                permission_grop_name.add(getString(R.string.permission_name_phone));
            }
            if (appItem.permissions.contains(Manifest.permission.BODY_SENSORS)) {
                permission_grop_name.add(getString(R.string.permission_name_sensors));
            }
            if (appItem.permissions.contains(Manifest.permission.RECEIVE_MMS) ||
                    appItem.permissions.contains(Manifest.permission.RECEIVE_WAP_PUSH) ||
                    appItem.permissions.contains(Manifest.permission.READ_SMS) ||
                    appItem.permissions.contains(Manifest.permission.RECEIVE_SMS) ||
                    appItem.permissions.contains(Manifest.permission.SEND_SMS)) {
                permission_grop_name.add(getString(R.string.permission_name_sms));
            }
            if (appItem.permissions.contains(Manifest.permission.READ_MEDIA_AUDIO) ||
                    appItem.permissions.contains(Manifest.permission.READ_MEDIA_VIDEO) ||
                    appItem.permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) ||
                    appItem.permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    appItem.permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permission_grop_name.add(getString(R.string.permission_name_storage));
            }
            if (appItem.permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                permission_grop_name.add(getString(R.string.permission_notification));
            }
            if (appItem.permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                permission_grop_name.add(getString(R.string.permission_bluetooth));
            }

            // Unlike getPermissionsByPackageName, separators go only between labels: camera and
            // location give the two labels joined by one ", ".
            StringBuilder permission_all = new StringBuilder();
            try {
                for (int i = 0; i < permission_grop_name.size(); i++) {
                    if (permission_grop_name.get(i) != null) {
                        if (permission_grop_name.get(i).getClass().isArray()) {
                            permission_all.append(Arrays.toString(new String[]{permission_grop_name.get(i)}));
                        } else {
                            permission_all.append(permission_grop_name.get(i));
                        }

                        if (i != permission_grop_name.size() - 1) {
                            permission_all.append(", ");
                        }
                    }
                }
            } catch (Exception e) {
            }

            holder.mDataUsage.setText(permission_all.toString());
            // Glide loads the package icon into the row, caching with every disk strategy and
            // cross-fading in.
            Glide.with(AppMonitorActivity.this).load(AppUtil.getPackageIcon(AppMonitorActivity.this, appItem.mPackageName)).diskCacheStrategy(DiskCacheStrategy.ALL).transition(new DrawableTransitionOptions().crossFade()).into(holder.mIcon);


            // The click listener is rebound on every bind, so a recycled holder always opens the
            // item it currently shows.
            holder.setOnClickListener(appItem);
        }



        @Override
        public int getItemCount()
        {
            return mData.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener
        {
            public ImageView mIcon;
            public TextView mName;
            private TextView mUsage;
            public TextView mTime;
            public TextView mDataUsage;

            MyViewHolder(View view)
            {
                super(view);
                mName = view.findViewById(R.id.app_name);
                mUsage = view.findViewById(R.id.app_usage);
                mTime = view.findViewById(R.id.app_time);
                mDataUsage = view.findViewById(R.id.app_data_usage);
                mIcon = view.findViewById(R.id.app_image);
                // The holder itself builds the long-press menu, so the menu always reads the row's
                // current adapter position.
                view.setOnCreateContextMenuListener(this);
            }

            public void setOnClickListener(AppItem appItem)
            {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The package info is stored in the shared static field before
                            // AppApkInfoActivity starts; if the package cannot be read, the
                            // exception is swallowed and nothing opens.
                            AppHelper.selected_package_info = AppMonitorActivity.this.getPackageManager()
                                    .getPackageInfo(appItem.mPackageName, PackageManager.GET_PERMISSIONS);
                            startActivity(new Intent(AppMonitorActivity.this, AppApkInfoActivity.class));


                        } catch (Exception e) {

                        }


                    }
                });


            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The adapter position is passed as each item's order, which onContextItemSelected
                // reads back through getOrder.
                int position = getAdapterPosition();
                AppItem info = MyAdapter.this.getItemInfoByPosition(position);
                menu.setHeaderTitle(info.mName);
                menu.add(Menu.NONE, R.id.open, position, getResources().getString(R.string.open));
                // The app info entry is added only when onPostExecute found a launch intent for
                // the package.
                if (info.mCanOpen)
                {
                    menu.add(Menu.NONE, R.id.more, position, getResources().getString(R.string.app_info));
                }
                menu.add(Menu.NONE, R.id.ignore, position, getResources().getString(R.string.ignore));
            }
        }

        /**
         * Shared by every bind; it is cleared first in onBindViewHolder.
         */
        List<String> permission_grop_name = new ArrayList<>();


    }


    /**
     * Copies the four fields of a usage event, because the Event object itself is overwritten by
     * the next getNextEvent call.
     */
    class ClonedEvent
    {
        String packageName;
        String eventClass;
        long timeStamp;
        int eventType;

        ClonedEvent(UsageEvents.Event event)
        {
            packageName = event.getPackageName();
            eventClass = event.getClassName();
            timeStamp = event.getTimeStamp();
            eventType = event.getEventType();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, BackScreen finishes the activity and applies the exit
        // transition.
        BackScreen();
    }

    public void BackScreen() {
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }


    public static boolean hasPermission(Context context)
    {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null)
        {
            // checkOpNoThrow returns the mode instead of throwing; any mode other than
            // MODE_ALLOWED, including the default mode, counts as no access.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Coming back without access resets the switch, so the user can check it again to retry.
        if (!hasPermission(getApplicationContext())) {
            mSwitch.setChecked(false);
        }

        AdMobConsent();
    }


    private void AdMobConsent() {
        // When the stored "01q" flag is false and the device is online, the stored "00i" flag then
        // decides; in every other case the ad container is hidden.
        if (!FastSave.getInstance().getBoolean("01q",false)) {
            if (DranoNor_Class.isOnline(this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }


    private void AdsProcess() {
        // A banner is requested only when the "00i" flag is true; otherwise the container is
        // hidden.
        if (FastSave.getInstance().getBoolean("00i",false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }


    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * A new AdView replaces the container's banner on each call.
     */
    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();

        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);
        rel_ad_layout.removeAllViews();

        AdView adView = new AdView(this);
        // The banner size is worked out from the current screen width each time, so it follows the
        // orientation at the time of loading.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // screenWidthDp is the current configuration's width in dp, the unit the anchored adaptive
        // size expects.
        int adWidth = getResources().getConfiguration().screenWidthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
