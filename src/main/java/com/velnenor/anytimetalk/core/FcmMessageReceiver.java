/*
 * Turns each incoming Firebase Cloud Messaging message into a broadcast inside the app. It reads
 * the body, sender and tag suffix from the data payload, adds the sent time, and sends an Intent
 * limited to the app's own package. Only receivers holding a permission named after the package
 * get the broadcast.
 */
package com.velnenor.anytimetalk.core;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmMessageReceiver extends FirebaseMessagingService {

    private static final String LOG_TAG = FcmMessageReceiver.class.getSimpleName();

    private static final String KEY_SENDER_DATA_MAP = "sender";
    private static final String KEY_SUFFIX_DATA_MAP = "suffix";
    private static final String KEY_BODY_DATA_MAP = "body";

    private static final String KEY_SENDER = "sender_name";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SENT_TIME = "sent_time";
    private static final String KEY_SUFFIX = "notification_tag_suffix";

    private static final String INTENT_ACTION = ".action.MESSAGE_RECEIVER";
    private static final String SUFFIX_RECEIVER_PERMISSION = ".anytimetalk.core.permission.SYSTEM";

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);
        LogCore.d(LOG_TAG, "Message Received: " + message.getFrom());

        // Empty strings are used when the payload is missing or empty. If the payload has entries
        // but lacks one of these keys, Map.get returns null and that extra is null.
        String bodyData = "";
        String senderData = "";
        String suffixData = "";
        final Map<String, String> data = message.getData();
        if (data != null && data.size() != 0) {
            bodyData = data.get(KEY_BODY_DATA_MAP);
            senderData = data.get(KEY_SENDER_DATA_MAP);
            suffixData = data.get(KEY_SUFFIX_DATA_MAP);
        }

        final Intent intent = new Intent();
        // For a package named p, the action is p.action.MESSAGE_RECEIVER and the required
        // permission is p.anytimetalk.core.permission.SYSTEM.
        intent.setAction(getPackageName() + INTENT_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(KEY_MESSAGE, bodyData);
        // getSentTime gives the send time in milliseconds since the epoch.
        intent.putExtra(KEY_SENT_TIME, message.getSentTime());
        intent.putExtra(KEY_SENDER, senderData);
        intent.putExtra(KEY_SUFFIX, suffixData);
        sendBroadcast(intent, getPackageName() + SUFFIX_RECEIVER_PERMISSION);
    }
}
