/*
 * Checks that a Firebase messaging push handled by FcmMessageReceiver comes out as exactly one app
 * broadcast whose extras are renamed: body to message, sender to sender_name, suffix to
 * notification_tag_suffix, and google.sent_time to sent_time, kept as a long.
 */
package com.velnenor.anytimetalk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmMessageReceiverTest {

    @Test
    public void pushMessageBecomesTheAppBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/group-1")
                .putExtra("google.sent_time", 1234L)
                .putExtra("body", "alice,wants to talk")
                .putExtra("sender", "Alice")
                .putExtra("suffix", "42");
        // create followed by startCommand hands the push intent to the service as the system
        // would, and Robolectric records any broadcast instead of delivering it.
        Robolectric.buildService(FcmMessageReceiver.class, push).create().startCommand(0, 1);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent broadcast = sent.get(0);
        assertEquals(app.getPackageName() + ".action.MESSAGE_RECEIVER", broadcast.getAction());
        // The broadcast carries the app's own package, so only this app can receive it.
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertEquals("alice,wants to talk", broadcast.getStringExtra("message"));
        assertEquals("Alice", broadcast.getStringExtra("sender_name"));
        assertEquals("42", broadcast.getStringExtra("notification_tag_suffix"));
        // A default of 0 would show up here if sent_time were missing or not stored as a long.
        assertEquals(1234L, broadcast.getLongExtra("sent_time", 0));
    }
}
