/*
 * Shared static helpers for building and posting the app's notifications. Builders are created
 * with or without a channel ID depending on the Android version. The three channels (status, app
 * info, notice) are created or refreshed by setupNotificationChannel, which needs API 26. The
 * server-message helpers post and cancel a single notification under a fixed ID, so a new message
 * replaces the previous one, and tapping it opens the first-page activity in a fresh task.
 */
package com.velnenor.hostapp.xer10.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.Xer10FirstPageActivity;

import java.util.Objects;

public class NotificationUtil {

    /**
     * Fixed IDs: posting again with the same ID replaces the shown notification, and cancel
     * removes it.
     */
    public static final int NOTIFICATION_ID_ACCESSORY_SERVICE = 1;
    public static final int NOTIFICATION_ID_SERVER_MESSAGE = 2;

    public static final String NOTIFICATION_CHANNEL_STATUS = "notification_channel:100";
    public static final String NOTIFICATION_CHANNEL_APP_INFO = "notification_channel:200";
    public static final String NOTIFICATION_CHANNEL_NOTICE = "notification_channel:900";


    /**
     * Alternating off and on durations in milliseconds, starting with a delay, as the platform
     * vibration pattern expects.
     */
    public static final long[] NOTIFICATION_CHANNEL_NOTICE_VIBRATION_PATTERN = new long[]{250, 500, 200, 150, 50, 150, 250, 500};

    private NotificationUtil() {
    }

    /**
     * On Android O and later a channel ID is required; older versions have no channels, so
     * channelId is dropped there.
     */
    public static Notification.Builder builder(@NonNull Context context, @NonNull String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelId);
        } else {
            return new Notification.Builder(context);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void setupNotificationChannel(@NonNull Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel;

        // "Connection state" channel with low importance
        channel = Objects.requireNonNull(notificationManager).getNotificationChannel(NOTIFICATION_CHANNEL_STATUS);
        // Reuses an existing channel so repeated setup does not reset it; calling
        // createNotificationChannel on an existing ID then just renames it.
        if (channel == null) {
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_STATUS, null, NotificationManager.IMPORTANCE_LOW);
        }
        channel.setName("Connection state");
        notificationManager.createNotificationChannel(channel);

        // Channel to show App Info (server message)
        channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_APP_INFO);
        if (channel == null) {
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_APP_INFO, null, NotificationManager.IMPORTANCE_DEFAULT);
        }
        channel.setName(context.getString(R.string.host_strings_att_dialog_notice_info_title));
        notificationManager.createNotificationChannel(channel);

        // Channel to show Notice
        channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_NOTICE);
        // Vibration, lights and pattern are applied only when the channel is first created, since
        // these settings cannot be changed on an existing channel.
        if (channel == null) {
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_NOTICE, null, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setVibrationPattern(NOTIFICATION_CHANNEL_NOTICE_VIBRATION_PATTERN);

        }
        channel.setName("Notice");
        notificationManager.createNotificationChannel(channel);
    }

    public static void showServerNotification(Context context, String title, String content) {
        Context appContext = context.getApplicationContext();
        // Gets the NotificationManager through the Feature registry under the name "notification",
        // using the application context.
        NotificationManager manager = (NotificationManager) Feature.get("notification",appContext);
        Notification.Builder builder = builder(appContext,NotificationUtil.NOTIFICATION_CHANNEL_APP_INFO);
        // Lock-screen visibility exists only from Lollipop on; VISIBILITY_PRIVATE hides the
        // content on a secure lock screen. Apart from that, both branches set the same fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.host_notification_connected_icon)
                    .setAutoCancel(true)
                    .setContentIntent(createPendingIntentForServerNotification(appContext))
                    .setVisibility(Notification.VISIBILITY_PRIVATE);
        } else {
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.host_notification_connected_icon)
                    .setAutoCancel(true)
                    .setContentIntent(createPendingIntentForServerNotification(appContext));
        }
        manager.notify(NotificationUtil.NOTIFICATION_ID_SERVER_MESSAGE, builder.build());
    }

    public static void cancelServerNotification(Context context) {
        NotificationManager manager = (NotificationManager) Feature.get("notification",context.getApplicationContext());
        manager.cancel(NotificationUtil.NOTIFICATION_ID_SERVER_MESSAGE);
    }

    @NonNull
    private static PendingIntent createPendingIntentForServerNotification(Context context) {
        //Go to the app if notification is clicked.
        Intent notificationIntent = new Intent(context, Xer10FirstPageActivity.class);
        // NEW_TASK is needed to start an activity from outside an activity context; CLEAR_TASK
        // drops any existing task so the first page opens alone.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its extras
        // each time.
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
