/*
 * Broadcast receiver for the evening alarm that Noty_Class.myAlarmNight schedules; on each
 * broadcast it posts the wifi reminder notification.
 */
package com.dranonor.devicesettings.info.GetFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GetFolder extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs on every alarm delivery, so the notification is rebuilt and reposted each evening.
        Noty_Class.set_noty_night(context);
    }
}
