/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever loads.
 * Every load ends in its failure callback; the views are plain, empty views.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
