/*
 * Installs a companion package through HostRig, opens ShortPressSettingsActivity, taps that
 * package in the voice engine list and confirms the AlertDialog. The choice is stored in default
 * shared preferences as the type string "COMPANION" plus the package name, and the host app's own
 * package must not appear in the list.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choosing a companion app for the short press asks first, then stores it; the app lists not itself. */
@RunWith(RobolectricTestRunner.class)
public class ShortPressSettingsActivityTest {
    private static final String COMPANION = "com.example.companion";
    private final HostRig mRig = new HostRig().allowPermissions().tutorialDone();

    @After
    public void tearDown() {
        mRig.close();
    }

    @Test
    public void companionIsStoredAfterTheConfirmation() {
        // An installed companion assistant: it holds the remote-service permission.
        mRig.installCompanion(COMPANION, 10123);
        mRig.connect();

        ShortPressSettingsActivity activity = Robolectric.buildActivity(ShortPressSettingsActivity.class).setup().get();
        ListView engines = activity.findViewById(R.id.voice_engines);
        // The engine list may fill in later, so the test polls until the companion row exists.
        HostRig.waitFor(() -> position(engines, COMPANION) >= 0);
        assertEquals(-1, position(engines, mRig.app.getPackageName()));
        // The row position comes from position(); the id argument is 0.
        engines.performItemClick(null, position(engines, COMPANION), 0);

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation text must name the package before it is accepted.
        assertTrue(((TextView) confirm.findViewById(R.id.confirmation_message)).getText().toString()
                .contains(COMPANION));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mRig.app);
        // The type may be written after the positive click returns, so it is polled; the package
        // is then read at once.
        HostRig.waitFor(() -> "COMPANION".equals(prefs.getString("short_press_type_pref_key", null)));
        assertEquals(COMPANION, prefs.getString("short_press_package_pref_key", null));
    }

    /**
     * Linear scan returning the first row whose VoiceEngine package equals packageName, or -1;
     * every adapter item is cast to VoiceEngine.
     */
    private static int position(ListView engines, String packageName) {
        for (int i = 0; i < engines.getAdapter().getCount(); i++) {
            VoiceEngine engine = (VoiceEngine) engines.getAdapter().getItem(i);
            if (packageName.equals(engine.getPackageName())) {
                return i;
            }
        }
        return -1;
    }
}
