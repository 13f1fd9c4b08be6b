/*
 * Builds and posts one high-importance notification that opens SplashActivity when tapped;
 * Noty_Class.set_noty_night drives it. It mirrors NotificationHelper step for step but has its own
 * static channel defaults. On Android O and later it registers the channel before posting, and
 * every instance shares the channel fields.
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

class NotificationHelper2 {

    private Context mContext;
    /**
     * Static default, replaced on the first createNotification call by the channel ID the caller
     * passes.
     */
    private static String NOTIFICATION_CHANNEL_ID = "2420";
    private static String NAME_IDS = "com_dranonor_devicesettings_info_n";

    NotificationHelper2(Context context) {
        mContext = context;
    }

    void createNotification(String title, String message, String channel_id, String name_id) {

        // Both statics are overwritten here before use, so later calls on any instance see these
        // values.
        NOTIFICATION_CHANNEL_ID = channel_id;
        NAME_IDS = name_id;

        // CLEAR_TOP and CLEAR_TASK together start SplashActivity in a new, cleared task when the
        // notification is tapped.
        Intent notificationIntent = new Intent(mContext, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        // Request code 0 and the same Intent give the same PendingIntent slot as
        // NotificationHelper, since the flags do not tell them apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // The + "" concatenation makes a null argument show as the text "null".
        builder.setContentTitle(title + "")
                .setContentText(message + "")
                .setAutoCancel(true)
                .setColor(mContext.getResources().getColor(R.color.colorAccent))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Before O no channel is created, and the sound set on the builder takes effect instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NAME_IDS, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with 100 ms of
            // delay.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Shares notification ID 0 with NotificationHelper, so the night notice replaces a morning
        // one still shown.
        notificationManager.notify(0, builder.build());
    }

}
