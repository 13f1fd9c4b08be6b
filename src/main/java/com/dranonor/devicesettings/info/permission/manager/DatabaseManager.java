/*
 * Keeps a local SQLite copy of the trackers and of each package's reports, with a link table that
 * joins report ids to tracker ids. A single instance, built on the application context, serves
 * every caller. Writers replace data in whole transactions: trackers are upserted by id, and a
 * package's reports are wiped and rewritten together with their links. Readers pick one report per
 * package, preferring an exact version-code match over the newest, and resolve its tracker ids to
 * stored trackers with one query per id.
 */
package com.dranonor.devicesettings.info.permission.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranonor.devicesettings.info.permission.object.Report;
import com.dranonor.devicesettings.info.permission.object.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLite store of the trackers and of each application's reports, as NetworkManager last fetched
 * them. One instance per process.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "trackers.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops every table and so
     * discards all stored trackers and reports.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Built lazily by getInstance; the synchronized getter keeps two threads from creating
     * separate helpers for the same file.
     */
    private static DatabaseManager instance;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the process-wide instance does not hold on
            // to whichever activity asked first.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE trackers (id INTEGER PRIMARY KEY, name TEXT, website TEXT, "
                + "code_signature TEXT, network_signature TEXT, description TEXT)");
        db.execSQL("CREATE TABLE reports (id INTEGER PRIMARY KEY, package_name TEXT, version TEXT, "
                + "version_code INTEGER, creation_date INTEGER, update_date INTEGER, source TEXT)");
        // The composite key lets a tracker id appear once per report; no foreign keys are
        // declared, so insertOrUpdateReports cleans up links by hand.
        db.execSQL("CREATE TABLE report_trackers (report_id INTEGER, tracker_id INTEGER, "
                + "PRIMARY KEY (report_id, tracker_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS report_trackers");
        db.execSQL("DROP TABLE IF EXISTS reports");
        db.execSQL("DROP TABLE IF EXISTS trackers");
        onCreate(db);
    }

    /**
     * Adds the trackers, replacing those with the same id.
     */
    public void insertOrUpdateTrackers(List<Tracker> trackers) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows go in one transaction: if any insert throws, endTransaction runs without the
        // success mark and nothing from this batch is kept.
        db.beginTransaction();
        try {
            for (Tracker tracker : trackers) {
                ContentValues values = new ContentValues();
                values.put("id", tracker.id);
                values.put("name", tracker.name);
                values.put("website", tracker.website);
                values.put("code_signature", tracker.codeSignature);
                values.put("network_signature", tracker.networkSignature);
                values.put("description", tracker.description);
                // A row with the same id is deleted and inserted again, so every column takes the
                // new values; stored trackers that are not in the list stay untouched.
                db.insertWithOnConflict("trackers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces every stored report of the package with the given ones.
     */
    public void insertOrUpdateReports(String packageName, List<Report> reports) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Links go first because their filter looks up reports by package name; deleting the
            // reports first would leave these links with nothing to match.
            db.delete("report_trackers", "report_id IN (SELECT id FROM reports WHERE package_name = ?)",
                    new String[]{packageName});
            db.delete("reports", "package_name = ?", new String[]{packageName});
            for (Report report : reports) {
                ContentValues values = new ContentValues();
                values.put("id", report.id);
                values.put("package_name", packageName);
                values.put("version", report.version);
                values.put("version_code", report.versionCode);
                // Dates are stored as epoch milliseconds, with SQL NULL for a missing date, so
                // getReportFor can tell an absent date from zero.
                values.put("creation_date", report.creationDate == null ? null : report.creationDate.getTime());
                values.put("update_date", report.updateDate == null ? null : report.updateDate.getTime());
                values.put("source", report.source);
                db.insertWithOnConflict("reports", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                for (Long trackerId : report.trackers) {
                    ContentValues link = new ContentValues();
                    link.put("report_id", report.id);
                    link.put("tracker_id", trackerId);
                    // A repeated (report, tracker) pair is skipped instead of failing, so the
                    // transaction is not aborted.
                    db.insertWithOnConflict("report_trackers", null, link, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The package's report for the installed version code, else its newest report, else null.
     */
    public Report getReportFor(String packageName, long versionCode) {
        List<Report> reports = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("reports",
                new String[]{"id", "version", "version_code", "creation_date", "update_date", "source"},
                "package_name = ?", new String[]{packageName}, null, null, "creation_date DESC");
        try {
            while (cursor.moveToNext()) {
                Report report = new Report();
                report.id = cursor.getLong(0);
                report.version = cursor.getString(1);
                report.versionCode = cursor.getLong(2);
                report.creationDate = cursor.isNull(3) ? null : new Date(cursor.getLong(3));
                report.updateDate = cursor.isNull(4) ? null : new Date(cursor.getLong(4));
                report.source = cursor.getString(5);
                reports.add(report);
            }
        } finally {
            cursor.close();
        }
        if (reports.isEmpty()) {
            return null;
        }
        // Defaults to the newest report; the loop then switches to the first report, in date
        // order, whose version code equals the installed one. With stored codes 30, 20, 10, an
        // installed 20 gives the 20 report and an installed 25 gives the 30 report.
        Report found = reports.get(0);
        for (Report report : reports) {
            if (report.versionCode == versionCode) {
                found = report;
                break;
            }
        }
        // Only the chosen report gets its tracker ids, which costs one extra query instead of
        // loading links for every row.
        found.trackers = getReportTrackerIds(found.id);
        return found;
    }

    /**
     * Gives an empty set when the report has no links.
     */
    private Set<Long> getReportTrackerIds(long reportId) {
        Set<Long> ids = new HashSet<>();
        Cursor cursor = getReadableDatabase().query("report_trackers", new String[]{"tracker_id"},
                "report_id = ?", new String[]{String.valueOf(reportId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * The stored tracker with this id, or null.
     */
    public Tracker getTracker(long trackerId) {
        Cursor cursor = getReadableDatabase().query("trackers",
                new String[]{"id", "name", "website", "code_signature", "network_signature", "description"},
                "id = ?", new String[]{String.valueOf(trackerId)}, null, null, null);
        try {
            // An unknown id gives null, not an exception; getTrackers relies on this to skip ids
            // whose tracker was never stored.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Tracker tracker = new Tracker();
            tracker.id = cursor.getLong(0);
            tracker.name = cursor.getString(1);
            tracker.website = cursor.getString(2);
            tracker.codeSignature = cursor.getString(3);
            tracker.networkSignature = cursor.getString(4);
            tracker.description = cursor.getString(5);
            return tracker;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored trackers among these ids; ids with no stored tracker are left out.
     */
    public Set<Tracker> getTrackers(Set<Long> trackerIds) {
        // Trackers are equal by id, so the set holds each tracker once.
        Set<Tracker> trackers = new HashSet<>();
        for (Long trackerId : trackerIds) {
            Tracker tracker = getTracker(trackerId);
            if (tracker != null) {
                trackers.add(tracker);
            }
        }
        return trackers;
    }
}
