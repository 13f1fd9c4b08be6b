package com.dranonor.devicesettings.info.permission.appmonitor.data;

/**
 * One app of the usage lists, filled in while the usage events are walked.
 */
public class AppItem {

    public String mPackageName;
    /** The app's label. */
    public String mName;
    /** Time of the last background event that closed a session, in ms. */
    public long mEventTime;
    /** Summed foreground time of the closed sessions, in ms. */
    public long mUsageTime;
    /** Number of sessions longer than five seconds. */
    public int mCount;
    /** Mobile bytes sent and received in the range. */
    public long mMobile;
    /** Whether the app has a launch intent. */
    public boolean mCanOpen;
    /** The app's requested permissions that belong to a group, each followed by ", ". */
    public String permissions = "";
}
