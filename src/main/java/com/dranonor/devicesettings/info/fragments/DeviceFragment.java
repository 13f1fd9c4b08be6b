/*
 * Shows device, build, locale and telephony details as text, each read from a DeviceInformation
 * built on the fragment's Context. Every value is read once when the view is created, and the USB
 * host row shows a supported or not supported label.
 */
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

public class DeviceFragment extends Fragment {

    /**
     * Captured on the first onCreateView and reused for later views.
     */
    private Context context;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them, for example
     * after a configuration change.
     */
    public DeviceFragment() {

    }

    /**
     * HardwareIds covers the Android ID shown below; SetTextI18n covers the fixed English labels.
     */
    @SuppressLint({"HardwareIds", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        if (context == null) {
            context = requireContext();
        }

        // Uses the Context-only constructor, unlike the other fragments, which also pass an
        // Activity.
        DeviceInformation deviceInformation = new DeviceInformation(context);
        TextView device = view.findViewById(R.id.device);
        device.setText(deviceInformation.getDevice());

        TextView board = view.findViewById(R.id.board);
        board.setText(deviceInformation.getBoard());

        TextView deviceName = view.findViewById(R.id.deviceName);
        deviceName.setText(deviceInformation.getDeviceName());

        TextView model = view.findViewById(R.id.model);
        model.setText(deviceInformation.getModel());

        TextView manufacturer = view.findViewById(R.id.manufacturer);
        manufacturer.setText(deviceInformation.getManufacturer());

        TextView hardware = view.findViewById(R.id.hardware);
        hardware.setText(deviceInformation.getHardware());

        TextView brand = view.findViewById(R.id.brand);
        brand.setText(deviceInformation.getBuildBrand());

        TextView fingerprint = view.findViewById(R.id.fingerprint);
        fingerprint.setText(deviceInformation.getFingerprint());

        TextView deviceId = view.findViewById(R.id.deviceId);
        deviceId.setText(deviceInformation.getAndroidId());

        TextView language = view.findViewById(R.id.language);
        language.setText(deviceInformation.getLanguage());

        TextView deviceType = view.findViewById(R.id.deviceType);
        deviceType.setText(deviceInformation.getPhoneType());

        TextView networkType = view.findViewById(R.id.networkType);
        networkType.setText(deviceInformation.getNetworkType());

        TextView operator = view.findViewById(R.id.operator1);
        operator.setText(deviceInformation.getOperator());

        TextView usbHost = view.findViewById(R.id.usbHost);
        // checkInfo gets a fresh requireContext() rather than the stored field; true shows
        // "Supported" and false "Not Supported".
        if (deviceInformation.checkInfo(requireContext())) {
            usbHost.setText("Supported");
        } else {
            usbHost.setText("Not Supported");
        }
        return view;
    }
}
