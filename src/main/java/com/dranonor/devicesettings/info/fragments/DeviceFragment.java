package com.dranonor.devicesettings.info.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.DeviceInformation;

/**
 * Lists build, identity, locale and telephony values from DeviceInformation. They are read once
 * per view creation.
 */
public class DeviceFragment extends Fragment {

    private Context context;


    /**
     * Fragments need a public no-arg constructor so the system can recreate them, for example
     * after a configuration change.
     */
    public DeviceFragment() {

    }

    @SuppressLint({"HardwareIds", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        // Cached on the first view creation. Later views reuse the same context.
        if (context == null) {
            context = requireContext();
        }

        DeviceInformation deviceInformation = new DeviceInformation(context);
        TextView t1 = view.findViewById(R.id.device);
        t1.setText(deviceInformation.getDevice());

        TextView t2 = view.findViewById(R.id.board);
        t2.setText(deviceInformation.getBoard());

        TextView t3 = view.findViewById(R.id.deviceName);
        t3.setText(deviceInformation.getDeviceName());

        TextView t4 = view.findViewById(R.id.model);
        t4.setText(deviceInformation.getModel());

        TextView t5 = view.findViewById(R.id.manufacturer);
        t5.setText(deviceInformation.getManufacturer());

        TextView t6 = view.findViewById(R.id.hardware);
        t6.setText(deviceInformation.getHardware());

        TextView t7 = view.findViewById(R.id.brand);
        t7.setText(deviceInformation.getBuildBrand());

        TextView t8 = view.findViewById(R.id.fingerprint);
        t8.setText(deviceInformation.getFingerprint());

        TextView t9 = view.findViewById(R.id.deviceId);
        t9.setText(deviceInformation.getAndroidId());

        TextView t10 = view.findViewById(R.id.language);
        t10.setText(deviceInformation.getLanguage());

        TextView t11 = view.findViewById(R.id.deviceType);
        t11.setText(deviceInformation.getPhoneType());

        TextView t12 = view.findViewById(R.id.networkType);
        t12.setText(deviceInformation.getNetworkType());

        TextView t13 = view.findViewById(R.id.operator1);
        t13.setText(deviceInformation.getOperator());

        TextView t14 = view.findViewById(R.id.usbHost);
        // checkInfo receives requireContext() rather than the cached field. Its boolean picks
        // between the two labels.
        if (deviceInformation.checkInfo(requireContext())) {
            t14.setText("Supported");
        } else {
            t14.setText("Not Supported");
        }
        return view;
    }
}
