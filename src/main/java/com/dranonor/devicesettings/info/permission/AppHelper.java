/*
 * Holds process-wide static state shared by the permission screens and formats timestamps; all
 * fields are static, so they are lost when the process dies.
 */
package com.dranonor.devicesettings.info.permission;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dranonor.devicesettings.info.permission.classes.AllAppsClass;
import com.dranonor.devicesettings.info.permission.classes.PermissionListClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppHelper extends Application {

    public static String[] mPermissionGroupNames;

    public static String Single_Permission_Name;

    //Dashboard Count
    public static int Permission_Count;

    public static List<PackageInfo> packageList ;
    public static PackageManager packageManager;

    public static AllAppsClass all_apps_data;
    //All Applications
    public static int Installed_App_Count, System_App_Count,LowRisk_App_Count,HighRisk_App_Count;

    //Permission Applist for particular entry
    public static ArrayList<PermissionListClass> array_PermisionClass = new ArrayList<PermissionListClass>();

    //All apps for individual list
    public static ArrayList<Object> array_all_apps = new ArrayList<Object>();

    //This list shows all app info
    public static List<PackageInfo> arry_package_info = new ArrayList<PackageInfo>();
    /**
     * Read by AppApkInfoActivity in onCreate; null until something assigns it, and null again
     * after the process is recreated.
     */
    public static PackageInfo selected_package_info = null;

    /**
     * Formats epoch milliseconds as day-month-year with 24-hour time in the default time zone,
     * creating a new formatter per call; for example, 0 in UTC gives "01-01-1970 00:00".
     */
    public static String formatDate(long p_date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        return dateFormat.format(new Date(p_date));

    }
}
