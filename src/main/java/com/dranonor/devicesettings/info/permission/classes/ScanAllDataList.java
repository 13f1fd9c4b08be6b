/*
 * Scans every installed package and its requested permissions, filling shared static lists and
 * counters in AppHelper. GetData stores the context, loads the permission group names and the
 * package list. For each package it builds an AllAppsClass record, bumps the system or installed
 * counter, and calls getPermissionsByPackageName. That method looks the package up again and keeps
 * only the permissions that Permission.transformText returns a name for. It adds one
 * PermissionListClass row per kept permission through Add_Value, classified with checkPermission
 * and isDangerous. GetData must set the static mContext before getPermissionsByPackageName runs.
 */
package com.dranonor.devicesettings.info.permission.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.permission.AppHelper;

import java.util.List;

public class ScanAllDataList {

    /**
     * Set by GetData and read by getPermissionsByPackageName, which has no context parameter of
     * its own.
     */
    static Context mContext = null;

    /**
     * Runs on the calling thread, does several package manager queries per app, and returns false.
     * It only adds to the AppHelper lists and counters and never clears them, so each further call
     * adds every package and permission again.
     */
    public static boolean GetData(Context mcontext) {
        mContext = mcontext;
        AppHelper.mPermissionGroupNames = mContext.getResources().getStringArray(R.array.All_Permission);

        AppHelper.packageManager = mContext.getPackageManager();

        // GET_PERMISSIONS makes each PackageInfo carry its requestedPermissions.
        AppHelper.packageList = AppHelper.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        for (PackageInfo pkgInfo : AppHelper.packageList) {

            // FLAG_SYSTEM picks the branch. The two branches differ in the counter they bump, in
            // is_SystemApp, and in the version: only the installed branch stores one.
            if (ScanAllDataList.isSystemPackage(pkgInfo)) {

                AppHelper.System_App_Count++;

                String Print_AppName = AppHelper.packageManager.getApplicationLabel(pkgInfo.applicationInfo).toString();
                String Print_PkgName = pkgInfo.packageName;
                String Print_Version = pkgInfo.versionName;

                String Print_First_Installed_Time = AppHelper.formatDate(pkgInfo.firstInstallTime);
                String Print_LastUpdate_Time = AppHelper.formatDate(pkgInfo.lastUpdateTime);

                Drawable Icon_draw = AppHelper.packageManager.getApplicationIcon(pkgInfo.applicationInfo);

                // all_apps_data is replaced by a new object for each package before it is added,
                // so each list entry is a separate record.
                AppHelper.all_apps_data = new AllAppsClass();

                AppHelper.all_apps_data.app_name = Print_AppName.trim();
                AppHelper.all_apps_data.app_package = Print_PkgName.trim();
                AppHelper.all_apps_data.install_time = Print_First_Installed_Time.trim();
                AppHelper.all_apps_data.last_update_time = Print_LastUpdate_Time.trim();
                AppHelper.all_apps_data.icon_drawable = Icon_draw;
                AppHelper.all_apps_data.packageInfo = pkgInfo;
                AppHelper.all_apps_data.is_SystemApp = true;

                AppHelper.array_all_apps.add(AppHelper.all_apps_data);
                AppHelper.arry_package_info.add(pkgInfo);

                getPermissionsByPackageName(Print_AppName, Print_PkgName, true, Icon_draw);


            } else {
                AppHelper.Installed_App_Count++;

                String Print_AppName = AppHelper.packageManager.getApplicationLabel(pkgInfo.applicationInfo).toString();
                String Print_PkgName = pkgInfo.packageName;
                String Print_Version = "";
                try {
                    // If this lookup throws NameNotFoundException, the version stays empty and the
                    // scan goes on to the next steps.
                    Print_Version = mContext.getPackageManager().getPackageInfo(Print_PkgName, 0).versionName;
                } catch (PackageManager.NameNotFoundException ignored) {

                }
                String Print_First_Installed_Time = AppHelper.formatDate(pkgInfo.firstInstallTime);
                String Print_LastUpdate_Time = AppHelper.formatDate(pkgInfo.lastUpdateTime);

                Drawable Icon_draw = AppHelper.packageManager.getApplicationIcon(pkgInfo.applicationInfo);

                AppHelper.all_apps_data = new AllAppsClass();

                AppHelper.all_apps_data.app_name = Print_AppName.trim();
                AppHelper.all_apps_data.app_package = Print_PkgName.trim();
                AppHelper.all_apps_data.app_version = Print_Version;
                AppHelper.all_apps_data.install_time = Print_First_Installed_Time.trim();
                AppHelper.all_apps_data.last_update_time = Print_LastUpdate_Time.trim();
                AppHelper.all_apps_data.icon_drawable = Icon_draw;
                AppHelper.all_apps_data.packageInfo = pkgInfo;
                AppHelper.all_apps_data.is_SystemApp = false;

                AppHelper.array_all_apps.add(AppHelper.all_apps_data);
                AppHelper.arry_package_info.add(pkgInfo);


                getPermissionsByPackageName(Print_AppName, Print_PkgName, false, Icon_draw);
            }
        }

        return false;
    }

