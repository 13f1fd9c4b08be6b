/*
 * Fills the battery screen with values read once from DeviceInformation and BatteryInfo when the
 * view is created. It then registers ChargingReciever for battery and power broadcasts so the wave
 * gauge keeps updating. The receiver is registered on the Context in onCreateView and removed in
 * onDestroyView, so the two calls stay paired for each view.
 */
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

    /**
     * The wave gauge that ChargingReciever updates after the view is created.
     */
    WaveLoadingView batteryP;
    private Context context;
    private Activity activity;
    private int batteryInt;
    /**
     * Holds the receiver registered in onCreateView so onDestroyView can unregister that same
     * instance.
     */
    private ChargingReciever chargingReciever;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery, container, false);

        // Both are captured only once, so a recreated view reuses the Context and Activity from
        // the first creation.
        if (context == null && activity == null) {
            context = requireContext();
            activity = requireActivity();
        }

        DeviceInformation deviceInformation = new DeviceInformation(context, activity);
        BatteryInfo batteryInfo = new BatteryInfo(context);
        TextView health = view.findViewById(R.id.health);
        health.setText(deviceInformation.getBatteryHealth().toUpperCase());

        TextView batPercentage = view.findViewById(R.id.batPercentage);
        // The percent text is a snapshot; only the wave below is refreshed by broadcasts.
        batPercentage.setText(deviceInformation.getBatteryPercent() + "%");

        TextView powerSource = view.findViewById(R.id.power_source);
        // The charging state is read once; power source and status text do not change until the
        // view is rebuilt.
        if (batteryInfo.isCharging()) {
            powerSource.setText("Connected");
        } else {
            powerSource.setText("Disconnected");
        }

        TextView batStatus = view.findViewById(R.id.bat_status);
        if (batteryInfo.isCharging())
            batStatus.setText("Charging");
        else {
            batStatus.setText("Discharging");
        }

        TextView batTemperature = view.findViewById(R.id.bat_temperature);
        batTemperature.setText(deviceInformation.getBatteryTemperature() + " °C");

        TextView technology = view.findViewById(R.id.technology);
        technology.setText(deviceInformation.getBatteryTechnology());

        TextView voltage = view.findViewById(R.id.voltage);
        voltage.setText(deviceInformation.getBatteryVoltage() + " mV");

        TextView capacity = view.findViewById(R.id.capacity);
        // getBatteryCapacity takes the Context in addition to the one given to the constructor.
        capacity.setText(deviceInformation.getBatteryCapacity(context) + " mAh");

        // A second DeviceInformation fills the smaller voltage and temperature labels with the
        // same kinds of values as above.
        DeviceInformation deviceInformation1 = new DeviceInformation(context, getActivity());
        TextView tvTemp = view.findViewById(R.id.tv_temp);
        @SuppressLint("SetTextI18n") TextView tvVolt = view.findViewById(R.id.tv_volt);
        tvVolt.setText(deviceInformation1.getBatteryVoltage() + " mV");
        tvTemp.setText(deviceInformation1.getBatteryTemperature() + " °C");

        // Seeds the gauge before any broadcast arrives, for example showing "57 %" at progress 57.
        batteryInt = batteryInfo.batteryPercentage();

        batteryP = view.findViewById(R.id.batteryProgress);
        batteryP.setCenterTitle(batteryInt + " %");
        batteryP.setProgressValue(batteryInt);

        // A new receiver on each view creation, bound to the new gauge.
        chargingReciever = new ChargingReciever(batteryP, context);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // ACTION_BATTERY_CHANGED is sticky, so on registration the receiver gets the last battery
        // state right away, plus later changes and plug events.
        context.registerReceiver(chargingReciever, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needed because each onCreateView registers a new receiver; skipping it would leave
        // receivers registered after the view is gone.
        context.unregisterReceiver(chargingReciever);
    }
}
