/*
 * Stand-in for the Google User Messaging Platform (not served by any registry). It answers as for a
 * user to whom consent applies; the consent it keeps is stored in a private preferences file.
 */
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserMessagingPlatform {
    static final String PREFERENCES = "ump_consent";
    static final String KEY_STATUS = "consent_status";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        final SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return new ConsentInformation() {
            @Override
            public int getConsentStatus() {
                return preferences.getInt(KEY_STATUS, ConsentStatus.REQUIRED);
            }

            @Override
            public void reset() {
                preferences.edit().clear().apply();
            }
        };
    }
}
