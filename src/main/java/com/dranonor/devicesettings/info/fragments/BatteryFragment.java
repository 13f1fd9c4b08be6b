package com.dranonor.devicesettings.info.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.BatteryInfo;
import com.dranonor.devicesettings.info.ChargingReciever;
import com.dranonor.devicesettings.info.DeviceInformation;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Shows a one-time snapshot of battery values taken when the view is created; only the wave
 * follows the battery later, through ChargingReciever, while the view exists.
 */
public class BatteryFragment extends Fragment {

    WaveLoadingView batteryP;
    private Context context;
    private Activity activity;
    private int batteryInt;
    private ChargingReciever chargingReciever;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery, container, false);

        // Both are cached only on the first view creation, while both are still null. A recreated
        // view reuses them.
        if (context == null && activity == null) {
            context = requireContext();
            activity = requireActivity();
        }

        DeviceInformation deviceInformation = new DeviceInformation(context, activity);
        BatteryInfo batteryInfo = new BatteryInfo(context);
        TextView t1 = view.findViewById(R.id.health);
        t1.setText(deviceInformation.getBatteryHealth().toUpperCase());

        TextView t12 = view.findViewById(R.id.batPercentage);
        t12.setText(deviceInformation.getBatteryPercent() + "%");

        TextView t13 = view.findViewById(R.id.power_source);
        // The power-source and status labels each call isCharging() separately.
        if (batteryInfo.isCharging()) {
            t13.setText("Connected");
        } else {
            t13.setText("Disconnected");
        }

        TextView t14 = view.findViewById(R.id.bat_status);
        if (batteryInfo.isCharging())
            t14.setText("Charging");
        else {
            t14.setText("Discharging");
        }

        TextView t15 = view.findViewById(R.id.bat_temperature);
        t15.setText(deviceInformation.getBatteryTemperature() + " °C");

        TextView t16 = view.findViewById(R.id.technology);
        t16.setText(deviceInformation.getBatteryTechnology());

        TextView t17 = view.findViewById(R.id.voltage);
        t17.setText(deviceInformation.getBatteryVoltage() + " mV");

        TextView t18 = view.findViewById(R.id.capacity);
        t18.setText(deviceInformation.getBatteryCapacity(context) + " mAh");

        // A second DeviceInformation, built with getActivity(), re-reads voltage and temperature
        // for the tv_volt and tv_temp views.
        DeviceInformation deviceInformation1 = new DeviceInformation(context, getActivity());
        TextView textView = view.findViewById(R.id.tv_temp);
        @SuppressLint("SetTextI18n") TextView textView2 = view.findViewById(R.id.tv_volt);
        textView2.setText(deviceInformation1.getBatteryVoltage() + " mV");
        textView.setText(deviceInformation1.getBatteryTemperature() + " °C");

        // The wave level and centre title use the same integer. For example, 57 shows "57 %" and
        // fills to 57.
        batteryInt = batteryInfo.batteryPercentage();

        batteryP = view.findViewById(R.id.batteryProgress);
        batteryP.setCenterTitle(batteryInt + " %");
        batteryP.setProgressValue(batteryInt);

        chargingReciever = new ChargingReciever(batteryP, context);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.registerReceiver(chargingReciever, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(chargingReciever);
    }
}
