/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever loads.
 * Every load ends in its failure callback; the views are plain, empty views.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
