/*
 * Holds shared ad unit IDs and preference keys, plus a connectivity check that runs before ads are
 * loaded. The short string constants are FastSave keys read by the activities. isOnline stores its
 * result in the static is_online as well as returning it.
 */
package com.dranonor.devicesettings.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DranoNor_Class {
    public static String ad_mob_pub_id = "pub-XXXXXXXXXXXXXXXX";
    public static String ad_mob_banner_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_interstitial_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ad_mob_native_ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String share_link = "http://play.google.com/store/apps/details?id=" ;
    public static final String rate_us_link = "http://play.google.com/store/apps/details?id=" ;

    public static final String Check_Google_Play_Store = "00i" ;
    public static final String European_Users = "00w" ;

    public static final String ADS_CONSENT_SET_KEY = "00wq" ;

    public static final String Full_Ad_Hide = "01q" ;

    public static boolean is_online = false;
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Online only when an active network exists and reports connected-or-connecting, available
        // and connected; with no active network the result is false.
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()&& connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected())
        {
            is_online = true;

        } else {
            is_online = false;
        }
        return is_online;
    }
}
