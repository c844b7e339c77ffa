/*
 * Opens OnboardingActivity through HostRig and checks three routes. A started headset leads to a
 * recorded start of Xer10AccessoryService, which the test runs by hand, then to ConnectedFragment
 * and TutorialActivity; no headset ends at ConnectionManualFragment; an incomplete connection also
 * shows ConnectedFragment. The rig is built in setUp with permissions but without tutorialDone.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectedFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionManualFragment;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Onboarding finds the paired headset, connects it through the service and goes on to the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    /**
     * Created in setUp rather than at declaration so the TTS flag below is written on the rig's
     * application before each test.
     */
    private HostRig mRig;

    @Before
    public void setUp() {
        mRig = new HostRig().allowPermissions();
        // The voice data of the chosen language is already on the phone.
        new TutorialSettingsManager(mRig.app).setTtsLanguageDataDownloadedState(true);
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    private static Fragment shown(OnboardingActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fullscreen_content);
    }

    @Test
    public void pairedHeadsetIsConnectedAndTheTutorialFollows() {
        // Started before the activity opens so the headset is already there when onboarding looks
        // for it.
        mRig.headset.start();
        OnboardingActivity activity = mRig.open(OnboardingActivity.class);

        Intent connect;
        // Pops recorded service starts until one targets Xer10AccessoryService, skipping starts
        // with no component or another class.
        do {
            connect = shadowOf(mRig.app).getNextStartedService();
        } while (connect.getComponent() == null
                || !Xer10AccessoryService.class.getName().equals(connect.getComponent().getClassName()));
        assertEquals("com.velnenor.hostapp.xer10.CONNECTION_INTENT", connect.getAction());
        assertEquals(HostRig.ADDRESS, connect.getStringExtra("extra_device_address"));
        // Robolectric only records started services, so the rig runs this one for the connection
        // to go ahead.
        mRig.startService(connect);

        HostRig.waitFor(() -> shown(activity) instanceof ConnectedFragment);
        // The activity finishes after the connected page, and the next recorded activity start
        // must be the tutorial.
        HostRig.waitFor(activity::isFinishing);
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(mRig.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoHeadsetAroundTheHelpEndsAtPressingTheMainKey() {
        OnboardingActivity activity = mRig.open(OnboardingActivity.class);
        // No headset is started in this test; after 10500 ms of HostRig time the manual page must
        // be showing.
        HostRig.pass(10500);
        assertTrue(shown(activity) instanceof ConnectionManualFragment);
    }

    @Test
    public void anIncompleteConnectionAlsoShowsTheConnectedPage() {
        OnboardingActivity activity = mRig.open(OnboardingActivity.class);
        // The link is up but a profile is missing; the connected page leads on to the profile page.
        mRig.connection().setConnectionState(ConnectionController.ConnectionState.INCOMPLETE_CONNECTION);
        HostRig.waitFor(() -> shown(activity) instanceof ConnectedFragment);
    }
}
