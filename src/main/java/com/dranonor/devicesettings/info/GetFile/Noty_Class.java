/*
 * Schedules two daily repeating wall-clock alarms and supplies the notification actions they
 * trigger. myAlarmDAY sends a broadcast to GetInnerFile each day at 9:45, and myAlarmNight sends
 * one to GetFolder at 21:11. Those receivers call set_noty or set_noty_night, which post through
 * the two helper classes. Each alarm has its own broadcast request code, so scheduling one leaves
 * the other in place.
 */
package com.dranonor.devicesettings.info.GetFile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

public class Noty_Class {

    /**
     * Computes the next 9:45 local time and registers a daily repeating alarm from it.
     */
    public static void myAlarmDAY(Activity activity) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 45);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // If 9:45 today has already passed, for example when called at 10:00, the first trigger
        // moves to 9:45 tomorrow so it does not fire at once.
        if (calendar.getTime().compareTo(new Date()) < 0)
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent intent = new Intent(activity, GetInnerFile.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A matching request code and Intent resolve to the same PendingIntent, so calling
            // this again replaces the existing alarm instead of adding a second one.
            pendingIntent = PendingIntent.getBroadcast(activity, 2024, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(activity, 2024, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // If the alarm service is unavailable, nothing is scheduled and no error is raised.
        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device, and INTERVAL_DAY repeats every 24 hours from the first
            // trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Same scheme as myAlarmDAY for 21:11; if called at 22:00, the first trigger is 21:11 the next
     * day.
     */
    public static void myAlarmNight(Activity activity) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 11);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (calendar.getTime().compareTo(new Date()) < 0)
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent intent = new Intent(activity, GetFolder.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 2420 keeps this PendingIntent apart from the morning one with code
            // 2024.
            pendingIntent = PendingIntent.getBroadcast(activity, 2420, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(activity, 2420, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Called from GetInnerFile; the channel ID and name passed here become the shared statics in
     * NotificationHelper.
     */
    public static void set_noty(Context context) {

        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.createNotification("Turn on Bluetooth..", "Click to turn on bluetooth..", "2024", "com_dranonor_devicesettings_info_d");
    }

    /**
     * Called from GetFolder; passes the wifi texts and its own channel values to
     * NotificationHelper2.
     */
    public static void set_noty_night(Context context) {

        NotificationHelper2 notificationHelper = new NotificationHelper2(context);
        notificationHelper.createNotification("Turn on Wifi...", "Click to Turn on wifi...", "2420", "com_dranonor_devicesettings_info_n");
    }

}
