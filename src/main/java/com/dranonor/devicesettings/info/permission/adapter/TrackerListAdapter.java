/*
 * Shows a fixed, ordered copy of the given trackers in a RecyclerView, with one tracker_item row
 * each, and reports a tapped row's tracker id to the listener. The list is sorted once in the
 * constructor and never changed afterwards, so positions stay stable for the adapter's whole life.
 */
package com.dranonor.devicesettings.info.permission.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.object.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Rows of tracker names, sorted by alphaTrackerComparatorClass; a tap gives the tracker's id.
 */
public class TrackerListAdapter extends RecyclerView.Adapter<TrackerListAdapter.ViewHolder> {

    public interface OnTrackerClickListener {
        void onTrackerClick(long trackerId);
    }

    List<Tracker> trackers;
    OnTrackerClickListener onTrackerClickListener;

    @SuppressWarnings("unchecked")
    public TrackerListAdapter(Collection<Tracker> trackers, OnTrackerClickListener onTrackerClickListener) {
        // Copying into a new ArrayList lets a Set be indexed by position, and it keeps the sort
        // from reordering the caller's collection.
        this.trackers = new ArrayList<>(trackers);
        Collections.sort(this.trackers, alphaTrackerComparatorClass.INSTANCE);
        this.onTrackerClickListener = onTrackerClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tracker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind replaces the row's click listener, so a recycled holder reports the tracker it
        // shows now.
        final Tracker tracker = trackers.get(position);
        holder.tracker_name.setText(tracker.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and taps then do nothing.
                if (onTrackerClickListener != null) {
                    onTrackerClickListener.onTrackerClick(tracker.id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tracker_name;

        public ViewHolder(View view) {
            super(view);
            // The name view is looked up once per holder, not on every bind.
            tracker_name = view.findViewById(R.id.tracker_name);
        }
    }
}
