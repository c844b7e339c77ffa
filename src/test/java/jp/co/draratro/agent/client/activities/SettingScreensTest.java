/*
 * Drives the client's settings screens under Robolectric and checks what each shows and does.
 * Every test begins from ClientRig.setUp, so the client-manager service is bound and the
 * singletons are fresh, and ClientRig.tearDown drops whatever the screens built. The screens are
 * built and set up by Robolectric's activity controller, and the tests read their views, fragments
 * and the started services through shadows.
 */
package jp.co.draratro.agent.client.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.kizi.apps.NotificationService;
import jp.co.draratro.agent.kizi.fragments.SAgentPlaceholderFragment;
import jp.co.draratro.agent.kizi.fragments.setting.VoiceNotificationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Before
    public void setUp() {
        // Runs before each test, so no singleton or preference left by an earlier test in the same
        // sandbox reaches this one.
        ClientRig.setUp();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /** The agent screen shows its fragment; opened from a notification asking for a TTS update it starts the notification service. */
    @Test
    public void agentScreenShowsItsFragmentAndForwardsTheTtsUpdateRequest() {
        // The start-up extra combines the notification flag with the must-update-TTS flag, and the
        // activity is expected to pass this combination on to the notification service.
        Intent intent = new Intent(ClientRig.app(), SAgentActivity.class).putExtra(SAgentActivity.NOTIFY_START_UP_APP,
                SAgentActivity.STARTING_FROM_NOTIFICATION | SAgentActivity.START_PARAM_MUST_UPDATE_TTS);
        SAgentActivity screen = Robolectric.buildActivity(SAgentActivity.class, intent).setup().get();

        // setup() has already run create, start and resume, so the fragment transaction is
        // expected to be committed by the time this is checked.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.sagent_container) instanceof SAgentPlaceholderFragment);
        boolean forwarded = false;
        // Drains every service started so far; forwarded is OR-ed so that a match anywhere in the
        // queue passes, whatever its order or the other services started.
        for (Intent service; (service = shadowOf(ClientRig.app()).getNextStartedService()) != null; ) {
            // Intents with no explicit component are skipped before their class name is read; the
            // extra defaults to 0, so a missing extra never matches.
            forwarded |= service.getComponent() != null
                    && NotificationService.class.getName().equals(service.getComponent().getClassName())
                    && service.getIntExtra(SAgentActivity.NOTIFY_START_UP_APP, 0) == 0x101;
        }
        assertTrue(forwarded);
    }

    private static void assertTitleAndBack(Class<? extends Activity> type, int title) {
        // Built with no intent; each sub-screen is expected to set up its toolbar and container
        // fragment on its own.
        Activity screen = Robolectric.buildActivity(type).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(screen.getString(title), ((TextView) toolbar.findViewById(R.id.title)).getText().toString());
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) != null);
        ((View) ReflectionHelpers.getField(toolbar, "mNavButtonView")).performClick();
        // The message is the screen's simple name, so a failure names the screen that stayed open.
        assertTrue(type.getSimpleName(), screen.isFinishing());
    }

    /** Each settings sub-screen opens with its title and fragment, and its back arrow closes it. */
    @Test
    public void settingSubScreensOpenAndClose() {
        assertTitleAndBack(SAgentChatStyleSettingActivity.class, R.string.sagent_setting_convstyle_title);
        assertTitleAndBack(SAgentVoiceCommandsActivity.class, R.string.sagent_howto_title);
        assertTitleAndBack(SAgentGreetingMessageActivity.class, R.string.sagent_summary_title);

        SAgentVoiceNotificationActivity notifications =
                Robolectric.buildActivity(SAgentVoiceNotificationActivity.class).setup().get();
        assertTrue(notifications.getFragmentManager().findFragmentById(R.id.sagent_container)
                instanceof VoiceNotificationFragment);
    }

    /** The greeting screen's preview indicator follows the summary info presentation. */
    @Test
    public void greetingPreviewIndicatorFollowsTheSummaryInfo() {
        SAgentGreetingMessageActivity screen = Robolectric.buildActivity(SAgentGreetingMessageActivity.class).setup().get();
        ImageView indicator = screen.findViewById(R.id.preview_indicator);

        ModelEventBus.post(SummaryInfoEvent.SUMMARY_INFO_STARTED);
        // Runs the main looper's pending work so the event can reach the activity before the
        // drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sagent_ic_startup_pause, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        ModelEventBus.post(SummaryInfoEvent.SUMMARY_INFO_FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sagent_ic_startup_play, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }
}
