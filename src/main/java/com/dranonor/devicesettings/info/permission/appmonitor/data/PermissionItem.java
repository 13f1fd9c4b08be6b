package com.dranonor.devicesettings.info.permission.appmonitor.data;

/**
 * A permission group of the per-permission overview: its label, its icon and the apps that use it.
 */
public class PermissionItem {

    public String mName;
    public int mIcon;
    public String mApps;

    public PermissionItem(String name, int icon, String apps) {
        mName = name;
        mIcon = icon;
        mApps = apps;
    }
}
