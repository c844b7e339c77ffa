/*
 * Turns an incoming broadcast into a grouped notification that shows an offline message under a
 * sender's name. onReceive drops the broadcast when the accessory is connected and the talk
 * feature is enabled. Otherwise it reads the sender, send time and tag suffix from the intent
 * extras, fetches the offline message text and hands them to showNotification. That method posts
 * one notification per suffix plus a shared summary, and both open the first page activity.
 */
package com.velnenor.hostapp.xer10.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.utils.OfflineMessageUtil;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.Xer10FirstPageActivity;
import com.velnenor.hostapp.xer10.notification.NotificationUtil;

public class AnytimeTalkMessageReceiver extends BroadcastReceiver {

    private static final String NOTIFICATION_GROUP_KEY = "anytimetalk_message_receiver_group";
    private static final String NOTIFICATION_TAG_PREFIX = "anytimetalk_message_receiver_";
    private static final String NOTIFICATION_TAG_SUMMARY =
            NOTIFICATION_TAG_PREFIX + "summary";
    /**
     * The message notification and the summary share this ID and are told apart by tag. A new
     * message with the same suffix therefore replaces the earlier one.
     */
    private static final int NOTIFICATION_ID = 2;

    private static final String KEY_SENDER = "sender_name";
    private static final String KEY_SENT_TIME = "sent_time";
    private static final String KEY_SUFFIX = "notification_tag_suffix";

    @Override
    public void onReceive(Context context, Intent intent) {
        HostAppLog.d(getClass(), "onReceive");

        // Both conditions must hold to skip. With the accessory disconnected or the feature off,
        // the notification is shown.
        if(isDeviceConnected(context) && isFeatureEnabled(context)) {
            HostAppLog.d(getClass(), "Offline message was skipped");
            return;
        }

        String senderName = intent.getStringExtra(KEY_SENDER);
        String suffix = intent.getStringExtra(KEY_SUFFIX);
        Long sentTime = intent.getLongExtra(KEY_SENT_TIME, System.currentTimeMillis());
        String message = OfflineMessageUtil.getOfflineMessage(context);
        showNotification(context, senderName, message, sentTime, suffix);
    }

    private boolean isDeviceConnected(Context context) {
        // The feature lookup is cast and dereferenced directly, so it must return an
        // AccessoryController that has a last accessory.
        return ((AccessoryController) Feature.get("hdl_feature_accessory", context))
                .getLastAccessory()
                .isConnected();
    }

    private boolean isFeatureEnabled(Context context) {
        return new AnytimeTalkSettings(context).isAnytimeTalkEnabled();
    }

    private void showNotification(Context context,
                                  String senderName,
                                  String message,
                                  Long timeStamp,
                                  String suffix) {
        Context applicationContext = context.getApplicationContext();
        NotificationManager nm = (NotificationManager) Feature.get(
                "notification", applicationContext);
        Notification.Builder builder =
                NotificationUtil
                        .builder(
                                applicationContext, "notification_channel:900");

        String ticker = senderName + ", " + message;
        builder.setContentTitle(senderName)
                .setContentText(message)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setSmallIcon(R.drawable.host_notification_connected_icon)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(createPendingIntentForNotification(applicationContext))
                .setDefaults(
                        Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setShowWhen(true)
                .setWhen(timeStamp)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setCategory(Notification.CATEGORY_CALL);
        // On O and later the notification channel controls vibration, so the pattern is set on the
        // builder only for older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //Settings for Notification Channels added in O version
            builder.setVibrate(NotificationUtil.NOTIFICATION_CHANNEL_NOTICE_VIBRATION_PATTERN);
        }

        String tag = getNotificationTag(suffix);
        // The builder is reused: build() runs once with setGroupSummary(false) for the tagged
        // message and again with true for the summary. The two notifications differ only in that
        // flag and their tag.
        nm.notify(tag, NOTIFICATION_ID, builder.setGroupSummary(false).build());
        nm.notify(NOTIFICATION_TAG_SUMMARY, NOTIFICATION_ID,
                builder.setGroupSummary(true).build());
    }

    @NonNull
    private PendingIntent createPendingIntentForNotification(Context context) {
        Intent intentNew = new Intent(context, Xer10FirstPageActivity.class);
        intentNew.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent. The new-task and clear-task flags open the first page in a fresh task.
        return PendingIntent
                .getActivity(context, 0, intentNew, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @NonNull
    private String getNotificationTag(String suffix) {
        // A null suffix is concatenated as the text null, so all such messages share one tag and
        // replace each other.
        return NOTIFICATION_TAG_PREFIX + suffix;
    }
}
