/*
 * Shows the installed apps that request one permission group, ranked by recent foreground use. The
 * group comes from the launching intent's "TYPE" extra and is matched as a substring of each app's
 * requested-permission string. onCreate and the refresh, menu and result hooks call process, which
 * runs MyAsyncTask; its background step calls getApps2 to replay usage events, add mobile data,
 * filter and sort, and onPostExecute hands the list to MyAdapter. Context menu items carry their
 * row's adapter position as the menu order, which onContextItemSelected reads back. A banner ad is
 * loaded or hidden on each resume from two stored flags.
 */
package com.dranonor.devicesettings.info.permission.appmonitor.ui;

import android.Manifest;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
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
import com.dranonor.devicesettings.info.DranoNor_Class;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppApkInfoActivity;
import com.dranonor.devicesettings.info.AppConstants;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.appmonitor.data.AppItem;
import com.dranonor.devicesettings.info.permission.appmonitor.data.DataManager;
import com.dranonor.devicesettings.info.permission.appmonitor.data.IgnoreItem;
import com.dranonor.devicesettings.info.permission.appmonitor.db.DbIgnoreExecutor;
import com.dranonor.devicesettings.info.permission.appmonitor.service.AlarmService;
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

/**
 * Usage events need API 21, which this annotation requires of every caller.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PermissionWiseActivity extends AppCompatActivity {

    /**
     * Enabled only when usage access is granted; pulling it down reloads through process.
     */
    public SwipeRefreshLayout mSwipe;
    public RecyclerView mList;
    public PackageManager mPackageManager;
    /**
     * Kept so onDestroy can dismiss the sort dialog and so the choice listener can close it.
     */
    public AlertDialog mDialog;
    public MyAdapter mAdapter;


    TextView tvNoData;
    ImageView ivIcon;
    TextView tvName;
    TextView tvUsage;

    /**
     * Scratch list reused by getPermissionsByPackageName, which clears and refills it on each call
     * before joining it into a string.
     */
    ArrayList<String> permissionlist= new ArrayList<>();
    /**
     * Press animation played on the back button before leaving.
     */
    Animation push_animation;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Fade(Fade.OUT));
        }

        AppConstants.overridePendingTransitionEnter(PermissionWiseActivity.this);
        setContentView(R.layout.activity_permissionwise);

        FastSave.init(getApplicationContext());
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        mPackageManager = getPackageManager();

        mAdapter = new MyAdapter();
        tvNoData=findViewById(R.id.tvNoData);
        ivIcon=findViewById(R.id.ivIcon);
        tvName=findViewById(R.id.tvName);
        tvUsage=findViewById(R.id.tvUsage);
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        // The decoration is created but never attached to the list
        new DividerItemDecoration(mList.getContext(), DividerItemDecoration.VERTICAL);
        mList.setAdapter(mAdapter);

        initLayout();
        initEvents();

        // Without usage access nothing is loaded and the alarm service is not started; onNewIntent
        // and onActivityResult can load later.
        if (AppMonitorActivity.hasPermission(getApplicationContext())) {
            process();
            startService(new Intent(PermissionWiseActivity.this, AlarmService.class));
        }



        // Picks the header icon and title from "TYPE"; the same string later filters apps. The
        // intent must carry this extra, since equals is called on it directly. Some cases use a
        // full permission name, others a bare word such as "CALENDAR" that is matched as a
        // fragment of names like READ_CALENDAR.
        if (getIntent().getStringExtra("TYPE").equals("CALENDAR")) {
            ivIcon.setImageResource(R.drawable.calendar);
            tvName.setText("Calender");
        }else if (getIntent().getStringExtra("TYPE").equals(Manifest.permission.CAMERA)) {
            ivIcon.setImageResource(R.drawable.camera);
            tvName.setText("Camera");
        }else if (getIntent().getStringExtra("TYPE").equals("CONTACTS")) {
            ivIcon.setImageResource(R.drawable.contact);
            tvName.setText("Contacts");
        }else if(getIntent().getStringExtra("TYPE").equals(Manifest.permission.GET_ACCOUNTS)){
            ivIcon.setImageResource(R.drawable.contact);
            tvName.setText("Account");
        }
        else if (getIntent().getStringExtra("TYPE").equals("LOCATION")) {
            ivIcon.setImageResource(R.drawable.location);
            tvName.setText("Location");
        }else if (getIntent().getStringExtra("TYPE").equals(Manifest.permission.RECORD_AUDIO)) {
            ivIcon.setImageResource(R.drawable.microphone);
            tvName.setText("Microphone");
        }else if(getIntent().getStringExtra("TYPE").equals("PHONE")){
            ivIcon.setImageResource(R.drawable.telephone);
            tvName.setText("Telephone");
        }
        else if (getIntent().getStringExtra("TYPE").equals(Manifest.permission.BODY_SENSORS)) {
            ivIcon.setImageResource(R.drawable.body_sensor);
            tvName.setText("Body Sensors");
        }else if(getIntent().getStringExtra("TYPE").equals("SMS")){
            ivIcon.setImageResource(R.drawable.sms);
            tvName.setText("SMS");
        }
        else if (getIntent().getStringExtra("TYPE").equals("STORAGE")) {
            ivIcon.setImageResource(R.drawable.storage);
            tvName.setText("Storage");
        }
        else if (getIntent().getStringExtra("TYPE").equals(Manifest.permission.BLUETOOTH_CONNECT)) {
            ivIcon.setImageResource(R.drawable.icn_bluetooth);
            tvName.setText("Nearby Devices");
        }

        else if (getIntent().getStringExtra("TYPE").equals(Manifest.permission.POST_NOTIFICATIONS)) {
            ivIcon.setImageResource(R.drawable.icn_notification);
            tvName.setText("Notification");
        }
    }

    /**
     * Looks up the swipe view that initEvents later needs, so it must run first, and wires the
     * back button.
     */
    private void initLayout() {
        mSwipe = findViewById(R.id.swipe_refresh);

        boolean isEnabled = AppMonitorActivity.hasPermission(getApplicationContext());
        mSwipe.setEnabled(isEnabled);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    /**
     * Offers the sort choices with the stored "sort_list" index checked, saves the pick under that
     * key, reloads, then closes the dialog.
     */
    private void triggerSort() {
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sort)
                .setSingleChoiceItems(R.array.sort, PreferenceManager.getInstance().getInt("sort_list"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getInstance().putInt("sort_list", which);
                        process();
                        mDialog.dismiss();
                    }
                }).create();

        mDialog.show();
    }


    /**
     * A pull-to-refresh gesture runs the full reload.
     */
    private void initEvents() {
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                process();
            }
        });
    }


    /**
     * Entry point when the activity is reused; if permission has now been granted it unlocks
     * refresh and loads the list.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (DataManager.getInstance().hasPermission(this)) {
            mSwipe.setEnabled(true);
            process();
        }
    }

    /**
     * The list stays hidden until MyAsyncTask's onPostExecute shows it again, so half-updated rows
     * are not shown.
     */
    public void process() {
        boolean isEnabled = AppMonitorActivity.hasPermission(getApplicationContext());

        if (isEnabled) {
            mList.setVisibility(View.INVISIBLE);
            // Arguments are sort 1 and period 0: rows are ordered by last event time, newest
            // first, and period 0 is passed to SortEnum to pick the time range.
            new MyAsyncTask().execute(1, 0);
        }
    }


    /**
     * Handles the row menu as the dashboard does: the item's order is its adapter position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns null when the order lies past the end of the data, for example after a reload
        // shrank the list.
        AppItem itemInfo = mAdapter.getItemInfoByPosition(item.getOrder());
        switch (item.getItemId()) {
            case R.id.ignore:
                // The stored entry makes inIgnoreList drop the app, so the reload that follows
                // removes its row.
                DbIgnoreExecutor.getInstance().insertItem(itemInfo);
                process();
                Toast.makeText(this, R.string.ignore_success, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.more:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + itemInfo.mPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            case R.id.open:
                // Uses the package's launcher intent to open the app.
                startActivity(mPackageManager.getLaunchIntentForPackage(itemInfo.mPackageName));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Reloads only for positive result codes; RESULT_OK is -1 and RESULT_CANCELED is 0, so neither
     * of them triggers a reload here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode > 0) {
            process();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog here keeps a shown dialog from outliving its window.
        if (mDialog != null) mDialog.dismiss();
    }

    /**
     * Builds the list in two passes. The first replays usage events to add up foreground time per
     * package. The second drops filtered apps, fills in names and mobile bytes, re-checks the
     * permission match and sorts. It is called off the main thread from MyAsyncTask. It returns an
     * empty list when the usage service is missing or no matching app came to the foreground.
     */
    public List<AppItem> getApps2(Context context, int sort, int period, String type) {
        List<AppItem> input = new ArrayList<>();
        List<AppItem> output = new ArrayList<>();

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        if (usageStatsManager != null) {
            String lastPackage = "";
            Map<String, Long> startTime = new HashMap<>();
            Map<String, ClonedEvent> cloneLastBackground = new HashMap<>();

            // times[0] and times[1] are the start and end of the query window for the chosen
            // period.
            long[] times = AppUtil.getTimeRange(SortEnum.getSortEnum(period));
            UsageEvents stats = usageStatsManager.queryEvents(times[0], times[1]);
            // One Event object is refilled on every getNextEvent call, which is why background
            // events are copied into ClonedEvent before being stored.
            UsageEvents.Event event = new UsageEvents.Event();

            while (stats.hasNextEvent()) {
                stats.getNextEvent(event);

                int eventType = event.getEventType();
                long timeStamp = event.getTimeStamp();
                String packageName = event.getPackageName();

                // An app is added only at its first foreground event and only if its permission
                // string contains type. Its start time is kept from the first foreground event
                // until its time is credited, so repeated foreground events do not move it.
                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    if (containItem(input, packageName) == null) {
                        AppItem item = new AppItem();
                        item.mPackageName = packageName;
                        item.permissions = getPermissionsByPackageName(context, packageName);
                        Log.e("TAG", "getApps2: "+item.permissions );
                        Log.e("TAG", "getApps2: $$$ "+item.mPackageName);
                        Log.e("TAG", "getApps2: %%% "+type);
                        // A substring test: type "CONTACTS" matches an app whose string holds
                        // "android.permission.READ_CONTACTS, ".
                        if (item.permissions.contains(type)) {
                            Log.e("TAG", "getApps2: name "+item.mPackageName);
                            Log.e("TAG", "getApps2: type "+type);
                            input.add(item);
                        }
                    }

                    if (!startTime.containsKey(packageName)) {
                        startTime.put(packageName, timeStamp);
                    }
                }

                // Each later background event overwrites the stored one, so the latest background
                // time since the start is kept.
                if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    if (startTime.size() > 0 && startTime.containsKey(packageName)) {
                        cloneLastBackground.put(packageName, new ClonedEvent(event));
                    }
                }

                if (TextUtils.isEmpty(lastPackage)) {
                    lastPackage = packageName;
                }

                // When the event stream switches to another package, add the previous package's foreground time
                if (!lastPackage.equals(packageName)) {
                    // A package is credited only when it has both a start and a background event.
                    // Example: A to foreground at 1000 ms, A to background at 9000 ms, then an
                    // event for B gives A 8000 ms of use and one more launch count. Time is added
                    // only at such a switch, so a session is counted once an event from another
                    // package follows it.
                    if (startTime.containsKey(lastPackage) && cloneLastBackground.containsKey(lastPackage)) {
                        ClonedEvent cloneEvent = cloneLastBackground.get(lastPackage);
                        AppItem item = containItem(input, lastPackage);
                        if (item != null) {
                            item.mEventTime = cloneEvent.timeStamp;
                            // A negative span, where the background event came before the start
                            // time, is clamped to zero rather than lowering the total.
                            long usageTime = cloneEvent.timeStamp - startTime.get(lastPackage);

                            if (usageTime <= 0) {
                                usageTime = 0;
                            }

                            item.mUsageTime += usageTime;

                            // Only sessions over 5000 ms count as a launch, so a 3000 ms session
                            // adds time but not count.
                            if (usageTime > 5000) {
                                item.mCount += 1;
                            }
                        }

                        // Both maps are cleared even when the package was filtered out of input,
                        // so its next session starts fresh.
                        startTime.remove(lastPackage);
                        cloneLastBackground.remove(lastPackage);
                    }

                    lastPackage = packageName;
                }
            }
        }

        if (input.size() > 0) {
            Map<String, Long> mobileData = new HashMap<>();
            boolean hasMobile = false;

            // Mobile bytes per app come from network stats, which need API 23; below that mMobile
            // keeps its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                android.app.usage.NetworkStatsManager statsManager = (android.app.usage.NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);

                mobileData = getMobileData(context, telephonyManager, statsManager, period);
                hasMobile = true;
            }

            // Hide settings are read on each load, so changes take effect on the next refresh.
            PreferenceManager preferenceManager = new PreferenceManager(this);

            boolean hideSystemApps = preferenceManager.getBoolean("hide_system_apps");
            boolean hideUninstall = preferenceManager.getBoolean("hide_uninstall_apps");

            List<IgnoreItem> ignoreList = AppMonitorActivity.getAllItems();
            PackageManager manager = context.getPackageManager();

            // Apps that cannot be opened, hidden system apps, hidden uninstalled apps and ignored
            // apps are skipped, in that order.
            for (AppItem item : input) {
                if (AppUtil.openable(manager, item.mPackageName)) {
                    if (hideSystemApps && AppUtil.isSystemApp(manager, item.mPackageName)) continue;

                    if (hideUninstall && !AppUtil.isInstalled(manager, item.mPackageName)) continue;

                    if (inIgnoreList(ignoreList, item.mPackageName)) continue;

                    // Network stats keys are "u" plus the uid, so the app's uid is turned into the
                    // same form for the lookup.
                    if (hasMobile) {
                        String uid = "u" + AppUtil.getAppUid(manager, item.mPackageName);

                        if (mobileData.size() > 0 && mobileData.containsKey(uid)) {
                            item.mMobile = mobileData.get(uid);
                        }
                    }

                    item.mName = AppUtil.parsePackageName(manager, item.mPackageName);
                    // Permissions are read again here, and only apps that still match type are
                    // kept in the output.
                    item.permissions = getPermissionsByPackageName(context, item.mPackageName);
                    Log.e("TAG", "getApps2: "+item.permissions );
                    Log.e("TAG", "getApps2:type "+type);
                    if (item.permissions.contains(type)) {
                        output.add(item);
                    }

                }
            }

            // Every order is descending: 0 by total usage, 1 by last event time, 2 by launch
            // count, any other value by mobile bytes.
            if (sort == 0) {
                Collections.sort(output, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem o1, AppItem o2) {
                        return (int) (o2.mUsageTime - o1.mUsageTime);
                    }
                });
            } else if (sort == 1) {
                Collections.sort(output, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem o1, AppItem o2) {
                        return (int) (o2.mEventTime - o1.mEventTime);
                    }
                });
            } else if (sort == 2) {
                Collections.sort(output, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem o1, AppItem o2) {
                        return o2.mCount - o1.mCount;
                    }
                });
            } else {
                Collections.sort(output, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem o1, AppItem o2) {
                        return (int) (o2.mMobile - o1.mMobile);
                    }
                });
            }
        }

        return output;
    }



    /**
     * Returns the package's requested permissions that Permission.transformText maps to a
     * non-empty list, joined with ", " after each entry. Example: CAMERA and INTERNET both mapped
     * gives "android.permission.CAMERA, android.permission.INTERNET, ". An unknown package or a
     * null requestedPermissions array is caught and leaves only what was gathered before, often
     * "".
     */
    public String getPermissionsByPackageName(Context context, String packageName) {
        // The shared list is emptied first, so each call's result holds only this package's
        // permissions.
        permissionlist.clear();
        try {
              PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            for (String  permission : packageInfo.requestedPermissions) {
                Log.e("TAG", " size *** "+packageInfo.requestedPermissions.length);
                List<String> result = Permission.transformText(context,  permission);
                Log.e("TAG", packageName+" >>> "+permission);
                if (result.size() != 0) {
                    permissionlist.add(permission);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder();
        try{
            for (String permission : permissionlist) {
                if (permission != null) {
                    // A String is never an array, so each entry is appended as is, followed by ",
                    // ".
                    if (permission.getClass().isArray()) {
                        stringBuilder.append(Arrays.toString(new String[]{permission}));
                        stringBuilder.append(", ");
                    } else {
                        stringBuilder.append(permission);
                        stringBuilder.append(", ");
                    }
                }

            }
        }catch (Exception e){

        }

        return stringBuilder.toString();
    }


    /**
     * Adds up sent and received mobile bytes per uid over the period's time range, keyed as "u"
     * plus the uid. It returns an empty map when READ_PHONE_STATE is not granted or the query
     * throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private Map<String, Long> getMobileData(
            @NonNull Context context, @NonNull TelephonyManager telephonyManager,
            @NonNull android.app.usage.NetworkStatsManager statsManager,
            int period
    ) {
        Map<String, Long> mobileData = new HashMap<>();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            long[] times = AppUtil.getTimeRange(SortEnum.getSortEnum(period));

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The null subscriber id is passed through to querySummary as given.
                    android.app.usage.NetworkStats stats = statsManager.querySummary(ConnectivityManager.TYPE_MOBILE, null, times[0], times[1]);

                    if (stats != null) {
                        android.app.usage.NetworkStats.Bucket bucket;

                        while (stats.hasNextBucket()) {
                            bucket = new android.app.usage.NetworkStats.Bucket();
                            stats.getNextBucket(bucket);
                            String uid = "u" + bucket.getUid();

                            Log.d("******", (uid + " " + bucket.getTxBytes()));

                            // A uid can span several buckets, so totals are added up. Example:
                            // buckets for uid 10123 with 100+400 and 50+50 bytes give "u10123" =
                            // 600.
                            if (mobileData.containsKey(uid)) {
                                mobileData.put(uid, mobileData.get(uid) + (bucket.getTxBytes() + bucket.getRxBytes()));
                            } else {
                                mobileData.put(uid, (bucket.getTxBytes() + bucket.getRxBytes()));
                            }
                        }
                        // Closed once every bucket has been read, which frees the query's
                        // resources.
                        stats.close();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(">>>>>", e.getMessage());
            }
        }

        return mobileData;
    }

    /**
     * Linear search by package name that returns the first match or null; getApps2 uses it both to
     * avoid duplicates and to find the item to credit.
     */
    private AppItem containItem(List<AppItem> items, String packageName) {
        for (AppItem item : items) {
            if (item.mPackageName.equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * True when any stored ignore entry has this package name.
     */
    private boolean inIgnoreList(List<IgnoreItem> items, String packageName) {
        for (IgnoreItem item : items) {
            if (item.mPackageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads on a background thread: params are sort then period, and onPreExecute and
     * onPostExecute run on the main thread to toggle the spinner and show results.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            mSwipe.setRefreshing(true);
        }

        @Override
        public List<AppItem> doInBackground(Integer... integers) {

            // The permission type is read again from the activity's current intent each time the
            // task runs.
            return getApps2(getApplicationContext(), integers[0], integers[1], getIntent().getStringExtra("TYPE"));
        }
        @Override
        public void onPostExecute(List<AppItem> result) {
            mList.setVisibility(View.VISIBLE);

            // Only apps with recorded usage get mCanOpen from a launcher intent check; the rest
            // keep their default, and the context menu reads this flag.
            for (AppItem item : result) {
                if (item.mUsageTime > 0) {
                    item.mCanOpen = mPackageManager.getLaunchIntentForPackage(item.mPackageName) != null;
                }
            }

            if (result.size()==0)
            {
                tvNoData.setVisibility(View.VISIBLE);
            }else{
                tvNoData.setVisibility(View.GONE);
            }

            mSwipe.setRefreshing(false);
            mAdapter.updateData(result);
            // The header count equals the number of rows after filtering.
            tvUsage.setText("Used by "+result.size()+" apps");
        }
    }

    /**
     * Holds the loaded rows and binds name, last event time, matched permission groups and icon;
     * rows open the app's detail screen on tap and offer a context menu on long press.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<AppItem> mData = new ArrayList<>();

        /**
         * Swaps in the new list by reference and redraws all rows.
         */
        public void updateData(List<AppItem> data) {
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * Returns null for positions past the end instead of throwing.
         */
        public AppItem getItemInfoByPosition(int position) {
            if (mData.size() > position) {
                return mData.get(position);
            }

            return null;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
        }

        /**
         * Reused on every bind: cleared, filled with this row's group labels, then joined.
         */
        List<String> permission_grop_name= new ArrayList<>();
        @Override
        public void onBindViewHolder(final MyAdapter.MyViewHolder holder, int position) {
            final AppItem itemInfo = getItemInfoByPosition(position);
            holder.mName.setText(itemInfo.mName);

            // Shows mEventTime in local time; an item never credited keeps the default value.
            String time = String.format(Locale.getDefault(), "%s", (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(itemInfo.mEventTime))));

            holder.mTime.setText(time);

            // Each group label is added when the permission string contains any of its permission
            // names; since contains is a substring test, names that are parts of longer names also
            // match.
            permission_grop_name.clear();
            if (itemInfo.permissions.contains(Manifest.permission.READ_CALENDAR)||itemInfo.permissions.contains(Manifest.permission.WRITE_CALENDAR)) {
                permission_grop_name.add(getString(R.string.permission_name_calendar));
            }
            if (itemInfo.permissions.contains(Manifest.permission.CAMERA)) {
                permission_grop_name.add(getString(R.string.permission_name_camera));
            }
            if (itemInfo.permissions.contains( Manifest.permission.READ_CONTACTS)||itemInfo.permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                permission_grop_name.add(getString(R.string.permission_name_contacts));
            }
            if (itemInfo.permissions.contains( Manifest.permission.GET_ACCOUNTS)) {
                permission_grop_name.add(getString(R.string.permission_name_accounts));
            }
            if (itemInfo.permissions.contains( Manifest.permission.ACCESS_FINE_LOCATION)||itemInfo.permissions.contains( Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permission_grop_name.add(getString(R.string.permission_name_location));
            }
            if (itemInfo.permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                permission_grop_name.add(getString(R.string.permission_name_microphone));
            }
            // The voicemail permission is checked under both its string forms.
            if (itemInfo.permissions.contains(Manifest.permission.READ_PHONE_STATE)||itemInfo.permissions.contains(Manifest.permission.CALL_PHONE)||itemInfo.permissions.contains(Manifest.permission.READ_CALL_LOG)||itemInfo.permissions.contains(Manifest.permission.WRITE_CALL_LOG)||itemInfo.permissions.contains("com.android.voicemail.permission.ADD_VOICEMAIL")||itemInfo.permissions.contains("android.permission.ADD_VOICEMAIL")||itemInfo.permissions.contains(Manifest.permission.USE_SIP)||itemInfo.permissions.contains(Manifest.permission.PROCESS_OUTGOING_CALLS)||itemInfo.permissions.contains(Manifest.permission.READ_PHONE_NUMBERS)||itemInfo.permissions.contains(Manifest.permission.ANSWER_PHONE_CALLS)) {
                permission_grop_name.add(getString(R.string.permission_name_phone));
            }
            if (itemInfo.permissions.contains( Manifest.permission.BODY_SENSORS)) {
                permission_grop_name.add(getString(R.string.permission_name_sensors));
            }
            if (itemInfo.permissions.contains(Manifest.permission.RECEIVE_MMS)||itemInfo.permissions.contains(Manifest.permission.RECEIVE_WAP_PUSH)||itemInfo.permissions.contains(Manifest.permission.READ_SMS)||itemInfo.permissions.contains(Manifest.permission.RECEIVE_SMS)||itemInfo.permissions.contains(Manifest.permission.SEND_SMS)) {
                permission_grop_name.add(getString(R.string.permission_name_sms));
            }

            if (itemInfo.permissions.contains(Manifest.permission.READ_MEDIA_AUDIO)||itemInfo.permissions.contains(Manifest.permission.READ_MEDIA_VIDEO)||itemInfo.permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)||itemInfo.permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)||itemInfo.permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permission_grop_name.add(getString(R.string.permission_name_storage));
            }

            if (itemInfo.permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                permission_grop_name.add(getString(R.string.permission_notification));
            }

            if (itemInfo.permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                permission_grop_name.add(getString(R.string.permission_bluetooth));
            }

            Log.e("TAG", "onBindViewHolder11: "+itemInfo.permissions );
            Log.e("TAG", "onBindViewHolder: "+permission_grop_name );

            StringBuilder stringBuilder = new StringBuilder();
            try{
                for (int i = 0; i < permission_grop_name.size(); i++) {
                    if (permission_grop_name.get(i) != null) {
                        if (permission_grop_name.get(i).getClass().isArray()) {
                            stringBuilder.append(Arrays.toString(new String[]{permission_grop_name.get(i)}));
                        } else {
                            stringBuilder.append(permission_grop_name.get(i));
                        }

                        // Separators go only between labels, so unlike the permission string there
                        // is no trailing ", ".
                        if (i != permission_grop_name.size() - 1) {
                            stringBuilder.append(", ");
                        }
                    }
                }
            }catch (Exception e){

            }
            holder.mDataUsage.setText(stringBuilder.toString());

            // Loads the icon through Glide with disk caching and a cross-fade.
            Glide.with(PermissionWiseActivity.this)
                    .load(AppUtil.getPackageIcon(PermissionWiseActivity.this, itemInfo.mPackageName))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.mIcon);

            holder.setOnClickListener(itemInfo);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Binds a row's views and builds its long-press menu, whose item order carries the adapter
         * position.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            public TextView mName, mTime;
            public ImageView mIcon;
            private TextView mUsage;

            public TextView mDataUsage;

            MyViewHolder(View itemView) {
                super(itemView);

                mName = itemView.findViewById(R.id.app_name);
                mUsage = itemView.findViewById(R.id.app_usage);
                mTime = itemView.findViewById(R.id.app_time);
                mDataUsage = itemView.findViewById(R.id.app_data_usage);
                mIcon = itemView.findViewById(R.id.app_image);

                itemView.setOnCreateContextMenuListener(this);
            }

            /**
             * Replaces the row's tap handler on each bind so it points at the item now shown
             * there.
             */
            public void setOnClickListener(final AppItem appItem ) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The package info is stored in the static field before the activity
                            // starts so it is already set when AppApkInfoActivity opens; if the
                            // package is gone, the exception is caught and nothing opens.
                            AppHelper.selected_package_info =  getPackageManager().getPackageInfo(appItem.mPackageName, PackageManager.GET_PERMISSIONS);
                            Intent intent =new Intent( PermissionWiseActivity.this, AppApkInfoActivity.class);
                            startActivity(intent);
                        } catch (Exception e){

                        }

                    }
                });
            }

            /**
             * Every item added gets the adapter position as its order, which onContextItemSelected
             * uses to find the row.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                AppItem itemInfo = getItemInfoByPosition(position);
                menu.setHeaderTitle(itemInfo.mName);

                menu.add(Menu.NONE, R.id.open, position, getResources().getString(R.string.open));

                // The app info entry appears only when onPostExecute found a launcher intent,
                // which it checks only for apps with usage time.
                if (itemInfo.mCanOpen) {
                    menu.add(Menu.NONE, R.id.more, position, getResources().getString(R.string.app_info));
                }

                menu.add(Menu.NONE, R.id.ignore, position, getResources().getString(R.string.ignore));
            }

        }
    }

    /**
     * Ads are checked on every resume, so flag or connectivity changes apply when the user
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * A banner is tried only when the stored "01q" flag is false and the device is online;
     * otherwise the ad area is hidden.
     */
    private void AdMobConsent() {
        boolean isPersonalized = FastSave.getInstance().getBoolean("01q", false);
        if (!isPersonalized) {


            boolean isOnline = DranoNor_Class.isOnline(PermissionWiseActivity.this);
            if (isOnline) {

                AdsProcess();

            } else {
                HideViews();
            }

        } else {

            HideViews();
        }
    }

    /**
     * The stored "00i" flag decides between loading the banner and hiding the area.
     */
    private void AdsProcess() {

        boolean isShowAdMob = FastSave.getInstance().getBoolean("00i", false);
        if (isShowAdMob) {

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
     * Builds a medium-rectangle banner and puts it in the ad area, making the area visible.
     */
    private void LoadAdMobBannerAd() {

        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_view);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Old views are removed first, so repeated resumes do not stack several banners.
        rel_ad_layout.removeAllViews();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        adView.setAdUnitId(DranoNor_Class.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);

    }
    /**
     * Copies of a usage event's fields, needed because the system refills one Event object as the
     * loop advances.
     */
    class ClonedEvent {
        String packageName, eventClass; long timeStamp; int eventType;

        ClonedEvent(UsageEvents.Event event) {
            packageName = event.getPackageName();
            eventClass = event.getClassName();
            timeStamp = event.getTimeStamp();
            eventType = event.getEventType();
        }
    }
}
