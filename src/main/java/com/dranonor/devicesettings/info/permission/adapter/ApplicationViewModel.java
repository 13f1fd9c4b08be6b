/*
 * Plain mutable holder for one installed app's display data: identity, version, install source,
 * icon, detected trackers, requested permissions and a report.
 * ApplicationListAdapter.OnAppClickListener callbacks receive it, and it has no behaviour, so
 * whoever builds it sets every field.
 */
package com.dranonor.devicesettings.info.permission.adapter;

import android.graphics.drawable.Drawable;

import com.dranonor.devicesettings.info.permission.object.Report;
import com.dranonor.devicesettings.info.permission.object.Tracker;

import java.util.Set;

public class ApplicationViewModel {
    public boolean isVisible;

    public String packageName;

    public CharSequence label;

    public int versionCode;

    public String versionName;

    public String source;

    public String installerPackageName;

    public Drawable icon;

    public Set<Tracker> trackers;

    public String[] requestedPermissions;

    public Report report;
}
