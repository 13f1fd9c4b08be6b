/*
 * Keeps a wave-style progress view in step with the battery level. Each broadcast it receives,
 * except a charger being connected, sets the view to the current percentage read through
 * BatteryInfo.
 */
package com.dranonor.devicesettings.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.itangqi.waveloadingview.WaveLoadingView;

public class ChargingReciever extends BroadcastReceiver {

    private final WaveLoadingView progressBar;
    private final BatteryInfo batteryInfo;

    public ChargingReciever(WaveLoadingView progressBar, Context context) {
        this.progressBar = progressBar;
        batteryInfo = new BatteryInfo(context);


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The level is refreshed for every action except a charger being connected
        if (!intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            // The percentage is queried from the library at receive time rather than read from the
            // intent's extras.
            progressBar.setProgressValue(batteryInfo.batteryPercentage());
        }

    }
}
