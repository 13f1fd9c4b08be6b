/*
 * Fills the report screen for one app from an ApplicationViewModel and, when one is given, its
 * PackageInfo. onCreateView binds the header first. It then either hides the report block or fills
 * its version, date line and tracker count. Last it builds the tracker list and the permission
 * list, which are filled whether or not a report exists. Tracker taps go through
 * TrackerListAdapter to the listener passed to newInstance.
 */
package com.dranonor.devicesettings.info.permission.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppHelper;
import com.dranonor.devicesettings.info.permission.adapter.ApplicationViewModel;
import com.dranonor.devicesettings.info.permission.adapter.TrackerListAdapter;
import com.dranonor.devicesettings.info.permission.object.Report;

import java.util.HashSet;

/**
 * An app's name, icon and version, its report's version, dates and source, its trackers and its
 * requested permissions. The fields are handed over by newInstance.
 */
public class ReportFragment extends Fragment {
    PackageManager packageManager;
    ApplicationViewModel applicationViewModel;
    PackageInfo packageInfo;
    TrackerListAdapter.OnTrackerClickListener onTrackerClickListener;

    /**
     * The values are stored on this instance instead of in arguments, so a fragment that the
     * system recreates has them null and shows only the bare layout.
     */
    public static ReportFragment newInstance(PackageManager packageManager, ApplicationViewModel applicationViewModel,
                                             PackageInfo packageInfo, TrackerListAdapter.OnTrackerClickListener onTrackerClickListener) {
        ReportFragment fragment = new ReportFragment();
        fragment.packageManager = packageManager;
        fragment.applicationViewModel = applicationViewModel;
        fragment.packageInfo = packageInfo;
        fragment.onTrackerClickListener = onTrackerClickListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        ImageView app_logo = view.findViewById(R.id.app_logo);
        TextView name = view.findViewById(R.id.name);
        TextView installed_version_value = view.findViewById(R.id.installed_version_value);
        TextView report_version_value = view.findViewById(R.id.report_version_value);
        TextView report_date = view.findViewById(R.id.report_date);
        TextView source = view.findViewById(R.id.source);
        View report_version = view.findViewById(R.id.report_version);
        View layout_infos = view.findViewById(R.id.layout_infos);
        TextView trackers_nb = view.findViewById(R.id.trackers_nb);
        RecyclerView trackers = view.findViewById(R.id.trackers);
        TextView permissions_nb = view.findViewById(R.id.permissions_nb);
        TextView permissions = view.findViewById(R.id.permissions);

        ApplicationViewModel vm = applicationViewModel;
        // With no view model, the views keep their layout defaults.
        if (vm == null) {
            return view;
        }
        app_logo.setImageDrawable(vm.icon);
        name.setText(vm.label);
        installed_version_value.setText(vm.versionName);

        Report report = vm.report;
        // With no report, the version, date and info rows are hidden, and the count line shows
        // R.string.analysed instead of a number.
        if (report == null) {
            report_version.setVisibility(View.GONE);
            report_date.setVisibility(View.GONE);
            layout_infos.setVisibility(View.GONE);
            trackers_nb.setText(R.string.analysed);
        } else {
            report_version_value.setText(report.version);
            // The date line is built in up to two parts. Example: if both dates are set and equal,
            // only the generated part appears. If only updateDate is set, the line is " " plus the
            // updated part, and the trim below drops the leading space.
            String date = "";
            if (report.creationDate != null) {
                date = getString(R.string.generated_date, AppHelper.formatDate(report.creationDate.getTime()));
            }
            if (report.updateDate != null && !report.updateDate.equals(report.creationDate)) {
                date = date + " " + getString(R.string.and_updated, AppHelper.formatDate(report.updateDate.getTime()));
            }
            report_date.setText(date.trim());
            source.setText(report.source);
            // A null tracker set and an empty one both read as no trackers.
            if (vm.trackers == null || vm.trackers.isEmpty()) {
                trackers_nb.setText(R.string.no_trackers);
            } else {
                trackers_nb.setText(String.valueOf(vm.trackers.size()));
            }
        }
        trackers.setLayoutManager(new LinearLayoutManager(getContext()));
        trackers.setNestedScrollingEnabled(false);
        // The list is set up even without a report. A null set becomes an empty one because
        // TrackerListAdapter copies the collection it is given.
        trackers.setAdapter(new TrackerListAdapter(vm.trackers == null ? new HashSet<>() : vm.trackers, onTrackerClickListener));

        // The PackageInfo's permissions take precedence when one was passed; otherwise the view
        // model's are used.
        String[] requestedPermissions = packageInfo != null ? packageInfo.requestedPermissions : vm.requestedPermissions;
        // A null array and an empty one both show the no-permissions text and hide the list.
        // Otherwise the count is shown and each permission gets its own line.
        if (requestedPermissions == null || requestedPermissions.length == 0) {
            permissions_nb.setText(R.string.no_permissions);
            permissions.setVisibility(View.GONE);
        } else {
            permissions_nb.setText(String.valueOf(requestedPermissions.length));
            permissions.setText(TextUtils.join("\n", requestedPermissions));
        }
        return view;
    }
}
