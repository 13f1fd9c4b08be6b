/*
 * Thin wrapper that exposes the device-info library's Battery model as a charge percentage and a
 * charging flag, created per Context.
 */
package com.dranonor.devicesettings.info;

import android.content.Context;

import com.an.deviceinfo.device.model.Battery;

public class BatteryInfo {

    private final Battery battery;

    public BatteryInfo(Context context) {
        battery = new Battery(context);
    }

    public int batteryPercentage() {
        return battery.getBatteryPercent();

    }

    public boolean isCharging() {

        return battery.isPhoneCharging();


    }

}
