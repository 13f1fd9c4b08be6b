package com.dranonor.devicesettings.info;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Walks the app as a user does: from the launcher to the screen a job is reached from. */
public final class AppFlow {
    private AppFlow() {
    }

    /** Launches SplashActivity as Android does and shows the StartActivity it opens. */
    public static StartActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, StartActivity.class);
    }

    /** Shows the activity that `from` started last, as Android would, checking that it is `expected`. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return shown(from, expected).get();
    }

    /** As next, keeping the screen's controller to pause and resume it. */
    public static <T extends Activity> ActivityController<T> shown(Activity from, Class<T> expected) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Runs the main thread until `condition` holds, while background work goes on; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs what the main thread has queued, as the real looper would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
