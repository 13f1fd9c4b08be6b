/*
 * Holds one installed package's label, package name, version, dates, system flag, icon and
 * PackageInfo, as filled in by ScanAllDataList.
 */
package com.dranonor.devicesettings.info.permission.classes;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AllAppsClass {

    /**
     * Strings default to empty, so unset fields read as "" rather than null. ScanAllDataList
     * leaves app_version empty for system apps.
     */
    public String
         All_Permission="",
            app_name       ="",
            app_package    ="",
            app_version    ="",
            install_time   ="",
            last_update_time ="";

    public boolean is_SystemApp = false;
            // store app icon data
    public Drawable icon_drawable =null;
    public Bitmap  icon_bitmap =null;
    public PackageInfo packageInfo = null;
}
