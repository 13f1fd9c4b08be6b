/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever loads.
 * Every load ends in its failure callback; the views are plain, empty views.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad loads: the view stays empty. */
    public void loadAd(AdRequest request) {
    }

    /** Without an ad the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
