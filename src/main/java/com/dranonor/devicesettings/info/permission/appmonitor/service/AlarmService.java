/*
 * Runs AlarmUtil.setAlarm with the application context once for each start request and keeps no
 * state between requests.
 */
package com.dranonor.devicesettings.info.permission.appmonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dranonor.devicesettings.info.permission.appmonitor.util.AlarmUtil;

/**
 * Sets the daily alarm of AlarmUtil, then stops.
 */
public class AlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmUtil.setAlarm(getApplicationContext());
        // stopSelf(startId) stops the service only if no newer start is pending. START_NOT_STICKY
        // keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
