/*
 * Checks that each settings row starts its own screen and that the screen's toolbar carries the
 * row's title. It also checks how rows react to the primary-connection preference and to a pending
 * connection resolve. Each test builds Xer10SettingsListActivity, looks up its PreferenceFragment
 * in the host container and idles the main looper. It then clicks rows through the shared click
 * helper, which returns the activity that the click started. Every test runs against the same
 * Robolectric application.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.connection.ui.ConnectionSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings list leads to each screen, titled as its row; with the primary connection off
 * only multi-point does.
 */
@RunWith(RobolectricTestRunner.class)
public class Xer10SettingsListActivityTest {
    /**
     * The test application, used to resolve resource strings, to reach the default shared
     * preferences and to look up the connection feature.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Clicks the row of the preference as the list does; returns the screen it started, or null. */
    static Intent click(PreferenceFragment fragment, int keyId) {
        // The key's string resource is resolved to find the preference; the adapter is then
        // searched by identity, because the list's rows are its adapter items.
        Preference preference = fragment.findPreference(fragment.getString(keyId));
        // This reads the fragment's own view, so it needs a fragment whose view has already been
        // created, such as one from an activity after setup().
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // The row is clicked with a null view and with both the position and the id set to
                // i. This goes through the list's item-click path rather than calling the
                // preference directly, so a disabled row is treated as the list treats it.
                list.performItemClick(null, i, i);
            }
        }
        // Robolectric's getNextStartedActivity removes the intent it returns from the queue, so
        // one click's intent is never seen by a later click. It returns null when the click
        // started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void itemsOpenTheirScreensOnlyWhileThePrimaryConnectionIsOn() {
        // setup() takes the activity through create, start and resume, so the fragment and its
        // list exist before the fragment lookup below.
        Xer10SettingsListActivity activity = Robolectric.buildActivity(Xer10SettingsListActivity.class).setup().get();
        PreferenceFragment list =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.host_fragment_container);
        // Idling the main looper runs work the activity posted during setup, so the rows and
        // summaries are in place before any click.
        shadowOf(Looper.getMainLooper()).idle();

        // With the default preferences, the short-press row is enabled and opens
        // ShortPressSettingsActivity.
        assertEquals(ShortPressSettingsActivity.class.getName(),
                click(list, R.string.preference_key_short_press).getComponent().getClassName());
        assertEquals(BatteryCareSettingsActivity.class.getName(),
                click(list, R.string.pref_key_caring_charge_mode).getComponent().getClassName());
        // The summary is compared as the literal text "On", not as a string resource.
        assertEquals("On", list.findPreference(getString(R.string.preference_key_multi_point)).getSummary());

        // commit() writes the preference synchronously, before the looper is idled.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(getString(R.string.primary_connection_pref_key), false).commit();
        // Idling lets the list react to the changed preference before its rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.findPreference(getString(R.string.preference_key_long_press)).isEnabled());
        // The disabled row starts nothing, so the helper returns null.
        assertNull(click(list, R.string.preference_key_long_press));
        assertEquals("Off", list.findPreference(getString(R.string.preference_key_multi_point)).getSummary());
        // Multi-point stays enabled while the others are off, and it now opens
        // ConnectionSettingsActivity.
        assertTrue(list.findPreference(getString(R.string.preference_key_multi_point)).isEnabled());
        assertEquals(ConnectionSettingsActivity.class.getName(),
                click(list, R.string.preference_key_multi_point).getComponent().getClassName());
    }

    @Test
    public void eachSwitchScreenIsTitledAsItsRow() throws Exception {
        Xer10SettingsListActivity activity = Robolectric.buildActivity(Xer10SettingsListActivity.class).setup().get();
        PreferenceFragment list =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.host_fragment_container);
        shadowOf(Looper.getMainLooper()).idle();
        // The five keys are clicked in turn with the primary connection left at its default. Each
        // click's intent is taken from the queue before the next click.
        for (int key : new int[] {R.string.preference_key_short_press, R.string.preference_key_long_press,
                R.string.preference_key_head_gesture, R.string.pref_key_caring_charge_mode,
                R.string.preference_key_multi_point}) {
            Intent started = click(list, key);
            // The screen is built with the started intent itself, so it receives the same extras
            // the row sent. asSubclass fails the test if the named class is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                    .setup().get();
            // The row title is compared with the toolbar title as plain strings.
            assertEquals(list.findPreference(getString(key)).getTitle().toString(),
                    ((Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        }
    }

    @Test
    public void itemsAreOffWhileAResolveRunsAndBackOnWhenItFails() {
        Xer10SettingsListActivity activity = Robolectric.buildActivity(Xer10SettingsListActivity.class).setup().get();
        PreferenceFragment list =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.host_fragment_container);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findPreference(getString(R.string.preference_key_long_press)).isEnabled());

        // The same ConnectionController instance that the list reads is fetched through
        // Feature.get on the application.
        ConnectionController connection = Feature.get(ConnectionController.FEATURE_NAME, mApp);
        // The resolver ignores the request, so the resolve stays pending. With no resolver at all,
        // ConnectionControllerTest shows that a request fails at once.
        connection.setConnectionResolver((type, address, name) -> { });
        connection.notifyRequestResolve(ConnectionController.ResolveType.INCOMPLETE_CONNECTION);
        // No looper idle comes before this check, so the list must disable the row during
        // notifyRequestResolve itself.
        assertFalse(list.findPreference(getString(R.string.preference_key_long_press)).isEnabled());
        // A false result ends the resolve as failed, and the row is expected to be enabled again
        // straight away.
        connection.setResolveResult(ConnectionController.ResolveType.INCOMPLETE_CONNECTION, false);
        assertTrue(list.findPreference(getString(R.string.preference_key_long_press)).isEnabled());
    }

    /**
     * Resolves a string resource id through the test application, such as a preference key.
     */
    private String getString(int id) {
        return mApp.getString(id);
    }
}
