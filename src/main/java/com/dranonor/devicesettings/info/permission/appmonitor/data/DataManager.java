/*
 * Answers whether this app holds usage access, through one lazily created shared instance that
 * keeps no state of its own.
 */
package com.dranonor.devicesettings.info.permission.appmonitor.data;

import android.app.AppOpsManager;
import android.content.Context;

public class DataManager {

    private static DataManager mInstance;

    public static DataManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    /**
     * Usage access is an app-op, so it is read through AppOpsManager. Only MODE_ALLOWED counts.
     */
    public boolean hasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null) {
            // The op is checked for this process's uid and package. The NoThrow variant returns an
            // error mode instead of throwing when the two do not match, and that mode counts as
            // not allowed.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        // Without the app-ops service, access is reported as missing.
        return false;
    }
}
