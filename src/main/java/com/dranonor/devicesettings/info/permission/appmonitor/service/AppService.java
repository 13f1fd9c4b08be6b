/*
 * Waits for the user to grant usage access, then returns to the monitor screen. onStartCommand
 * either goes straight to showMonitor or registers an app-op listener before sending the user to
 * the settings screen. The listener and onDestroy share mListener, which is set while watching and
 * cleared when the service ends.
 */
package com.dranonor.devicesettings.info.permission.appmonitor.service;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.dranonor.devicesettings.info.permission.appmonitor.data.DataManager;
import com.dranonor.devicesettings.info.permission.appmonitor.ui.AppMonitorActivity;

/**
 * Started with the extra "service_action" = "service_action_check": opens the usage-access
 * settings screen and watches the usage-stats app-op. Once access is granted it brings
 * AppMonitorActivity back to the front, whose onNewIntent loads the list, and stops.
 */
public class AppService extends Service {

    private AppOpsManager mAppOps;
    private AppOpsManager.OnOpChangedListener mListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other start, a null intent after a restart included, just stops the service.
        if (intent != null && "service_action_check".equals(intent.getStringExtra("service_action"))) {
            if (DataManager.getInstance().hasPermission(this)) {
                showMonitor();
            } else {
                // The watcher is registered before the settings screen opens, so a grant made
                // there is not missed.
                watchUsageAccess();
                Intent settings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settings);
            }
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void watchUsageAccess() {
        // A second check request while already watching keeps the existing listener instead of
        // registering another one.
        if (mListener != null) {
            return;
        }
        mAppOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        mListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // The callback fires on any mode change of the op, revocation included, so access
                // is checked again before moving on.
                if (DataManager.getInstance().hasPermission(AppService.this)) {
                    showMonitor();
                }
            }
        };
        mAppOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getPackageName(), mListener);
    }

    /**
     * AppMonitorActivity is singleTop, so an open one gets onNewIntent instead of a new copy.
     */
    private void showMonitor() {
        Intent intent = new Intent(this, AppMonitorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Stopping leads to onDestroy, which unregisters the watcher.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mListener != null) {
            mAppOps.stopWatchingMode(mListener);
            mListener = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
