/*
 * Holds one permission requested by one app, together with its grant, danger and system-app flags,
 * as built by ScanAllDataList.Add_Value.
 */
package com.dranonor.devicesettings.info.permission.classes;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class PermissionListClass {

    /**
     * Add_Value fills every string except Permission_Id, which keeps its empty default.
     */
    public String   Permission_App_Name = "",
                    Permission_Id ="",
                    Permission_Name = "",
                    Permission_PkgName = "";

    public boolean Permission_System_App = false;
    public boolean Permission_isDangerous = false;
    public boolean Permission_isGRANTED = false;

    // store app icon data
    public Drawable icon_drawable =null;
    public PackageInfo packageInfo = null;

}
