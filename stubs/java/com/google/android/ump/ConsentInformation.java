/*
 * Stand-in for the Google User Messaging Platform (not served by any registry). It answers as for a
 * user to whom consent applies; the consent it keeps is stored in a private preferences file.
 */
package com.google.android.ump;

public interface ConsentInformation {
    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    int getConsentStatus();

    /** Clears the stored consent, so that it is asked for again. */
    void reset();
}
