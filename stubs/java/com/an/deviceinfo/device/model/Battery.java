// Stand-in for the DeviceInfo library's com.an.deviceinfo.device.model.Battery: the battery level
// and charging state, read from the sticky ACTION_BATTERY_CHANGED broadcast.
package com.an.deviceinfo.device.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class Battery {

    private final Context context;

    public Battery(Context context) {
        this.context = context;
    }

    /** The last ACTION_BATTERY_CHANGED broadcast, or an empty intent when none was sent yet. */
    private Intent batteryStatus() {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null ? intent : new Intent();
    }

    /** Level as a percentage of the scale, 0 when the level is unknown. */
    public int getBatteryPercent() {
        Intent intent = batteryStatus();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 0;
        }
        return level * 100 / scale;
    }

    /** True while the device is plugged into a power source. */
    public boolean isPhoneCharging() {
        return batteryStatus().getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
