/*
 * Holds the system TelephonyManager, looked up once from the Context passed to the constructor and
 * kept in a private field.
 */
package com.dranonor.devicesettings.info;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyBasic {

    private TelephonyManager telephonyManager;

    public TelephonyBasic(Context context){
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
