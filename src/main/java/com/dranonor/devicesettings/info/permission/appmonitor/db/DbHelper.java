package com.dranonor.devicesettings.info.permission.appmonitor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app monitor's database. Its table "ignore" holds the packages kept out of the usage lists.
 * Each new helper also becomes the one DbIgnoreExecutor writes through.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "app_monitor.db";
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DbIgnoreExecutor.init(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ignore (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, created_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version so far.
    }
}
