/*
 * Shows one tracker's details and counts the installed apps linked to it. The tracker id travels
 * in the fragment arguments. onCreateView reads the tracker from DatabaseManager, prepares an
 * ApplicationListAdapter with a tracker filter and starts ComputeAppListTask. The task's result
 * comes back through onAppsComputed on the main thread and fills the list and the count.
 */
package com.dranonor.devicesettings.info.permission.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppListScanActivity;
import com.dranonor.devicesettings.info.permission.adapter.ApplicationListAdapter;
import com.dranonor.devicesettings.info.permission.adapter.ApplicationViewModel;
import com.dranonor.devicesettings.info.permission.manager.DatabaseManager;
import com.dranonor.devicesettings.info.permission.object.Tracker;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A tracker's name, website, description and signatures, and the installed apps whose reports
 * list it.
 */
public class TrackerFragment extends Fragment implements ComputeAppListTask.Listener {
    private static final String ARG_TRACKER_ID = "trackerId";

    /**
     * Read from the arguments in onCreateView; it is 0 when the fragment has no arguments.
     */
    long trackerId;
    ApplicationListAdapter.OnAppClickListener onAppClickListener;
    ApplicationListAdapter applicationListAdapter;
    TextView tracker_presence_nb, no_app_found;

    /**
     * The id goes into the arguments Bundle, which the fragment framework keeps when it recreates
     * the fragment.
     */
    public static TrackerFragment newInstance(long trackerId) {
        TrackerFragment fragment = new TrackerFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TRACKER_ID, trackerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView, because the listener reaches the adapter only when that
     * adapter is built there; a later call does not reach it.
     */
    public void setOnAppClickListener(ApplicationListAdapter.OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracker, container, false);
        trackerId = getArguments() != null ? getArguments().getLong(ARG_TRACKER_ID) : 0;
        TextView name = view.findViewById(R.id.name);
        TextView tracker_url = view.findViewById(R.id.tracker_url);
        TextView tracker_explanation = view.findViewById(R.id.tracker_explanation);
        TextView code_detection = view.findViewById(R.id.code_detection);
        TextView network_detection = view.findViewById(R.id.network_detection);
        tracker_presence_nb = view.findViewById(R.id.tracker_presence_nb);
        no_app_found = view.findViewById(R.id.no_app_found);
        RecyclerView app_list = view.findViewById(R.id.app_list);

        DatabaseManager databaseManager = DatabaseManager.getInstance(requireContext());
        Tracker tracker = databaseManager.getTracker(trackerId);
        // When no tracker is found, the detail views keep their layout text, but the app list is
        // still built.
        if (tracker != null) {
            name.setText(tracker.name);
            tracker_url.setText(tracker.website);
            tracker_explanation.setText(tracker.description);
            code_detection.setText(tracker.codeSignature);
            network_detection.setText(tracker.networkSignature);
        }

        applicationListAdapter = new ApplicationListAdapter(requireContext(), onAppClickListener);
        // The filter is set before the task starts, so it is already in place when the computed
        // list arrives.
        applicationListAdapter.filter(AppListScanActivity.Type.TRACKER, trackerId);
        app_list.setLayoutManager(new LinearLayoutManager(getContext()));
        app_list.setNestedScrollingEnabled(false);
        app_list.setAdapter(applicationListAdapter);

        // The fragment is held only weakly, so a pending task does not keep it alive.
        new ComputeAppListTask(new WeakReference<>(requireContext().getPackageManager()),
                new WeakReference<>(databaseManager),
                new WeakReference<ComputeAppListTask.Listener>(this)).execute();
        return view;
    }

    @Override
    public void onAppsComputed(List<ApplicationViewModel> applications) {
        // The task can finish after the view is destroyed, and the fields then point at dead
        // views, so the result is dropped.
        if (getView() == null) {
            return;
        }
        applicationListAdapter.displayAppList(applications);
        // The count is read from the adapter after the list is handed over, so it reflects the
        // rows the adapter shows, not the size of the full list.
        int count = applicationListAdapter.getItemCount();
        tracker_presence_nb.setText(String.valueOf(count));
        no_app_found.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }
}
