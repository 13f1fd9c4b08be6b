/*
 * Schedules a single wake-up alarm one day from now that sends a broadcast with the action
 * "ALARM_RECEIVER".
 */
package com.dranonor.devicesettings.info.permission.appmonitor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtil {


    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent alarmIntent = new Intent("ALARM_RECEIVER");
            // Request code 0 and the same action give an equal PendingIntent on every call, so
            // AlarmManager replaces the earlier alarm instead of adding another one.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(
                            context, 0, alarmIntent,
                            PendingIntent.FLAG_IMMUTABLE);
            // RTC_WAKEUP fires at wall-clock time now plus INTERVAL_DAY (86,400,000 ms). set()
            // does not repeat, so a later call is needed for each following day.
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    pendingIntent
            );
        }
    }
}
