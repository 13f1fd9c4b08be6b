/*
 * Builds the app list for screens that show installed apps with their tracker reports. execute
 * runs doInBackground off the main thread to read every installed package and join it with its
 * stored report. AsyncTask then delivers the sorted list to onPostExecute on the main thread. The
 * three inputs are held weakly, so a pending task keeps neither the caller nor the database
 * manager alive.
 */
package com.dranonor.devicesettings.info.permission.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.dranonor.devicesettings.info.permission.adapter.ApplicationViewModel;
import com.dranonor.devicesettings.info.permission.manager.DatabaseManager;
import com.dranonor.devicesettings.info.permission.object.Report;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Builds one ApplicationViewModel per installed package, with its stored report and trackers, in
 * the background, and hands the list, sorted by label, to the listener on the main thread. Nothing
 * is handed over when the listener is gone by then.
 */
public class ComputeAppListTask extends AsyncTask<Void, Void, List<ApplicationViewModel>> {

    public interface Listener {
        void onAppsComputed(List<ApplicationViewModel> applications);
    }

    private final WeakReference<PackageManager> packageManagerRef;
    private final WeakReference<DatabaseManager> databaseManagerRef;
    private final WeakReference<Listener> listenerRef;

    public ComputeAppListTask(WeakReference<PackageManager> packageManagerRef,
                              WeakReference<DatabaseManager> databaseManagerRef,
                              WeakReference<Listener> listenerRef) {
        this.packageManagerRef = packageManagerRef;
        this.databaseManagerRef = databaseManagerRef;
        this.listenerRef = listenerRef;
    }

    @Override
    protected List<ApplicationViewModel> doInBackground(Void... voids) {
        List<ApplicationViewModel> applications = new ArrayList<>();
        PackageManager packageManager = packageManagerRef.get();
        DatabaseManager databaseManager = databaseManagerRef.get();
        // If either one was collected the result is an empty list, and onPostExecute still hands
        // it to a live listener.
        if (packageManager == null || databaseManager == null) {
            return applications;
        }

        // GET_PERMISSIONS is what fills requestedPermissions; without it that array would be null
        // for every package.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packageInfoList) {
            ApplicationViewModel vm = new ApplicationViewModel();
            vm.isVisible = true;
            vm.packageName = packageInfo.packageName;
            vm.versionCode = packageInfo.versionCode;
            vm.versionName = packageInfo.versionName;
            vm.requestedPermissions = packageInfo.requestedPermissions;
            if (packageInfo.applicationInfo != null) {
                vm.label = packageInfo.applicationInfo.loadLabel(packageManager);
                vm.icon = packageInfo.applicationInfo.loadIcon(packageManager);
            } else {
                // Without application info, the label falls back to the package name and the icon
                // stays unset, which keeps the sort below from meeting a null label.
                vm.label = packageInfo.packageName;
            }
            try {
                // The call throws IllegalArgumentException for a package that is no longer
                // installed, such as one removed while the loop runs, and the installer is then
                // left null.
                vm.installerPackageName = packageManager.getInstallerPackageName(packageInfo.packageName);
            } catch (IllegalArgumentException e) {
                vm.installerPackageName = null;
            }

            Report report = databaseManager.getReportFor(vm.packageName, vm.versionCode);
            vm.report = report;
            // Without a report, trackers is an empty set rather than null, and source stays unset.
            if (report != null) {
                vm.source = report.source;
                vm.trackers = databaseManager.getTrackers(report.trackers);
            } else {
                vm.trackers = new HashSet<>();
            }
            applications.add(vm);
        }

        Collections.sort(applications, new Comparator<ApplicationViewModel>() {
            @Override
            public int compare(ApplicationViewModel first, ApplicationViewModel second) {
                // Case is ignored, so "alpha" sorts before "Beta" even though 'B' has the lower
                // char code.
                return first.label.toString().compareToIgnoreCase(second.label.toString());
            }
        });
        return applications;
    }

    @Override
    protected void onPostExecute(List<ApplicationViewModel> applications) {
        Listener listener = listenerRef.get();
        // If the listener was collected before the task ends, the result is dropped.
        if (listener != null) {
            listener.onAppsComputed(applications);
        }
    }
}
