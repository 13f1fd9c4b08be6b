/*
 * Broadcast receiver for the morning alarm that Noty_Class.myAlarmDAY schedules; on each broadcast
 * it posts the Bluetooth reminder notification.
 */
package com.dranonor.devicesettings.info.GetFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GetInnerFile extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs on every alarm delivery, so the notification is rebuilt and reposted each morning.
        Noty_Class.set_noty(context);
    }
}
