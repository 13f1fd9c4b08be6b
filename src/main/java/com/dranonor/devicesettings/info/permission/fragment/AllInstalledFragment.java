/*
 * Lists the device's non-system installed apps in a RecyclerView. When the view is created, the
 * installed packages are queried once, and an AsyncTask turns each non-system package into an
 * AllAppsClass record off the main thread. The task then posts message 0 to a main-looper Handler,
 * which attaches an InstalledAppsAdsAdapter over the records or shows the empty-list text. The
 * task's pre- and post-execute steps show and hide the loading indicator around the work.
 */
package com.dranonor.devicesettings.info.permission.fragment;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frogobox.loadingindicator.FrogoLoadingIndicatorView;
import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.adapter.InstalledAppsAdsAdapter;
import com.dranonor.devicesettings.info.permission.classes.AllAppsClass;

import java.util.ArrayList;
import java.util.List;

public class AllInstalledFragment extends Fragment {
    private View view;
    Animation push_animation;

    public Handler data_handler;
    /**
     * These three lists are filled in step by the background task and read by the main-thread
     * handler; only array_all_apps_ads reaches the adapter.
     */
    ArrayList<Object> array_all_apps = new ArrayList<>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();
    List<PackageInfo> array_package_info = new ArrayList<>();
    /**
     * Reassigned on each loop pass, so it only ever holds the most recently built record.
     */
    AllAppsClass all_apps_data;

    RecyclerView mRecyclerView;
    RecyclerView.Adapter install_apps_adapter_ads;
    FrogoLoadingIndicatorView av_loading_view;
    GetInstalledAppsDataTask get_apps_data_task;
    TextView noText;

    PackageManager packageManager;
    /**
     * This snapshot is taken in onViewCreated before the task starts, because doInBackground
     * iterates it.
     */
    List<PackageInfo> packageList;

    public AllInstalledFragment() {
        // Bound to the main looper so handleMessage touches views on the UI thread even though
        // message 0 is sent from doInBackground.
        data_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 0: app data loaded, 99: hide the loading indicator
                if (msg.what == 0) {
                    try {
                        // Empty either when every package was a system package or when the loop
                        // threw before adding anything.
                        if(array_all_apps_ads.size() > 0) {
                            mRecyclerView.setHasFixedSize(true);
                            // requireActivity throws if the fragment is detached by now; the catch
                            // below absorbs that.
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
                            install_apps_adapter_ads = new InstalledAppsAdsAdapter(requireActivity(), array_all_apps_ads);
                            mRecyclerView.setAdapter(install_apps_adapter_ads);

                        }else{
                            noText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 99) {
                    dismissProgressBar();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_allinstall, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        push_animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.view_push);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.apps_recyclerview);
        av_loading_view = (FrogoLoadingIndicatorView) view.findViewById(R.id.apps_av_loading);
        // Starts hidden; onPreExecute makes it visible once the task begins.
        av_loading_view.setVisibility(View.GONE);

        packageManager = requireActivity().getPackageManager();
        // GET_PERMISSIONS makes each PackageInfo carry its permission data, which is kept in each
        // record.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        noText = view.findViewById(R.id.notext);
        noText.setVisibility(View.GONE);

        get_apps_data_task = new GetInstalledAppsDataTask();
        // execute runs onPreExecute on this main thread, then doInBackground on a worker thread.
        get_apps_data_task.execute();
    }

    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... params) {

            try {
                // Clearing first keeps a repeated run from appending duplicate records.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();


                for (PackageInfo packageInfo : packageList) {

                    // A package with the FLAG_SYSTEM bit set is left out of all three lists.
                    if (isSystemPackage(packageInfo)){
                        continue;
                    }
                    String app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                    String app_package = packageInfo.packageName;
                    // Stays empty when the package lookup below fails, for example if the app was
                    // uninstalled mid-scan.
                    String app_version = "";
                    try {
                        // A second lookup with flags 0 is made just to read versionName.
                        PackageInfo packageinfo = requireActivity().getPackageManager().getPackageInfo(app_package, 0);
                        app_version = packageinfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {}

                    String app_install_time = AppHelper.formatDate(packageInfo.firstInstallTime);
                    String app_update_time = AppHelper.formatDate(packageInfo.lastUpdateTime);
                    Drawable app_icon_drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);

                    all_apps_data = new AllAppsClass();

                    all_apps_data.app_name = app_name.trim();
                    all_apps_data.app_package = app_package.trim();
                    all_apps_data.app_version = app_version;
                    all_apps_data.install_time = app_install_time.trim();
                    all_apps_data.last_update_time = app_update_time.trim();
                    all_apps_data.icon_drawable = app_icon_drawable;
                    all_apps_data.packageInfo = packageInfo;

                    array_all_apps.add(all_apps_data);
                    array_all_apps_ads.add(all_apps_data);
                    array_package_info.add(packageInfo);
                }

                // Reached only if the whole loop finishes without an exception, so a failure
                // leaves the list unset and the empty text hidden.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is ignored; onPostExecute only hides the indicator.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns, whether or not the loop
            // succeeded.
            dismissProgressBar();
        }
    }

    public boolean isSystemPackage(PackageInfo pkgInfo) {
        // Bitwise test of one flag: if flags has the FLAG_SYSTEM bit (value 1) set, the AND is
        // nonzero and the package counts as a system package.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public void showProgressBar() {
        av_loading_view.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        av_loading_view.setVisibility(View.GONE);
    }

}
