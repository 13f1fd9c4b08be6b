package com.dranonor.devicesettings.info.permission.appmonitor.util;

/**
 * The time ranges the usage lists can read, in list position order. AppUtil.getTimeRange turns one
 * into start and end times.
 */
public enum SortEnum {
    TODAY,
    YESTERDAY,
    THIS_WEEK,
    THIS_MONTH;

    /**
     * The range at a list position; a position outside the list gives TODAY.
     */
    public static SortEnum getSortEnum(int position) {
        SortEnum[] ranges = values();
        if (position >= 0 && position < ranges.length) {
            return ranges[position];
        }
        return TODAY;
    }
}
