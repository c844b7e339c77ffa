/*
 * Checks, through Robolectric's notification shadow, the status notification posted under id 1.
 * The first test checks that its text and expanded layout follow the rig's connection and the
 * headset's battery, and that it is gone once the headset stops. The second checks that a
 * disconnect followed at once by a reconnect leaves its text unchanged. Each test builds its own
 * rig and closes it afterwards, so no connection or headset carries over between tests.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.connection.ConnectionController.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The status notification follows the connection and the headset's battery. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFeatureBridgeTest {
    private HostRig mRig;
    private NotificationManager mNm;

    @Before
    public void setUp() {
        // Each test starts with permissions granted and the tutorial done.
        mRig = new HostRig().allowPermissions().tutorialDone();
        mNm = (NotificationManager) mRig.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    private Notification status() {
        // Robolectric returns null when nothing is posted under id 1, which the switch-off check
        // relies on.
        return shadowOf(mNm).getNotification(1);
    }

    private String text(Notification n) {
        // Null-safe, so the waitFor predicates can poll before the notification has been posted at
        // all.
        CharSequence text = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    @Test
    public void statusFollowsConnectionAndLowBattery() {
        mRig.connect();
        HostRig.waitFor(() -> "Connected. Battery 80%".equals(text(status())));
        assertEquals(R.layout.xer10_notification, status().bigContentView.getLayoutId());

        // After the voltage is lowered, the expanded view is expected to change to the low-battery
        // layout rather than the text.
        mRig.headset.setBatteryVoltage(3400);
        HostRig.waitFor(() -> status().bigContentView.getLayoutId() == R.layout.xer10_notification_low_battery);

        // Switched off: the service leaves the foreground and its status notification goes.
        mRig.headset.stop();
        HostRig.waitFor(() -> status() == null);
    }

    @Test
    public void quickReconnectKeepsTheConnectedStatus() {
        mRig.connect();
        HostRig.waitFor(() -> "Connected. Battery 80%".equals(text(status())));
        // The link drops and comes back within the 2 s the disconnected status is kept.
        mRig.connection().setConnectionState(ConnectionState.DISCONNECTED);
        mRig.connection().setConnectionState(ConnectionState.CONNECTED);
        // Lets 500 ms more than that window pass, so a disconnected status that had been kept
        // would already have replaced the text.
        HostRig.pass(2500);
        assertEquals("Connected. Battery 80%", text(status()));
    }
}
