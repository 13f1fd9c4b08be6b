package com.dranonor.devicesettings.info.permission.object;

/**
 * A tracker known to the tracker-reports service. Two trackers are equal when their ids are.
 */
public class Tracker {
    public long id;

    public String name;

    public String website;

    /**
     * Package or class name prefix that shows the tracker in an app's code.
     */
    public String codeSignature;

    /**
     * Pattern of the host names the tracker talks to.
     */
    public String networkSignature;

    public String description;

    @Override
    public boolean equals(Object o) {
        return o instanceof Tracker && ((Tracker) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
