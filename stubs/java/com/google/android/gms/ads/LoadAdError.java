/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever loads.
 * Every load ends in its failure callback; the views are plain, empty views.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The answer to every load: no ad is to be had. */
    static final LoadAdError NO_FILL = new LoadAdError(3, "No fill: ads are not available in this build");

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
