/*
 * Builds WelcomeActivity under different Bluetooth states and TutorialSettingsManager values and
 * reads where it sends the user from the recorded activity starts. With Bluetooth on and no
 * progress stored it shows AgreementFragment and closes once tutorial progress is written. A done
 * tutorial goes to Xer10FirstPageActivity with Bluetooth off, and to OnboardingActivity with
 * Bluetooth on and the stored address unbonded, which also clears that address; stored voice data
 * also leads to onboarding. The last test checks the German entry of the language spinner.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.AgreementFragment;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher routes by Bluetooth state, tutorial progress and the stored headset; the chosen language shows. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private void bluetooth(boolean on) {
        // Sets the state on the shadow of the default adapter, which each build in the test
        // shares.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private Intent nextStarted() {
        // Pops the next recorded activity start from the application shadow.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheAgreementAndTutorialProgressClosesIt() {
        bluetooth(true);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof AgreementFragment);
        assertFalse(activity.isFinishing());

        // The open activity reacts to the progress being written, even as false, and finishes.
        new TutorialSettingsManager(mApp).setTutorialProgress(false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneTutorialGoesToTheFirstPageOrBackToPairing() {
        // With the tutorial done and Bluetooth off, the launcher goes straight to the first page.
        new TutorialSettingsManager(mApp).setTutorialProgress(true);
        bluetooth(false);
        WelcomeActivity off = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(Xer10FirstPageActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(off.isFinishing());

        // Bluetooth on and the stored headset no longer bonded: the address is cleared, pairing again.
        bluetooth(true);
        // The shadow adapter has no bonded device with this address, which is the case the comment
        // above describes.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage.ACCESSORY_ADDRESS_KEY,
                        "00:11:22:33:44:55").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(OnboardingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Read with a null default, so null means the key holds no string any more.
        assertNull(PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString(com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage.ACCESSORY_ADDRESS_KEY, null));
    }

    @Test
    public void downloadedVoiceDataGoesToPairing() {
        // Tutorial progress is not set here; the downloaded voice data alone sends the launcher to
        // onboarding.
        bluetooth(false);
        new TutorialSettingsManager(mApp).setTtsLanguageDataDownloadedState(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(OnboardingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theChosenLanguageIsReadableInItsBox() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Spinner languages = activity.findViewById(R.id.language_selector);
        // Position 1 holds the German entry, sagent_item_lang_de.
        languages.setSelection(1);
        // Idles the looper so the selection is applied and its view exists.
        shadowOf(Looper.getMainLooper()).idle();

        TextView chosen = (TextView) languages.getSelectedView();
        assertEquals(mApp.getString(R.string.sagent_item_lang_de), chosen.getText().toString());
        // The selected text colour must differ from the spinner's ColorDrawable background colour,
        // so the chosen language stays readable.
        assertNotEquals(((ColorDrawable) languages.getBackground()).getColor(), chosen.getCurrentTextColor());
    }
}
