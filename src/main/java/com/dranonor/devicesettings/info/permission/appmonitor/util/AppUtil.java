package com.dranonor.devicesettings.info.permission.appmonitor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

public class AppUtil {

    /**
     * Start and end of a range in ms, as {start, end}. TODAY runs from midnight to now, YESTERDAY
     * over the whole day before, THIS_WEEK from the week's first day and THIS_MONTH from the
     * month's first day, both to now.
     */
    public static long[] getTimeRange(SortEnum sortEnum) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long midnight = calendar.getTimeInMillis();

        switch (sortEnum) {
            case YESTERDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                return new long[]{calendar.getTimeInMillis(), midnight};
            case THIS_WEEK:
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                return new long[]{calendar.getTimeInMillis(), now};
            case THIS_MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                return new long[]{calendar.getTimeInMillis(), now};
            case TODAY:
            default:
                return new long[]{midnight, now};
        }
    }

    /**
     * An app can be opened when it has a launch intent.
     */
    public static boolean openable(PackageManager packageManager, String packageName) {
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    public static boolean isSystemApp(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's uid, or 0 for a package that is not installed.
     */
    public static int getAppUid(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The app's label, or the package name itself for a package that is not installed.
     */
    public static String parsePackageName(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * The app's icon, or the system's default app icon for a package that is not installed.
     */
    public static Drawable getPackageIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }
}
