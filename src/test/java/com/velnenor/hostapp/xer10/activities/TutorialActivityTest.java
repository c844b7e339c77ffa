/*
 * Walks TutorialActivity with a connected headset through the wearing step, the German greeting,
 * the voice command step passed by a short key press, the agent recognition and notification
 * pages, and done. Each step is read from the fragment in fullscreen_content, and button taps go
 * through click(), which advances HostRig time by 100 ms so the step change lands. The end checks
 * the completed tutorial flag and the started Xer10FirstPageActivity intent.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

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
import jp.co.draratro.agent.service.SAgentContract;

/** The tutorial steps follow the worn headset and its key, and done leads to the first page. */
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
        // Gives posted step changes time to run before the caller checks the shown fragment.
        HostRig.pass(100);
    }

    @Test
    public void stepsFollowTheHeadsetAndDoneOpensTheFirstPage() {
        mRig.connect();
        // Writes de_DE as the language value into the agent's Preferences provider row before the
        // activity opens, which is what makes the greeting below German.
        ContentValues german = new ContentValues();
        german.put("value", "de_DE");
        mRig.app.getContentResolver().update(SAgentContract.Preferences.getContentUri(mRig.app), german,
                "key = ?", new String[] {SAgentContract.Preferences.KEY_LANGUAGE});
        TutorialActivity activity = mRig.open(TutorialActivity.class);
        // The wearing step shows first, before the greeting is polled for.
        assertTrue(shown(activity) instanceof WearingTutorialFragment);

        // The headset is worn: once the wearing guide has played, the greeting step follows,
        // in the agent's language.
        HostRig.waitFor(() -> shown(activity) instanceof GreetingVoiceMessageTutorialFragment);
        assertEquals("Hallo. So laut ist meine Stimme.",
                ((TextView) activity.findViewById(R.id.tutorial_greeting_message)).getText().toString());
        click(activity, R.id.tutorial_next_button);
        assertTrue(shown(activity) instanceof VoiceCommandTutorialFragment);

        // A short press of the headset key is what this step waits for.
        mRig.headset.pressKey(UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS);
        HostRig.waitFor(() -> shown(activity) instanceof SAgentRecognitionFragment);
        // Skipping recognition lands directly on the notification setting page.
        click(activity, R.id.tutorial_skip_button);
        assertTrue(shown(activity) instanceof SAgentSetNotificationFragment);

        click(activity, R.id.tutorial_done_button);
        // The done button marks the tutorial completed, starts the first page with
        // extraRequestShowingAnimation true, and finishes the activity.
        assertTrue(new TutorialSettingsManager(mRig.app).isTutorialProgressCompleted());
        Intent firstPage = shadowOf(mRig.app).getNextStartedActivity();
        assertEquals(Xer10FirstPageActivity.class.getName(), firstPage.getComponent().getClassName());
        assertTrue(firstPage.getBooleanExtra("extraRequestShowingAnimation", false));
        assertTrue(activity.isFinishing());
    }
}
