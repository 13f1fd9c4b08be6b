/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever loads.
 * Every load ends in its failure callback; the views are plain, empty views.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
