/*
 * Hosts single tutorial step fragments in TutorialHost and checks how they react to notification
 * listener access and to a worn headset. Each test sets TutorialHost.sStep before building the
 * activity, because the host instantiates that class in onCreate. Access is granted or withdrawn
 * by writing the secure setting the step reads, then idling the main looper so its observers run.
 * Button visibility is read from the host's mShown map, which the fragment fills through its
 * TutorialControlProvider calls.
 */
package jp.co.draratro.agent.client.fragments.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.SAgentNotificationListenerService;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OobeFragmentsTest {

    @Before
    public void setUp() {
        ClientRig.setUp();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /**
     * Without notification access the step offers the system setting; once this app's
     * listener is enabled it shows the completed mark, finishes through Done and records the
     * confirmation.
     */
    @Test
    public void notificationAccessStep() {
        TutorialHost.sStep = SAgentSetNotificationFragment.class;
        ActivityController<TutorialHost> step = Robolectric.buildActivity(TutorialHost.class).setup();
        TutorialHost host = step.get();
        View gotoSetting = host.findViewById(R.id.sagent_set_notification_goto_setting_button);
        View completed = host.findViewById(R.id.sagent_set_notification_completed_image);
        assertEquals(View.VISIBLE, gotoSetting.getVisibility());
        assertEquals(View.GONE, completed.getVisibility());
        // The map has no defaults, so the fragment must already have reported the done button
        // state during setup.
        assertFalse(host.mShown.get("done"));

        gotoSetting.performClick();
        // The click opens the system notification listener settings; only the intent's action is
        // checked.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(host).getNextStartedActivity().getAction());

        // Writing the flattened component of this app's listener service into the listener setting
        // is what the step treats as access granted.
        Settings.Secure.putString(host.getContentResolver(), SAgentSetNotificationFragment.NOTIFICATION_LISTENERS,
                new ComponentName(host, SAgentNotificationListenerService.class).flattenToString());
        shadowOf(Looper.getMainLooper()).idle();
        // Pause and resume make the step check access again, as coming back from the system
        // settings would.
        step.pause().resume();
        assertEquals(View.GONE, gotoSetting.getVisibility());
        assertEquals(View.VISIBLE, completed.getVisibility());
        assertTrue(host.mShown.get("done"));

        // The completed image acts as Done and calls the host's performDoneButtonClick exactly
        // once.
        completed.performClick();
        assertEquals(1, host.mDoneClicks);
        step.pause();
        // The confirmation is read through a started client's user setting model after the step
        // has paused.
        KiziUserSettingModel settings = ClientRig.start().getModel(ModelType.USER_SETTING);
        assertTrue(settings.getConfirmationOfEulaAndPP());
    }

    /** Access given and then taken back in the system settings restarts the tutorial once. */
    @Test
    public void notificationAccessChangesRestartTheTutorialOnce() {
        TutorialHost.sStep = SAgentSetNotificationFragment.class;
        TutorialHost host = Robolectric.buildActivity(TutorialHost.class).setup().get();
        String listener = new ComponentName(host, SAgentNotificationListenerService.class).flattenToString();

        // Grant, then revoke, idling after each so the observer sees the two values as separate
        // changes.
        Settings.Secure.putString(host.getContentResolver(), SAgentSetNotificationFragment.NOTIFICATION_LISTENERS, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Secure.putString(host.getContentResolver(), SAgentSetNotificationFragment.NOTIFICATION_LISTENERS, "");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one restart: the first started activity is the host itself, and nothing follows
        // it.
        assertEquals(TutorialHost.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Without a worn headset the recognition step offers skip; once the headset is worn it
     * starts the OOBE dialog and shows the hello view asking the user to speak.
     */
    @Test
    public void recognitionStepWaitsForTheHeadset() throws Exception {
        ApplicationController client = ClientRig.start();
        TutorialHost.sStep = SAgentRecognitionFragment.class;
        TutorialHost host = Robolectric.buildActivity(TutorialHost.class).setup().get();
        ViewGroup layout = host.findViewById(R.id.fragment_layout);
        // With no headset worn, the step's layout stays empty and skip is shown.
        assertEquals(0, layout.getChildCount());
        assertTrue(host.mShown.get("skip"));

        // Wearing the headset lets the step move on; the hello view is added later, hence the
        // wait.
        ClientRig.wearHeadset(client);
        ClientRig.await("hello view", () -> host.findViewById(R.id.textview_sagent_oobe_recog_hello) != null);
        TextView hello = host.findViewById(R.id.textview_sagent_oobe_recog_hello);
        assertEquals("Say \"Hello\" to the agent.", hello.getText().toString());
        // Next stays hidden while the step waits for the user to speak.
        assertFalse(host.mShown.get("next"));
    }
}
