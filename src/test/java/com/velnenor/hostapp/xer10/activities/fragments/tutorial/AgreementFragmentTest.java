/*
 * Drives the welcome screen from choosing a language through to pairing. The test picks a
 * language, taps agree, and checks the stored language index and the launched explanation screen.
 * It then feeds back the results of the explanation and of the system permission request through
 * the activity's shadow. Finally it expects the accessory service to be started,
 * OnboardingActivity to be opened and the welcome screen to finish. Each started intent is taken
 * from the shadow's queue in the order the code launches it.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.activities.OnboardingActivity;
import com.velnenor.hostapp.xer10.activities.VoiceAssistantPermissionActivity;
import com.velnenor.hostapp.xer10.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The agreement keeps the chosen language, explains, asks the permissions and goes on to pairing. */
@RunWith(RobolectricTestRunner.class)
public class AgreementFragmentTest {

    @Test
    public void agreeingStoresTheLanguageAndGrantedPermissionsLeadToPairing() {
        Application app = RuntimeEnvironment.getApplication();
        // The default Bluetooth adapter is marked as enabled before the activity is built, so the
        // welcome screen sees it on from creation onward.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Spinner languages = welcome.findViewById(R.id.language_selector);
        String[] choices = app.getResources().getStringArray(R.array.languages_list);
        // The Japanese entry is chosen by its position in the languages array; indexOf gives -1 if
        // that string were missing from the array.
        languages.setSelection(Arrays.asList(choices).indexOf(app.getString(R.string.sagent_item_lang_jp)));
        welcome.findViewById(R.id.agreement_button).performClick();

        // The stored int is expected to be 2 for this choice. The default of -1 makes a missing
        // key fail the check rather than pass by chance.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.selected_tts_language_preference_key), -1));
        // The activity's shadow keeps the intents it started in a queue; getNextStartedActivity
        // removes each one as it is read.
        ShadowActivity shadow = shadowOf(welcome);
        Intent explanation = shadow.getNextStartedActivity();
        assertEquals(VoiceAssistantPermissionActivity.class.getName(), explanation.getComponent().getClassName());

        // Back from the explanation: the system's permission dialog is asked for; the user allows.
        shadow.receiveResult(explanation, Activity.RESULT_OK, null);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The names come from the request the activity built, so the result sent back below covers
        // exactly the permissions it asked for.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(names).contains(android.Manifest.permission.RECORD_AUDIO));
        // Granting on the application shadow updates what later permission checks return; the
        // result intent alone only delivers the callback.
        shadowOf(app).grantPermissions(names);
        // One result per name, all granted, in the same order as the names, as the permission
        // result extras pair them.
        int[] granted = new int[names.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));

        // The accessory service is read from the application's queue of started services, not from
        // the activity's queue.
        assertEquals(Xer10AccessoryService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(OnboardingActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes once onboarding starts, so Back does not return to it.
        assertTrue(welcome.isFinishing());
    }
}
