/*
 * Lists the device's system apps in a scrolling list. onViewCreated looks up the views, hides the
 * empty-text and loading indicator, takes one snapshot of the installed packages with their
 * permissions, and starts a background task. The task keeps only packages carrying the system flag
 * and builds an AllAppsClass entry for each. It then sends message 0 to data_handler, which on its
 * looper attaches a SystemAppsAdsAdapter or shows the empty text. The loading indicator is shown
 * before the task runs and hidden once it finishes.
 */
package com.dranonor.devicesettings.info.permission.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frogobox.loadingindicator.FrogoLoadingIndicatorView;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.adapter.SystemAppsAdsAdapter;
import com.dranonor.devicesettings.info.permission.classes.AllAppsClass;

import java.util.ArrayList;
import java.util.List;

public class SystemAppsFragment extends Fragment {

    Animation push_animation;
    TextView noText;
    FrogoLoadingIndicatorView apps_av_loading;

    private View view;

    GetInstalledAppsDataTask get_apps_data_task;


    /*Add Adapter*/
    //Install Apps
    RecyclerView.Adapter install_apps_adapter_ads;
    RecyclerView mRecyclerView;

    AllAppsClass all_apps_data;


    /*List of Installed Package ARRAY*/
    List<PackageInfo> packageList;
    PackageManager packageManager;
    /**
     * Holds the same entries as array_all_apps_ads, but only array_all_apps_ads is handed to the
     * adapter.
     */
    ArrayList<Object> array_all_apps = new ArrayList<>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();

    /**
     * Filled alongside the two entry lists, one PackageInfo per system app, in the same order.
     */
    List<PackageInfo> array_package_info = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_systemapps, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        push_animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.view_push);

        mRecyclerView = view.findViewById(R.id.apps_recyclerview);
        noText = view.findViewById(R.id.notext);
        apps_av_loading = view.findViewById(R.id.apps_av_loading);

        noText.setVisibility(View.GONE);
        apps_av_loading.setVisibility(View.GONE);

        packageManager = requireActivity().getPackageManager();
        // The package snapshot is taken once here on the calling thread, and the background task
        // only reads it, so rerunning the task alone reuses this same list.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        // Execute Data Load Task
        get_apps_data_task = new GetInstalledAppsDataTask();
        // Must run after the view lookups above, because onPreExecute and the handler touch
        // apps_av_loading, mRecyclerView and noText.
        get_apps_data_task.execute();
    }

    // ============== All Apps ==========================
    @SuppressLint("StaticFieldLeak")
    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            showProgressBar();

        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // Clearing first keeps a second run of the task from appending duplicates to lists
                // that still hold the previous results.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();

                for (PackageInfo packageInfo : packageList) {
                    if (isSystemPackage(packageInfo)) {
                        String app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                        String app_pack = packageInfo.packageName;
                        String app_version = "";
                        // A failed second lookup leaves the version as the empty string instead of
                        // aborting the whole scan.
                        try {
                            PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(app_pack, 0);
                            app_version = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException ignored) {

                        }
                        String app_install_time = AppHelper.formatDate(packageInfo.firstInstallTime);
                        String app_last_update_time = AppHelper.formatDate(packageInfo.lastUpdateTime);

                        /**Now you can get the drawables of all install apps !! **/
                        Drawable icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);

                        // A new object is needed per package because the lists store references;
                        // reusing one instance would make every row show the last app.
                        all_apps_data = new AllAppsClass();
                        all_apps_data.app_name = app_name.trim();
                        all_apps_data.app_package = app_pack.trim();
                        all_apps_data.app_version = app_version;
                        all_apps_data.install_time = app_install_time.trim();
                        all_apps_data.last_update_time = app_last_update_time.trim();
                        all_apps_data.icon_drawable = icon;
                        all_apps_data.packageInfo = packageInfo;
                        all_apps_data.is_SystemApp = true;
                        array_all_apps.add(all_apps_data);
                        array_all_apps_ads.add(all_apps_data);
                        array_package_info.add(packageInfo);

                    }

                }

                // Views are not touched from the worker thread; the message carries the result to
                // data_handler, whose handleMessage runs on the looper it was built with.
                data_handler.sendMessage(data_handler.obtainMessage(0));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            dismissProgressBar();
        }

    }

    public boolean isSystemPackage(PackageInfo pkgInfo) {

        // Tests a single bit of the flags mask. For example, flags of 0x81 ANDed with FLAG_SYSTEM
        // (0x1) gives 1, which is non-zero, so the package counts as system; flags of 0x80 give 0.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

    }

    // ============ Handler ============
    @SuppressLint("HandlerLeak")
    public Handler data_handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // An empty scan leaves the list without an adapter and shows the "no apps"
                        // text instead.
                        if (array_all_apps_ads.size() > 0) {
                            mRecyclerView.setHasFixedSize(true);
                            // requireActivity throws if the fragment is no longer attached; the
                            // catch below absorbs that, so no adapter or empty text is set.
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
                            install_apps_adapter_ads = new SystemAppsAdsAdapter(requireActivity(), array_all_apps_ads);
                            mRecyclerView.setAdapter(install_apps_adapter_ads);
                        } else {
                            noText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 99 only hides the loading indicator and leaves the list as it is.
                case 99:
                    dismissProgressBar();
                    break;
            }
        }
    };


    /**
     * Relies on apps_av_loading having been assigned in onViewCreated; called earlier it would
     * throw a NullPointerException.
     */
    public void showProgressBar() {
        apps_av_loading.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        apps_av_loading.setVisibility(View.GONE);
    }
}
