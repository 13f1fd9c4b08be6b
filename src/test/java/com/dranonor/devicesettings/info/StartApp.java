package com.dranonor.devicesettings.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonor.devicesettings.info.permission.manager.NetworkManager;
import com.dranonor.devicesettings.info.stubs.TrackerReportsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches SplashActivity as Android would, with the tracker-reports
 * stand-in running, follows it to the start screen and prints what that screen shows. Not a test
 * of its own (surefire's default names leave it out); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TrackerReportsServer server = new TrackerReportsServer();
        server.start(0);
        try {
            RuntimeEnvironment.getApplication()
                    .getSharedPreferences(NetworkManager.PREFERENCES, 0).edit()
                    .putString(NetworkManager.BASE_URL, server.getBaseUrl()).commit();
            Activity start = AppFlow.start();
            System.out.println("Launched SplashActivity, which opened "
                    + start.getClass().getSimpleName() + ". The start screen shows:");
            print(start.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
