/*
 * Shows, for twelve permission groups, which recently used apps request them, and opens a
 * per-group detail screen when a group's card is tapped. When usage access is granted,
 * onViewCreated starts MyAsyncTask, whose background step calls getApps. getApps rebuilds each
 * app's foreground time, last event time, session count and mobile bytes from UsageStatsManager
 * events and NetworkStatsManager buckets, then filters the apps by stored preferences and an
 * SQLite ignore table, and sorts them. onPostExecute sorts the returned apps into twelve name
 * lists by substring checks on each app's comma-joined permission string, and writes those lists
 * into the card TextViews. getPermissionsByPackageName and getAllItems rely on shared fields
 * (permissionlist and the static mHelper), so their calls must not overlap and mHelper must be set
 * before getAllItems runs.
 */
package com.dranonor.devicesettings.info.permission.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.frogobox.loadingindicator.FrogoLoadingIndicatorView;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.appmonitor.data.AppItem;
import com.dranonor.devicesettings.info.permission.appmonitor.data.IgnoreItem;
import com.dranonor.devicesettings.info.permission.appmonitor.data.PermissionItem;
import com.dranonor.devicesettings.info.permission.appmonitor.db.DbHelper;
import com.dranonor.devicesettings.info.permission.appmonitor.ui.AppMonitorActivity;
import com.dranonor.devicesettings.info.permission.appmonitor.ui.PermissionWiseActivity;
import com.dranonor.devicesettings.info.permission.appmonitor.util.AppUtil;
import com.dranonor.devicesettings.info.permission.appmonitor.util.PreferenceManager;
import com.dranonor.devicesettings.info.permission.appmonitor.util.SortEnum;
import com.dranonor.devicesettings.info.permission.classes.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the click listener for all twelve cards, and onClick tells them apart by
 * view id.
 */
public class PermissionWiseFragment extends Fragment implements View.OnClickListener {

    /**
     * Each StringBuilder field of this kind collects the app names for one permission group as
     * "Name, " pieces. onPostExecute empties them before each run and drops the trailing ", " when
     * it shows them.
     */
    StringBuilder accNames = new StringBuilder();
    StringBuilder blueNames = new StringBuilder();
    StringBuilder bodyNames = new StringBuilder();
    StringBuilder calNames = new StringBuilder();
    StringBuilder camNames = new StringBuilder();
    StringBuilder conNames = new StringBuilder();
    /**
     * Counts every AppItem that onPostExecute walks, including apps with no usage time. It is
     * never reset, so it keeps growing across runs of the task.
     */
    int counter = 0;
    StringBuilder locNames = new StringBuilder();
    StringBuilder micNames = new StringBuilder();
    StringBuilder notiNames = new StringBuilder();
    /**
     * Holds one PermissionItem per group. onPreExecute clears it and getpermissionlist refills it.
     */
    ArrayList<PermissionItem> permissionItemList = new ArrayList<>();
    /**
     * Scratch list reused by every getPermissionsByPackageName call. It is cleared at the start of
     * each call, so two calls must not run at the same time.
     */
    ArrayList<String> permissionlist = new ArrayList<>();

    StringBuilder smsNames = new StringBuilder();
    StringBuilder stoNames = new StringBuilder();
    StringBuilder teleNames = new StringBuilder();

    /**
     * Static, so it is shared by every instance of this fragment. onPreExecute and onPostExecute
     * both clear it.
     */
    public static ArrayList<String> values = new ArrayList<>();
    /**
     * Static and shared. It is read only through toString in getpermissionlist.
     */
    public static ArrayList<String> applist = new ArrayList<>();

    TextView calender_apps, camera_apps, contact_apps, accounts_apps, location_apps, microphone_apps, phone_apps, sensors_apps, sms_apps, storage_apps, noti_apps, bluetooth_apps;

