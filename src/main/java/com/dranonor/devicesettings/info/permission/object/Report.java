package com.dranonor.devicesettings.info.permission.object;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * One analysis of one version of an app by the tracker-reports service.
 */
public class Report {
    public long id;

    public String version;

    public long versionCode;

    public Date creationDate;

    public Date updateDate;

    /**
     * Where the analysed build came from, e.g. a store name.
     */
    public String source;

    /**
     * Ids of the trackers found in that build.
     */
    public Set<Long> trackers = new HashSet<>();
}
