/*
 * Connects the rig's headset, opens BatteryCareSettingsActivity, flips its toolbar switch, and
 * checks the overlay, the headset's caring charge value and the stored preference.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Switching battery care on stores it and sets the connected headset's charge limit. */
@RunWith(RobolectricTestRunner.class)
public class BatteryCareSettingsActivityTest {
    private final HostRig mRig = new HostRig().allowPermissions().tutorialDone();

    @After
    public void tearDown() {
        mRig.close();
    }

    @Test
    public void switchOnLowersTheHeadsetChargeLimit() {
        mRig.connect();
        // Waits for the headset's starting value of 150 before opening the screen, so the later
        // change to 98 can only come from the switch.
        HostRig.waitFor(() -> mRig.headset.getCaringChargeMode() == 150);

        BatteryCareSettingsActivity activity = Robolectric.buildActivity(BatteryCareSettingsActivity.class).setup().get();
        // With care off, settings_disable_view covers the settings; after the click it is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_disable_view).getVisibility());
        activity.findViewById(R.id.toolbar_switch).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.settings_disable_view).getVisibility());
        HostRig.waitFor(() -> mRig.headset.getCaringChargeMode() == 98);
        // Read with a default of false, so the assertion only passes if the switch wrote true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mRig.app)
                .getBoolean(activity.getString(R.string.pref_key_caring_charge_mode), false));
    }
}
