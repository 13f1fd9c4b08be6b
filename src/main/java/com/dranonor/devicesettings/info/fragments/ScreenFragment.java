/*
 * Shows the display resolution, density, physical size and refresh rate, each read once from
 * DeviceInformation when the view is created. Density uses an instance method, while size and
 * refresh rate come from static methods that take the Activity.
 */
package com.dranonor.devicesettings.info.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.DeviceInformation;

public class ScreenFragment extends Fragment {

    private Context context;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen, container, false);

        // Set only on the first view creation; later views reuse the stored pair.
        if (context == null && activity == null) {
            context = requireContext();
            activity = requireActivity();
        }

        DeviceInformation deviceInformation = new DeviceInformation(context, activity);

        TextView resolution = view.findViewById(R.id.resolution);
        // Width and height are joined as, for example, 1080 and 2400 giving "1080x2400".
        String width = String.valueOf(deviceInformation.getScreenWidth());
        String height = String.valueOf(deviceInformation.getScreenHeight());
        resolution.setText(width + "x" + height);

        TextView dpi = view.findViewById(R.id.dpi);
        dpi.setText(deviceInformation.getDPI(activity));

        TextView screenSize = view.findViewById(R.id.screenSize);
        // Static calls need the Activity passed in, since they have no DeviceInformation instance.
        screenSize.setText(DeviceInformation.getScreenSize(activity));

        TextView refreshValue = view.findViewById(R.id.refreshValue);
        refreshValue.setText(DeviceInformation.getRefreshValue(activity));

        return view;
    }
}