    /**
     * Each requested permission yields at most one row. An app that requests no permissions has a
     * null requestedPermissions array, so the loop throws and the catch ends that app's rows with
     * none added. Any exception partway through keeps the rows already added, and GetData moves on
     * to the next package either way.
     */
    protected static String getPermissionsByPackageName(String appName, String pakagename,
                                                        boolean isSystemPackage, Drawable icon_draw) {
        StringBuilder permission_name = new StringBuilder();
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(pakagename, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            for (String requested_name : requestedPermissions) {
                // Only the first string of a non-empty list becomes the displayed name; an empty
                // list drops the permission.
                List<String> list = Permission.transformText(mContext, requested_name);

                if (list.size() != 0) {
                    // The four branches fix the isdangerous and isGranted arguments. For example,
                    // granted and dangerous passes (true, true), granted but not dangerous passes
                    // (false, true), and not granted but dangerous passes (true, false).
                    if (AppHelper.packageManager.checkPermission(requested_name,
                            packageInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                            if (ScanAllDataList.isDangerous(requested_name,
                                    AppHelper.packageManager)) {
                                    Add_Value(packageInfo, appName, list.get(0), pakagename, true, true,
                                            isSystemPackage, icon_draw);
                            } else {
                                    Add_Value(packageInfo, appName, list.get(0), pakagename, false, true,
                                            isSystemPackage, icon_draw);
                            }
                    } else {
                        if (ScanAllDataList.isDangerous(requested_name,
                                AppHelper.packageManager)) {
                                Add_Value(packageInfo, appName, list.get(0), pakagename, true, false,
                                        isSystemPackage, icon_draw);
                        } else {
                                Add_Value(packageInfo, appName, list.get(0), pakagename, false, false,
                                        isSystemPackage, icon_draw);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return permission_name.toString();
    }


    private static void Add_Value(PackageInfo packageInfo, String appname, String pname,
                                  String pkgname, boolean isdangerous, boolean isGranted,
                                  boolean isSystem_App, Drawable icon_drawable) {

        PermissionListClass permissionList = new PermissionListClass();
        permissionList.Permission_App_Name = appname;
        permissionList.Permission_Name = pname;

        permissionList.Permission_PkgName = pkgname;
        permissionList.Permission_isDangerous = isdangerous;
        permissionList.Permission_isGRANTED = isGranted;
        permissionList.Permission_System_App = isSystem_App;
        permissionList.packageInfo = packageInfo;
        permissionList.icon_drawable = icon_drawable;
        AppHelper.array_PermisionClass.add(permissionList);
    }


    /**
     * Compares the base protection (protectionLevel without its flag bits) with
     * PROTECTION_DANGEROUS. A permission the device does not define is not dangerous.
     */
    public static boolean isDangerous(String permission, PackageManager packageManager) {
        PermissionInfo info;
        try {
            info = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Example: PROTECTION_DANGEROUS (1) combined with PROTECTION_FLAG_INSTANT (0x1000) gives a
        // level of 0x1001. Masking that with 0xf leaves 1, so it counts as dangerous. A base of
        // PROTECTION_SIGNATURE (2) does not.
        if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updated system apps keep FLAG_SYSTEM, so they are counted as system apps here too.
     */
    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }



}
