package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.GreetingVoiceMessageTutorialFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.VoiceCommandTutorialFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.WearingTutorialFragment;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xer10.useraction.UserActionConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.draratro.agent.client.fragments.oobe.SAgentRecognitionFragment;
import jp.co.draratro.agent.client.fragments.oobe.SAgentSetNotificationFragment;

/** J6: the tutorial steps follow the worn headset and its key, and done leads to the first page. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private HostRig mRig;

    @Before
    public void setUp() {
        mRig = new HostRig().allowPermissions();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    private static Fragment shown(TutorialActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fullscreen_content);
    }

    private static void click(TutorialActivity activity, int id) {
        activity.findViewById(id).performClick();
        HostRig.pass(100);
    }

    @Test
    public void stepsFollowTheHeadsetAndDoneOpensTheFirstPage() {
        mRig.connect();
        TutorialActivity activity = mRig.open(TutorialActivity.class);
        assertTrue(shown(activity) instanceof WearingTutorialFragment);

        // The headset is worn: once the wearing guide has played, the greeting step follows.
        HostRig.waitFor(() -> shown(activity) instanceof GreetingVoiceMessageTutorialFragment);
        click(activity, R.id.tutorial_next_button);
        assertTrue(shown(activity) instanceof VoiceCommandTutorialFragment);

        // A short press of the headset key is what this step waits for.
        mRig.headset.pressKey(UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS);
        HostRig.waitFor(() -> shown(activity) instanceof SAgentRecognitionFragment);
        click(activity, R.id.tutorial_skip_button);
        assertTrue(shown(activity) instanceof SAgentSetNotificationFragment);

        click(activity, R.id.tutorial_done_button);
        assertTrue(new TutorialSettingsManager(mRig.app).isTutorialProgressCompleted());
        Intent firstPage = shadowOf(mRig.app).getNextStartedActivity();
        assertEquals(Xer10FirstPageActivity.class.getName(), firstPage.getComponent().getClassName());
        assertTrue(firstPage.getBooleanExtra("extraRequestShowingAnimation", false));
        assertTrue(activity.isFinishing());
    }
}