    public PackageManager mPackageManager;
    /**
     * Static helper that getApps assigns just before getAllItems reads it, and closes right after
     * the ignore list has been read.
     */
    private static DbHelper mHelper;
    TextView noText;
    PackageManager packageManager;
    List<PackageInfo> packageList;
    FrogoLoadingIndicatorView av_loading_view;
    Context mcontext;
    Animation push_animation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_permissionwise, container, false);
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that onPostExecute can look up launch intents on the UI thread.
        mPackageManager = requireActivity().getPackageManager();


        push_animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.view_push);

        av_loading_view = view.findViewById(R.id.apps_av_loading);
        // The loading indicator starts hidden, and nothing below shows it again.
        av_loading_view.setVisibility(View.GONE);


        packageManager = requireActivity().getPackageManager();
        // The GET_PERMISSIONS flag makes each returned PackageInfo carry its requestedPermissions
        // array.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        noText = view.findViewById(R.id.notext);
        noText.setVisibility(View.GONE);

        calender_apps = view.findViewById(R.id.calender_apps);
        camera_apps = view.findViewById(R.id.camera_apps);
        contact_apps = view.findViewById(R.id.contact_apps);
        accounts_apps = view.findViewById(R.id.accounts_apps);
        location_apps = view.findViewById(R.id.location_apps);
        microphone_apps = view.findViewById(R.id.microphone_apps);
        phone_apps = view.findViewById(R.id.phone_apps);
        sensors_apps = view.findViewById(R.id.sensors_apps);
        sms_apps = view.findViewById(R.id.sms_apps);
        storage_apps = view.findViewById(R.id.storage_apps);
        bluetooth_apps = view.findViewById(R.id.bluetooth_apps);
        noti_apps = view.findViewById(R.id.noti_apps);

        // Every card routes its tap to onClick, which picks the TYPE extra by the card's view id.
        view.findViewById(R.id.menu_calender_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_camera_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_contact_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_account_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_location_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_microphone_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_phone_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_sensors_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_sms_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_storage_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_bluetooth_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_noti_card_view).setOnClickListener(this);

        // Without usage access no task runs, so the twelve TextViews keep whatever text the layout
        // gives them.
        if (AppMonitorActivity.hasPermission(requireContext())) {
            int sortBy = new PreferenceManager(getContext()).getInt("sort_list"); //get sort list
            mcontext = requireContext().getApplicationContext(); // taken here, while attached, for doInBackground
            // Arguments are the sort mode, then range type 0 for SortEnum.getSortEnum. execute
            // calls onPreExecute on this thread before it returns, so permissionItemList is
            // already cleared when getpermissionlist runs below.
            new MyAsyncTask().execute(sortBy, 0); //start async task
        }

        // Runs after the task has started, so the list it builds is not wiped by onPreExecute.
        getpermissionlist();
    }

    @Override
    public void onClick(View view) {
        @SuppressLint("NonConstantResourceId")
        int id = view.getId();

        // The TYPE extra is either a group word such as "CALENDAR" or a single Manifest.permission
        // constant. The choice depends on the card.
        switch (id) {
            case R.id.menu_calender_card_view:
                // Groups made of several permissions pass a plain group word instead of one
                // permission string.
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "CALENDAR"));
                break;

            case R.id.menu_camera_card_view:
                // Groups checked by a single permission pass that permission's full constant
                // string.
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.CAMERA));
                break;

            case R.id.menu_contact_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "CONTACTS"));
                break;

            case R.id.menu_account_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.GET_ACCOUNTS));
                break;

            case R.id.menu_location_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "LOCATION"));
                break;

            case R.id.menu_microphone_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.RECORD_AUDIO));
                break;

            case R.id.menu_phone_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "PHONE"));
                break;

            case R.id.menu_sensors_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.BODY_SENSORS));
                break;

            case R.id.menu_sms_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "SMS"));
                break;

            case R.id.menu_storage_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "STORAGE"));
                break;

            case R.id.menu_noti_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.POST_NOTIFICATIONS));
                break;

            case R.id.menu_bluetooth_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.BLUETOOTH_CONNECT));
                break;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getpermissionlist() {
        // Cleared first so that calling this again does not add a second set of twelve items.
        permissionItemList.clear();
        // applist.toString() is taken at this moment, so later changes to applist do not reach the
        // items already built.
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_calendar), R.drawable.calendar, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_camera), R.drawable.camera, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_contacts), R.drawable.contact, applist.toString()));
        // The accounts entry reuses the contact drawable.
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_accounts), R.drawable.contact, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_location), R.drawable.location, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_microphone), R.drawable.microphone, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_phone), R.drawable.telephone, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_sensors), R.drawable.body_sensor, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_sms), R.drawable.sms, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_storage), R.drawable.storage, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_bluetooth), R.drawable.icn_bluetooth, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_notification), R.drawable.icn_notification, applist.toString()));
    }

    /**
     * Takes two Integer arguments, sort mode and range type, and returns the filtered, sorted
     * apps. Only doInBackground runs off the UI thread. The pre- and post-steps touch fields and
     * views on the UI thread.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Both clears run on the UI thread before doInBackground starts.
            values.clear();
            permissionItemList.clear();
        }

        @NonNull
        @Override
        public List<AppItem> doInBackground(Integer... integers) {
            // The first argument is the sort mode and the second is the range type passed to
            // getApps. The context was taken in onViewCreated, as requireContext would throw here
            // once the user has left the screen.
            return getApps(mcontext, integers[0], integers[1]);
        }

        @SuppressLint("SetTextl18n")
        @Override
        public void onPostExecute(List<AppItem> result) {
            // values is cleared again here, because other code could have filled it while the
            // background step ran.
            values.clear();
            // The name lists are fields, so they are emptied before each run refills them.
            for (StringBuilder names : new StringBuilder[]{calNames, camNames, conNames, accNames, locNames, micNames, teleNames, bodyNames, smsNames, stoNames, notiNames, blueNames}) {
                names.setLength(0);
            }
            // Walks the apps in the order getApps sorted them, so names appear in that order
            // inside each group's text.
            for (AppItem appItem : result) {
                counter++;
                // Apps with zero recorded foreground time are skipped completely and appear in no
                // group.
                if (appItem.mUsageTime > 0) {
                    // mCanOpen is true only when the package manager returns a launch intent for
                    // the package.
                    boolean isOpenable = mPackageManager.getLaunchIntentForPackage(appItem.mPackageName) != null;
                    appItem.mCanOpen = isOpenable;

                    Log.e("TAG", "mName: " + appItem.mName);
                    Log.e("TAG", "permissions: " + appItem.permissions);

                    // permissions is the joined string from getPermissionsByPackageName, so
                    // contains is a substring test. For example,
                    // "android.permission.READ_CALENDAR, android.permission.CAMERA, " matches both
                    // the calendar check and the camera check.
                    if (appItem.permissions.contains(Manifest.permission.READ_CALENDAR) || appItem.permissions.contains(Manifest.permission.WRITE_CALENDAR)) {
                        calNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.CAMERA)) {
                        camNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.READ_CONTACTS) || appItem.permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                        conNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.GET_ACCOUNTS)) {
                        accNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || appItem.permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        locNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                        micNames.append(appItem.mName).append(", ");
                    }

                    // An app lands in the phone group if its string holds any one of these call,
                    // call-log, voicemail, SIP or phone-number permissions.
                    if (
                            appItem.permissions.contains(Manifest.permission.READ_PHONE_STATE) ||
                                    appItem.permissions.contains(Manifest.permission.CALL_PHONE) ||
                                    appItem.permissions.contains(Manifest.permission.READ_CALL_LOG) ||
                                    appItem.permissions.contains(Manifest.permission.WRITE_CALL_LOG) ||
                                    appItem.permissions.contains(Manifest.permission.ADD_VOICEMAIL) ||
                                    appItem.permissions.contains("android.permission.ADD_VOICEMAIL") ||
                                    appItem.permissions.contains(Manifest.permission.USE_SIP) ||
                                    appItem.permissions.contains(Manifest.permission.PROCESS_OUTGOING_CALLS) ||
                                    appItem.permissions.contains(Manifest.permission.READ_PHONE_NUMBERS) ||
                                    appItem.permissions.contains(Manifest.permission.ANSWER_PHONE_CALLS)
                    ) {
                        teleNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.BODY_SENSORS)) {
                        bodyNames.append(appItem.mName).append(", ");
                    }

                    // Any one of the MMS, WAP push or SMS permissions is enough to list the app
                    // under SMS.
                    if (appItem.permissions.contains(Manifest.permission.RECEIVE_MMS) ||
                            appItem.permissions.contains(Manifest.permission.RECEIVE_WAP_PUSH) ||
                            appItem.permissions.contains(Manifest.permission.READ_SMS) ||
                            appItem.permissions.contains(Manifest.permission.RECEIVE_SMS) ||
                            appItem.permissions.contains(Manifest.permission.SEND_SMS)) {
                        smsNames.append(appItem.mName).append(", ");
                    }

                    // Both the newer media-type read permissions and the older external storage
                    // ones count as storage.
                    if (appItem.permissions.contains(Manifest.permission.READ_MEDIA_AUDIO) ||
                            appItem.permissions.contains(Manifest.permission.READ_MEDIA_VIDEO) ||
                            appItem.permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) ||
                            appItem.permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            appItem.permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                    ) {
                        stoNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                        notiNames.append(appItem.mName).append(", ");
                    }

                    if (appItem.permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                        blueNames.append(appItem.mName).append(", ");
                    }

                    // This display block sits inside the per-app loop, so all twelve TextViews are
                    // rewritten after each app. Their final text reflects every app seen. If no
                    // app passes the usage check, the TextViews are never touched.
                    if (calNames.length() == 0) {
                        calender_apps.setText("No Apps");
                    } else {
                        // Every append ends with ", ", so this check holds whenever the list is
                        // non-empty. For example, "Maps, Camera, " has length 14, and substring(0,
                        // 12) gives "Maps, Camera".
                        if (calNames.toString().endsWith(", ")) {
                            calender_apps.setText(calNames.substring(0, calNames.toString().length() - 2));
                        }
                        // Only non-empty lists are switched to black. "No Apps" keeps whatever
                        // colour the view already had.
                        calender_apps.setTextColor(Color.BLACK);
                    }

                    if (camNames.length() == 0) {
                        camera_apps.setText("No Apps");
                    } else {
                        if (camNames.toString().endsWith(", ")) {
                            camera_apps.setText(camNames.substring(0, camNames.toString().length() - 2));
                        }
                        camera_apps.setTextColor(Color.BLACK);
                    }

                    if (conNames.length() == 0) {
                        contact_apps.setText("No Apps");
                    } else {
                        if (conNames.toString().endsWith(", ")) {
                            contact_apps.setText(conNames.substring(0, conNames.toString().length() - 2));
                        }
                        contact_apps.setTextColor(Color.BLACK);
                    }

                    if (accNames.length() == 0) {
                        accounts_apps.setText("No Apps");
                    } else {
                        if (accNames.toString().endsWith(", ")) {
                            accounts_apps.setText(accNames.substring(0, accNames.toString().length() - 2));
                        }
                        accounts_apps.setTextColor(Color.BLACK);
                    }

                    if (locNames.length() == 0) {
                        location_apps.setText("No Apps");
                    } else {
                        if (locNames.toString().endsWith(", ")) {
                            location_apps.setText(locNames.substring(0, locNames.toString().length() - 2));
                        }
                        location_apps.setTextColor(Color.BLACK);
                    }

                    if (micNames.length() == 0) {
                        microphone_apps.setText("No Apps");
                    } else {
                        if (micNames.toString().endsWith(", ")) {
                            microphone_apps.setText(micNames.substring(0, micNames.toString().length() - 2));
                        }
                        microphone_apps.setTextColor(Color.BLACK);
                    }

                    if (teleNames.length() == 0) {
                        phone_apps.setText("No Apps");
                    } else {
                        if (teleNames.toString().endsWith(", ")) {
                            phone_apps.setText(teleNames.substring(0, teleNames.toString().length() - 2));
                        }
                        phone_apps.setTextColor(Color.BLACK);
                    }

                    if (bodyNames.length() == 0) {
                        sensors_apps.setText("No Apps");
                    } else {
                        if (bodyNames.toString().endsWith(", ")) {
                            sensors_apps.setText(bodyNames.substring(0, bodyNames.toString().length() - 2));
                        }
                        sensors_apps.setTextColor(Color.BLACK);
                    }

                    if (smsNames.length() == 0) {
                        sms_apps.setText("No Apps");
                    } else {
                        if (smsNames.toString().endsWith(", ")) {
                            sms_apps.setText(smsNames.substring(0, smsNames.toString().length() - 2));
                        }
                        sms_apps.setTextColor(Color.BLACK);
                    }

                    if (stoNames.length() == 0) {
                        storage_apps.setText("No Apps");
                    } else {
                        if (stoNames.toString().endsWith(", ")) {
                            storage_apps.setText(stoNames.substring(0, stoNames.toString().length() - 2));
                        }
                        storage_apps.setTextColor(Color.BLACK);
                    }

                    if (notiNames.length() == 0) {
                        noti_apps.setText("No Apps");
                    } else {
                        if (notiNames.toString().endsWith(", ")) {
                            noti_apps.setText(notiNames.substring(0, notiNames.toString().length() - 2));
                        }
                        noti_apps.setTextColor(Color.BLACK);
                    }

                    if (blueNames.length() == 0) {
                        bluetooth_apps.setText("No Apps");
                    } else {
                        if (blueNames.toString().endsWith(", ")) {
                            // Same trimming as the other groups: the last two characters, the
                            // final ", ", are cut off.
                            bluetooth_apps.setText(blueNames.substring(0, blueNames.toString().length() - 2));

                        }
                        bluetooth_apps.setTextColor(Color.BLACK);
                    }

                }
            }
        }
    }

    /**
     * Builds one AppItem per package that was resumed in the chosen time range. Each item gets its
     * total foreground time, the time of its last closed session and a count of sessions longer
     * than five seconds. The items are then filtered, enriched with name and mobile bytes, and
     * sorted by sortBy.
     */
    public List<AppItem> getApps(Context context, int sortBy, int rangeType) {
        List<AppItem> unSortedList = new ArrayList<>();

        List<AppItem> sortedList = new ArrayList<>();

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // If the usage stats service is unavailable, no items are built, and the method returns an
        // empty list.
        if (usageStatsManager != null) {

            // Maps a package to the timestamp of its first resume in the session that is still
            // open.
            Map<String, Long> mapForeground = new HashMap<>();
            // Maps a package to a copy of its latest pause event in the open session.
            Map<String, ClonedEvent> clonedEvents = new HashMap<>();

            // Element 0 is the start and element 1 the end passed to queryEvents. Both come from
            // AppUtil for the given range type.
            long[] timeRange = AppUtil.getTimeRange(SortEnum.getSortEnum(rangeType));

            UsageEvents usageEvents = usageStatsManager.queryEvents(timeRange[0], timeRange[1]);

            // One Event object is filled again by each getNextEvent call. That is why the pause
            // events are copied into ClonedEvent.
            UsageEvents.Event event = new UsageEvents.Event();
            String lastEventPackage = "";
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                int curEventType = event.getEventType();
                long curTimeStamp = event.getTimeStamp();
                String curEventPackage = event.getPackageName();
                // On a resume, an item is created the first time a package is seen, with its
                // permission string read right away.
                if (curEventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    AppItem item = containItem(unSortedList, curEventPackage);
                    if (item == null) {
                        item = new AppItem();
                        item.mPackageName = curEventPackage;
                        item.permissions = getPermissionsByPackageName(context, curEventPackage);
                        unSortedList.add(item);
                    }
                    // Only the first resume of a session is kept. For example, resume at 0, pause
                    // at 5000, resume at 6000 and pause at 9000 inside one unbroken run of the
                    // same package count as 9000 ms when the run ends.
                    if (!mapForeground.containsKey(curEventPackage)) {
                        mapForeground.put(curEventPackage, curTimeStamp);
                    }
                }
                if (curEventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                    if (mapForeground.size() > 0 && mapForeground.containsKey(curEventPackage)) {
                        // A pause counts only if the package has an open resume. A later pause
                        // overwrites the earlier copy, so the last pause closes the session.
                        clonedEvents.put(curEventPackage, new ClonedEvent(event));
                    }
                }

                // when the event package changes, close the previous package's session
                if (TextUtils.isEmpty(lastEventPackage)) {
                    // On the first event there is no previous package yet, so the current one is
                    // taken as the previous.
                    lastEventPackage = curEventPackage;
                }
                if (!lastEventPackage.equals(curEventPackage)) {
                    // A session is closed only when both a resume and a pause are recorded.
                    // Otherwise its entries stay and carry over until a later switch finds both.
                    if (mapForeground.containsKey(lastEventPackage) && clonedEvents.containsKey(lastEventPackage)) {
                        ClonedEvent e = clonedEvents.get(lastEventPackage);
                        AppItem item = containItem(unSortedList, lastEventPackage);
                        if (item != null) {
                            item.mEventTime = e.timeStamp;
                            // For example, a resume at 10,000 and a pause at 18,000 give diff
                            // 8000, which is added to mUsageTime. mEventTime becomes 18,000.
                            long diff = e.timeStamp - mapForeground.get(lastEventPackage);
                            if (diff <= 0) {
                                // A pause stamped before its resume gives a negative difference.
                                // That difference is clamped to 0 so the usage total cannot
                                // shrink.
                                diff = 0L;
                            }
                            item.mUsageTime += diff;
                            //filter out too small value application
                            if (diff > 5000L) {
                                // A session longer than 5000 ms raises the count. For example, an
                                // 8000 ms session adds 1, and a 3000 ms one adds time but no
                                // count.
                                item.mCount += 1;
                            }
                        }
                        // Both entries are removed, so the package's next resume opens a fresh
                        // session.
                        mapForeground.remove(lastEventPackage);
                        clonedEvents.remove(lastEventPackage);
                    }

                    lastEventPackage = curEventPackage; // update last event package
                    continue;
                }

            }

        }

        // With no resumed packages, everything below is skipped and the empty list is returned.
        if (unSortedList.size() > 0) {
            Map<String /* uid */, Long /* traffic */> mobileMap = new HashMap<>();
            boolean hasMobile = false;
            // NetworkStatsManager exists only from API 23. On older systems mMobile stays
            // unchanged and hasMobile stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                NetworkStatsManager nm =
                        (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
                // Keys in mobileMap are "u" followed by the app uid, holding transmitted plus
                // received bytes.
                mobileMap = getMobileData(context, tm, nm, rangeType);
                hasMobile = true;
            }
            // Must be assigned before getAllItems runs, because getAllItems reads this static
            // helper; it is closed once the ignore list is read.
            mHelper = new DbHelper(context);

            // only keep openable and non-hidden applications.
            PreferenceManager preferenceManager = new PreferenceManager(context);
            // Each preference only adds a condition when it is set. With both false, only openable
            // apps that are not ignored are kept.
            final boolean hideSys = preferenceManager.getBoolean("hide_system_apps");

            final boolean hideUninstall = preferenceManager.getBoolean("hide_uninstall_apps");
            // getAllItems reads the static mHelper assigned above, so these two lines must follow
            // that assignment.
            final List<IgnoreItem> ignoreList = getAllItems();
            mHelper.close();
            PackageManager pm = context.getPackageManager();

            for (AppItem item : unSortedList) {
                // An app is kept only if it is openable, is not a system app when hideSys is on,
                // is installed when hideUninstall is on, and is not in the ignore table.
                if (AppUtil.openable(pm, item.mPackageName)
                        && ((!hideSys) || (!AppUtil.isSystemApp(pm, item.mPackageName)))
                        && ((!hideUninstall) || AppUtil.isInstalled(pm, item.mPackageName))
                        && (!inIgnoreList(ignoreList, item.mPackageName))) {
                    if (hasMobile) {
                        // Builds the same "u"+uid key format that getMobileData uses, so the
                        // lookup finds that uid's summed bytes.
                        String uid = "u" + AppUtil.getAppUid(pm, item.mPackageName);
                        if (mobileMap.size() > 0 && mobileMap.containsKey(uid)) {
                            item.mMobile = mobileMap.get(uid);
                        }
                    }
                    item.mName = AppUtil.parsePackageName(pm, item.mPackageName);
                    // The permission string is read again here, replacing the one stored when the
                    // item was first created.
                    item.permissions = getPermissionsByPackageName(context, item.mPackageName); // add permissions
                    sortedList.add(item);

                }
            }

            // Sort
            if (sortBy == 0) {
                // sortBy 0 orders by total foreground time, 1 by last session end, 2 by session
                // count and any other value by mobile bytes. Every order is descending.
                Collections.sort(sortedList, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem item1, AppItem item2) {
                        return Long.compare(item2.mUsageTime, item1.mUsageTime);
                    }
                });
            } else if (sortBy == 1) {
                Collections.sort(sortedList, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem item1, AppItem item2) {
                        return Long.compare(item2.mEventTime, item1.mEventTime);
                    }
                });
            } else if (sortBy == 2) {
                Collections.sort(sortedList, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem item1, AppItem item2) {
                        // Subtracting the counts gives a descending order: an item with count 5
                        // comes before one with count 2.
                        return item2.mCount - item1.mCount;
                    }
                });
            } else {
                // sorted by mobile
                Collections.sort(sortedList, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem item1, AppItem item2) {
                        return Long.compare(item2.mMobile, item1.mMobile);
                    }
                });
            }
        }

        // Returns an empty list when the usage service is missing or no package was resumed.
        return sortedList;
    }

    /**
     * Reads every row of the "ignore" table, newest created_time first, into IgnoreItem objects.
     * mHelper must be set and open before the call.
     */
    public List<IgnoreItem> getAllItems() {
        List<IgnoreItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // If opening the database or the query throws, the exception leaves this method, and
            // the cursor is closed only if it was created.
            SQLiteDatabase db = mHelper.getReadableDatabase();
            cursor = db.query("ignore",
                    new String[]{"_id", "package_name", "created_time"},
                    null, null, null, null, "created_time" + " DESC");
            // moveToNext starts before the first row, so every row, including the first, is turned
            // into an item.
            while (cursor.moveToNext()) {
                IgnoreItem item = cursorToItem(cursor);
                list.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Copies the package name and creation time by column name, so the order of columns in the
     * query does not matter.
     */
    private IgnoreItem cursorToItem(Cursor cursor) {
        IgnoreItem item = new IgnoreItem();
        item.mPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
        item.mCreated = cursor.getLong(cursor.getColumnIndex("created_time"));
        return item;
    }

    /**
     * Returns the requested permissions that Permission.transformText maps to at least one entry.
     * Each is followed by ", ", for example "android.permission.CAMERA,
     * android.permission.RECORD_AUDIO, ".
     */
    public String getPermissionsByPackageName(Context context, String packageName) {
        // Clear the shared list of permissions
        permissionlist.clear();

        // A missing package, or a null requestedPermissions array when an app requests none, ends
        // in this catch. The list was already cleared, so the result is an empty string.
        try {
            // PackageInfo object
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            // for loop
            for (String permission : packageInfo.requestedPermissions) {
                // Get size of requested permission
                Log.e("TAG", " size *** " + packageInfo.requestedPermissions.length);

                // call transform text  method to convert text
                List<String> transformed = Permission.transformText(context, permission);

                // trans form text
                Log.e("TAG", packageName + " >>> " + permission);

                // check trans form text size is not 0
                if (transformed.size() != 0) {

                    // all permissions added to list
                    permissionlist.add(permission);

                }

            }
        } catch (Exception ex) {
            // Print stack trace
            ex.printStackTrace();
        }
        // Joins the kept permissions in the order the package declares them. An empty list yields
        // "".
        StringBuilder str = new StringBuilder();
        try {
            // for loop for all permissions
            for (String permission : permissionlist) {
                // check permissions is not null
                if (permission != null) {
                    // permissions array check
                    if (permission.getClass().isArray()) {
                        // get permissions and added to string array
                        String[] strArray = new String[]{permission};
                        str.append(Arrays.toString(strArray));
                        // add comma and space
                        str.append(", ");
                    } else {
                        // add single permissions
                        str.append(permission);
                        str.append(", ");
                    }
                }
            }
        } catch (Exception e) {

        }

        // The string always ends with ", " when it is not empty. onPostExecute relies only on
        // substring checks against it.
        return str.toString();
    }

    /**
     * Sums mobile bytes sent and received per uid over the range given by rangeType. Keys are "u"
     * plus the uid.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private Map<String, Long> getMobileData(Context context, TelephonyManager tm,
                                            NetworkStatsManager nsm, int rangeType) {
        Map<String, Long> map = new HashMap<>();
        // Without READ_PHONE_STATE, an empty map is returned, and every item keeps its current
        // mMobile value.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return map;
        }
        long[] timeRange = AppUtil.getTimeRange(SortEnum.getSortEnum(rangeType));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkStats.Bucket bucket;
                // A null subscriber id is passed together with the mobile network type and the
                // same time range used for the usage events.
                NetworkStats result = nsm.querySummary(
                        ConnectivityManager.TYPE_MOBILE,
                        null,
                        timeRange[0],
                        timeRange[1]);
                if (result != null) {
                    while (result.hasNextBucket()) {
                        // A fresh Bucket is made for each step before getNextBucket fills it.
                        bucket = new NetworkStats.Bucket();
                        result.getNextBucket(bucket);
                        // The "u" prefix matches the key that getApps builds from
                        // AppUtil.getAppUid.
                        String uid = "u" + bucket.getUid();
                        Log.d("******", uid + " " + bucket.getTxBytes());
                        // The summary can hold several buckets for one uid, so they are added up.
                        // For example, buckets of 100 tx with 200 rx and 50 tx with 0 rx give 350
                        // for that uid.
                        if (map.containsKey(uid)) {
                            map.put(uid, map.get(uid) + bucket.getTxBytes() + bucket.getRxBytes());
                        } else {
                            map.put(uid, bucket.getTxBytes() + bucket.getRxBytes());
                        }
                    }
                    result.close();
                }
            }
        } catch (RemoteException e) {
            // A remote failure is only logged. Any totals gathered before it stay in the map that
            // is returned.
            e.printStackTrace();
            Log.e(">>>>>", e.getMessage());
        }
        return map;
    }

    /**
     * Keeps the fields of one pause event. The Event object from the loop is refilled by each
     * getNextEvent call, so holding that object would lose these values.
     */
    class ClonedEvent {
        String packageName;
        String eventClass;
        int eventType;
        long timeStamp;

        ClonedEvent(UsageEvents.Event event) {
            this.packageName = event.getPackageName();
            this.eventClass = event.getClassName();
            this.timeStamp = event.getTimeStamp();
            this.eventType = event.getEventType();
        }
    }

    /**
     * Linear search by exact package name that returns the first matching item, or null. It keeps
     * unSortedList to one item per package.
     */
    private AppItem containItem(List<AppItem> list, String packageName) {
        for (AppItem item: list) {
            if (item.mPackageName.equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * True as soon as any ignore row has exactly this package name. An empty list always gives
     * false.
     */
    private boolean inIgnoreList(List<IgnoreItem> list, String packageName) {
        for (IgnoreItem item: list) {
            if (item.mPackageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
