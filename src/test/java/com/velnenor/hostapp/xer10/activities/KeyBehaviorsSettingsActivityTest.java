/*
 * Checks when KeyBehaviorsSettingsActivity's long- and short-press preferences are enabled,
 * reading them from the PreferenceFragment in host_fragment_container. The first test opens the
 * screen before connecting and waits for the entries to turn on. The second connects first, then
 * sends a resolve request through the rig's ConnectionController and expects both entries off at
 * once.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceFragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The key behaviours lead to short and long press once the headset is connected. */
@RunWith(RobolectricTestRunner.class)
public class KeyBehaviorsSettingsActivityTest {
    private final HostRig mRig = new HostRig().allowPermissions().tutorialDone();

    @After
    public void tearDown() {
        mRig.close();
    }

    @Test
    public void entriesOpenTheirScreensOnceConnected() {
        KeyBehaviorsSettingsActivity activity = Robolectric.buildActivity(KeyBehaviorsSettingsActivity.class).setup().get();
        PreferenceFragment keys =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.host_fragment_container);
        // Lets pending main-looper work run so the enabled state read next is the settled one.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keys.findPreference(activity.getString(R.string.preference_key_long_press)).isEnabled());
        // Uses the click helper from Xer10SettingsListActivityTest; a disabled entry must give
        // back no intent.
        assertNull(Xer10SettingsListActivityTest.click(keys, R.string.preference_key_long_press));

        mRig.connect();
        // Enabling follows the connection and may come later, hence the poll.
        HostRig.waitFor(() -> keys.findPreference(activity.getString(R.string.preference_key_long_press)).isEnabled());
        assertEquals(LongPressSettingsActivity.class.getName(),
                Xer10SettingsListActivityTest.click(keys, R.string.preference_key_long_press)
                        .getComponent().getClassName());
    }

    /**
     * Connected first so the entries start enabled and the later assertFalse checks a change.
     */
    @Test
    public void entriesAreOffWhileAResolveRuns() {
        mRig.connect();
        KeyBehaviorsSettingsActivity activity = Robolectric.buildActivity(KeyBehaviorsSettingsActivity.class).setup().get();
        PreferenceFragment keys =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.host_fragment_container);
        HostRig.waitFor(() -> keys.findPreference(activity.getString(R.string.preference_key_long_press)).isEnabled());

        // No wait follows this call: both entries must already be off when it returns.
        mRig.connection().notifyRequestResolve(ConnectionController.ResolveType.INCOMPLETE_CONNECTION);
        assertFalse(keys.findPreference(activity.getString(R.string.preference_key_long_press)).isEnabled());
        assertFalse(keys.findPreference(activity.getString(R.string.preference_key_short_press)).isEnabled());
    }
}
