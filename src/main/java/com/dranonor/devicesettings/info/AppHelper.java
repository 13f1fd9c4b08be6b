/*
 * Application subclass carrying process-wide static state: a boolean starting true and a
 * PackageManager reference.
 */
package com.dranonor.devicesettings.info;

import android.app.Application;
import android.content.pm.PackageManager;

public class AppHelper extends Application {

    public static boolean tracker_check = true;
    public static PackageManager packageManager;

}
