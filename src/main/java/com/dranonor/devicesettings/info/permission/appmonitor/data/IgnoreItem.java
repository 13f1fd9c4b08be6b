package com.dranonor.devicesettings.info.permission.appmonitor.data;

/**
 * A row of the "ignore" table: a package kept out of the usage lists.
 */
public class IgnoreItem {

    public String mPackageName;
    /** When the package was ignored, in ms. */
    public long mCreated;
}
