/*
 * Turns a permission string into the localized name of its group. Matching is by exact,
 * case-sensitive string in one switch, so unknown, custom or misspelled names fall through to the
 * empty result, and the result never holds more than one label.
 */
package com.dranonor.devicesettings.info.permission.classes;

import android.content.Context;

import com.dranonor.devicesettings.info.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps an Android permission name to the label of its permission group. The groups are the ones
 * the dashboard adapters test; all storage permissions, MANAGE_EXTERNAL_STORAGE included, share
 * the Storage label.
 */
public class Permission {

    /**
     * Returns a list whose first entry is the group label of permission, or an empty list when the
     * permission belongs to none of the groups.
     */
    public static List<String> transformText(Context context, String permission) {
        // Each call builds a fresh list, so the caller can add to it without touching other
        // results.
        List<String> list = new ArrayList<>();
        // A null name gives the empty list instead of the NullPointerException a string switch
        // throws on null.
        if (permission == null) {
            return list;
        }
        // Holds a string resource id, which is resolved only after a case has matched.
        int label;
        switch (permission) {
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                label = R.string.permission_name_calendar;
                break;
            case "android.permission.CAMERA":
                label = R.string.permission_name_camera;
                break;
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
                label = R.string.permission_name_contacts;
                break;
            case "android.permission.GET_ACCOUNTS":
                label = R.string.permission_name_accounts;
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                label = R.string.permission_name_location;
                break;
            case "android.permission.RECORD_AUDIO":
                label = R.string.permission_name_microphone;
                break;
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            // The voicemail permission maps to the phone label under both its com.android prefix
            // and its android.permission prefix.
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
            case "android.permission.READ_PHONE_NUMBERS":
            case "android.permission.ANSWER_PHONE_CALLS":
                label = R.string.permission_name_phone;
                break;
            case "android.permission.BODY_SENSORS":
                label = R.string.permission_name_sensors;
                break;
            case "android.permission.RECEIVE_MMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.READ_SMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.SEND_SMS":
                label = R.string.permission_name_sms;
                break;
            // Media read permissions join the storage group, so an app that asks only for images
            // gets the same label as one that asks for external storage.
            case "android.permission.READ_MEDIA_AUDIO":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.MANAGE_EXTERNAL_STORAGE":
                label = R.string.permission_name_storage;
                break;
            case "android.permission.POST_NOTIFICATIONS":
                label = R.string.permission_notification;
                break;
            case "android.permission.BLUETOOTH_CONNECT":
                label = R.string.permission_bluetooth;
                break;
            // Example: android.permission.INTERNET matches no case and returns an empty list here,
            // before any resource lookup.
            default:
                return list;
        }
        // getString resolves the label in the context's current configuration, so the text follows
        // the device language.
        list.add(context.getString(label));
        return list;
    }
}
