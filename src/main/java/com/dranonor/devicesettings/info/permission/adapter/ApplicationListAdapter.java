/*
 * Feeds a RecyclerView from a full app list and a filtered view of it. displayAppList replaces the
 * full list and filter replaces the criterion; both end in applyFilter, which rebuilds
 * visibleApplications and redraws, so adapter positions index into the filtered list. Until filter
 * is first called, the criterion is a NAME match on the empty string, which keeps every app that
 * has a label. Row taps hand the bound ApplicationViewModel to the listener given at construction.
 */
package com.dranonor.devicesettings.info.permission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppListScanActivity;
import com.dranonor.devicesettings.info.permission.object.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of installed apps with their tracker and permission counts. filter marks each app's
 * isVisible and only visible apps are shown; the filter is applied again to every new list.
 */
public class ApplicationListAdapter extends RecyclerView.Adapter<ApplicationListAdapter.ViewHolder> {

    /**
     * Implemented by the owning screen; it receives the app object itself, not a position.
     */
    public interface OnAppClickListener {
        void onAppClick(ApplicationViewModel application);
    }

    Context mContext;
    OnAppClickListener onAppClickListener;
    List<ApplicationViewModel> applications = new ArrayList<>();
    /**
     * Replaced by a new list on each filter pass; getItemCount and onBindViewHolder read only this
     * one.
     */
    List<ApplicationViewModel> visibleApplications = new ArrayList<>();
    AppListScanActivity.Type filterType = AppListScanActivity.Type.NAME;
    /**
     * Holds text for NAME and a number for TRACKER, so the type and object must change together
     * through filter.
     */
    Object filterObject = "";

    public ApplicationListAdapter(Context context, OnAppClickListener onAppClickListener) {
        this.mContext = context;
        this.onAppClickListener = onAppClickListener;
    }

    public void displayAppList(List<ApplicationViewModel> applications) {
        // The given list is kept by reference, and the next line overwrites each app's isVisible
        // flag.
        this.applications = applications;
        applyFilter();
    }

    /**
     * NAME keeps the apps whose label contains the text, case ignored; TRACKER keeps the apps whose
     * trackers include the tracker id.
     */
    public void filter(AppListScanActivity.Type type, Object object) {
        filterType = type;
        filterObject = object;
        applyFilter();
    }

    private void applyFilter() {
        visibleApplications = new ArrayList<>();
        for (ApplicationViewModel application : applications) {
            // isVisible is written on the shared objects, so other holders of the same list see
            // the latest filter result.
            application.isVisible = matches(application);
            if (application.isVisible) {
                visibleApplications.add(application);
            }
        }
        // A full refresh, since a filter pass can change any part of the visible set.
        notifyDataSetChanged();
    }

    private boolean matches(ApplicationViewModel application) {
        if (filterType == AppListScanActivity.Type.TRACKER) {
            // For TRACKER the object must be a Number, widened to long, e.g. Integer 7 matches a
            // tracker with id 7.
            long trackerId = ((Number) filterObject).longValue();
            if (application.trackers != null) {
                for (Tracker tracker : application.trackers) {
                    if (tracker.id == trackerId) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Both sides are lowercased, e.g. filter "MAP" keeps the label "Maps"; a null object
        // becomes "" and matches every labelled app, while an app with no label never matches.
        String text = filterObject == null ? "" : filterObject.toString().toLowerCase();
        return application.label != null && application.label.toString().toLowerCase().contains(text);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ApplicationViewModel application = visibleApplications.get(position);
        holder.app_logo.setImageDrawable(application.icon);
        holder.app_name.setText(application.label);
        // Without a report the tracker count is unknown, not zero.
        if (application.report == null) {
            holder.app_tracker_nb.setText("?");
        } else {
            holder.app_tracker_nb.setText(String.valueOf(application.trackers.size()));
        }
        // A null permissions array counts as 0.
        int permissions = application.requestedPermissions == null ? 0 : application.requestedPermissions.length;
        holder.app_permission_nb.setText(String.valueOf(permissions));
        // A new listener is set on each bind, so a recycled row always reports the app it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAppClickListener != null) {
                    onAppClickListener.onAppClick(application);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return visibleApplications.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView app_logo;
        TextView app_name, app_tracker_nb, app_permission_nb;

        public ViewHolder(View view) {
            super(view);
            app_logo = view.findViewById(R.id.app_logo);
            app_name = view.findViewById(R.id.app_name);
            app_tracker_nb = view.findViewById(R.id.app_tracker_nb);
            app_permission_nb = view.findViewById(R.id.app_permission_nb);
        }
    }
}
