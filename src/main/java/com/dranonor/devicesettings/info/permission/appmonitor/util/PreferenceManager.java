package com.dranonor.devicesettings.info.permission.appmonitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app monitor's stored settings, such as "sort_list", "hide_system_apps" and
 * "hide_uninstall_apps". getInstance returns the last one created, so one must have been created
 * first. Unset keys read as 0 and false.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "app_monitor";

    private static PreferenceManager mInstance;

    private final SharedPreferences pref;

    public PreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mInstance = this;
    }

    public static PreferenceManager getInstance() {
        return mInstance;
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }
}
