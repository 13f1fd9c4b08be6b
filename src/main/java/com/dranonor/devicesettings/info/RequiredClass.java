package com.dranonor.devicesettings.info;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime-permission gate for the home buttons. The static methods act on the activity last
 * passed to the constructor.
 */
public class RequiredClass {

    static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * The runtime permissions the screens behind the home buttons read.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    static Activity activity;

    public RequiredClass(Activity activity) {
        RequiredClass.activity = activity;
    }

    /**
     * True only when every permission in PERMISSIONS is granted.
     */
    public static boolean HasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult().
     */
    public static void RequestPermissions() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * True while the system would still show its request for one of the permissions; false once
     * each refused one was refused with "don't ask again".
     */
    public static boolean checkRequestPermissionRationale() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Explains the refusal and offers the app's system settings page, where the permissions can
     * still be granted.
     */
    public static void openSettingDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.lbl_permission_denied)
                .setMessage(R.string.lbl_permission_denied_message)
                .setPositiveButton(R.string.lbl_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
