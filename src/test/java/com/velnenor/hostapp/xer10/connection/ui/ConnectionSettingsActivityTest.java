/*
 * Drives the voice-assistant access switch of ConnectionSettingsActivity against the rig's fake
 * headset. Turning it off stores false under the primary-connection key, takes down only the
 * assistant link and changes the header text. Turning it on brings the link back and shows a
 * success toast. A second test toggles the switch through the controller while the service runs
 * with no stored headset, and expects an ASSISTANT_DISABLED failure instead of a crash.
 */
package com.velnenor.hostapp.xer10.connection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Voice assistant access off drops the headset's assistant link; on again brings it back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsActivityTest {
    /**
     * Each test gets its own rig, with permissions allowed and the tutorial done, from field
     * setup.
     */
    private final HostRig mRig = new HostRig().allowPermissions().tutorialDone();

    @After
    public void tearDown() {
        mRig.close();
    }

    @Test
    public void switchOffDisconnectsAndOnReconnects() {
        // The headset is connected before the activity starts, so the switch begins in the on
        // position.
        mRig.connect();
        ConnectionSettingsActivity activity = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();
        TextView header = activity.findViewById(R.id.settings_header_text);
        // With the link up, the header shows the switch_off description; after the switch is
        // turned off it shows the switch_on one.
        assertEquals(activity.getString(R.string.host_strings_voice_assistant_access_switch_off_description_txt),
                header.getText().toString());

        activity.findViewById(R.id.toolbar_switch).performClick();
        // The default of true makes a missing key fail, so this shows false was really written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mRig.app)
                .getBoolean(activity.getString(R.string.primary_connection_pref_key), true));
        // The headset's audio stays connected; only the assistant's link goes.
        HostRig.waitFor(() -> !mRig.headset.isLinkUp());
        assertEquals(activity.getString(R.string.host_strings_voice_assistant_access_switch_on_description_txt),
                header.getText().toString());

        // A second click turns the switch back on. The link and the toast arrive asynchronously,
        // so both are waited for.
        activity.findViewById(R.id.toolbar_switch).performClick();
        HostRig.waitFor(mRig.headset::isLinkUp);
        HostRig.waitFor(() -> activity.getString(R.string.host_strings_enable_voice_assistant_success_toast_txt)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchOnWithNoHeadsetStoredEndsInAFailureNotACrash() {
        // No headset was ever paired: the service runs with no stored accessory address.
        mRig.startService(new Intent(mRig.app, Xer10AccessoryService.class));
        // Starting the service directly skips connect(), so no accessory address is ever stored.
        ConnectionController connection = mRig.connection();
        connection.setPrimaryConnectionEnabled(false);
        // Turning the connection off and then on makes a reconnect attempt that has no address to
        // use.
        connection.setPrimaryConnectionEnabled(true);
        // The attempt is expected to end as an ASSISTANT_DISABLED resolve failure rather than as
        // an exception.
        HostRig.waitFor(() -> connection.isResolveFailed(ConnectionController.ResolveType.ASSISTANT_DISABLED));
    }
}
