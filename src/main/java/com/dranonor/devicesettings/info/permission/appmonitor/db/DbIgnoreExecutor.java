package com.dranonor.devicesettings.info.permission.appmonitor.db;

import android.content.ContentValues;

import com.dranonor.devicesettings.info.permission.appmonitor.data.AppItem;

/**
 * Writes to the "ignore" table through the newest DbHelper, so a DbHelper must have been created
 * before getInstance is used.
 */
public class DbIgnoreExecutor {

    private static DbIgnoreExecutor mInstance;
    private final DbHelper mHelper;

    private DbIgnoreExecutor(DbHelper helper) {
        mHelper = helper;
    }

    static void init(DbHelper helper) {
        mInstance = new DbIgnoreExecutor(helper);
    }

    public static DbIgnoreExecutor getInstance() {
        return mInstance;
    }

    /**
     * Stores the item's package with the current time.
     */
    public void insertItem(AppItem item) {
        ContentValues values = new ContentValues();
        values.put("package_name", item.mPackageName);
        values.put("created_time", System.currentTimeMillis());
        mHelper.getWritableDatabase().insert("ignore", null, values);
    }
}
