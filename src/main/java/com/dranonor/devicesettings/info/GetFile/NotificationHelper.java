/*
 * Builds and posts one high-importance notification that opens SplashActivity when tapped.
 * Noty_Class.set_noty creates a helper with a Context and calls createNotification with the title,
 * text and channel values. On Android O and later the channel is registered before posting. The
 * channel fields are static, so every instance shares the last values passed in.
 */
package com.dranonor.devicesettings.info.GetFile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.dranonor.devicesettings.info.R;
import com.dranonor.devicesettings.info.SplashActivity;

class NotificationHelper {

    private Context mContext;
    /**
     * Static, so it holds the channel ID from the latest createNotification call made through any
     * instance.
     */
    private static String NOTIFICATION_CHANNEL_ID = "2024";
    private static String NAME_IDS = "com_dranonor_devicesettings_info_d";

    NotificationHelper(Context context) {
        mContext = context;
    }

    void createNotification(String title, String message, String channel_id, String name_id) {

        // Overwrites the shared static defaults; the builder and channel below read these fields,
        // not the parameters.
        NOTIFICATION_CHANNEL_ID = channel_id;
        NAME_IDS = name_id;

        // Tapping the notification starts SplashActivity with the clear flags, which on launch
        // remove the existing back stack.
        Intent notificationIntent = new Intent(mContext, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        // On S and later the PendingIntent is created as mutable; on older versions it is
        // immutable and one-shot, so it can be sent only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Appending "" turns a null title or message into the text "null" instead of passing null.
        builder.setContentTitle(title + "")
                .setContentText(message + "")
                .setAutoCancel(true)
                .setColor(mContext.getResources().getColor(R.color.colorAccent))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from O on; before that the builder's channel ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // If a channel with this ID already exists, the call does not change its importance,
            // lights or vibration; only the name can change.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NAME_IDS, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // ID 0 replaces any earlier notification posted with ID 0 by this app, including the one
        // from NotificationHelper2.
        notificationManager.notify(0, builder.build());
    }

}
