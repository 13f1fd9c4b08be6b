package com.dranonor.devicesettings.info;

import android.app.Activity;

/**
 * Screen transitions shared by the activities of this package and of the permission package.
 */
public class AppConstants {

    /**
     * Opening a screen: the new one slides in from the right while the old one leaves to the left.
     */
    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    /**
     * Going back: the previous screen slides in from the left while this one leaves to the right.
     */
    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }
}
