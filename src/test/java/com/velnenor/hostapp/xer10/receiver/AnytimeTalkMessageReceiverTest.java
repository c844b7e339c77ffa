/*
 * Sends the receiver's message broadcast, carrying a sender, a sent time and a tag suffix, and
 * runs the main looper so the receiver handles it. It then expects two notifications: the message
 * and its group summary. The message one, found by a tag built from the suffix and id 2, must
 * carry the sender as title, the expected channel, and the sent time as its when.
 */
package com.velnenor.hostapp.xer10.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An Anytime Talk message that arrives while the headset is off is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkMessageReceiverTest {

    @Test
    public void offlineMessageBroadcastPostsTheMessageAndItsGroupSummary() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent as the Anytime Talk message service sends it: to this package, under its permission.
        Intent intent = new Intent(app.getPackageName() + ".action.MESSAGE_RECEIVER");
        // An explicit package limits delivery to this app's receivers.
        intent.setPackage(app.getPackageName());
        intent.putExtra("sender_name", "Alice");
        intent.putExtra("sent_time", 1700000000000L);
        intent.putExtra("notification_tag_suffix", "group1");
        // Receivers that require this permission get the broadcast.
        app.sendBroadcast(intent, app.getPackageName() + ".anytimetalk.core.permission.SYSTEM");
        // Runs the queued broadcast delivery before the assertions look for notifications.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // The tag is a fixed prefix plus the suffix sent in the intent, here "group1".
        Notification message = shadowOf(nm).getNotification("anytimetalk_message_receiver_group1", 2);
        assertEquals("Alice", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("notification_channel:900", message.getChannelId());
        // when is taken from the sent_time extra, not from the moment of posting.
        assertEquals(1700000000000L, message.when);
    }
}
