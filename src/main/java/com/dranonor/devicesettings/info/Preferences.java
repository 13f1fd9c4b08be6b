/*
 * Wraps one named SharedPreferences file holding two strings, the brightness text and the sleep
 * text. The getters fall back to defaults, and the setters write synchronously with commit.
 */
package com.dranonor.devicesettings.info;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private String PREFMANAGER_NAME = "Edge_Light_notification";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    int APP_STA = 0;

    private String isSingle = "isSingle";

    private String txtbright_val = "txtbright_val";
    private String txtsleep = "txtsleep";

    public Preferences(Context context) {
        // Mode 0 is MODE_PRIVATE, and one shared editor serves both setters.
        pref = context.getSharedPreferences(PREFMANAGER_NAME, 0);
        editor = pref.edit();
    }

    public String getBrightnessText() {
        return pref.getString(txtbright_val, "");
    }

    public void setBrightnessText(String brightness_text) {
        editor.putString(txtbright_val, brightness_text);
        editor.commit();
    }

    public String getSleepText() {
        // Falls back to "10 min" when nothing has been saved yet.
        return pref.getString(txtsleep, "10 min");
    }

    public void setSleepText(String sleep_text) {
        editor.putString(txtsleep, sleep_text);
        editor.commit();
    }


}
