/*
 * Robolectric tests that start summary-info events through the dialog controller and check which
 * lines the agent speaks, and in what order. Each test starts a fresh DialogRig and closes it
 * afterwards. Each test builds an event from option keys, each switched ON, passes it to
 * startEvent, and then polls with ClientRig.await on the rig's recorded events and on the
 * DialogRig.spoken() list. The second test delivers a message notification first, using
 * RecipeCommandsTest.post, so the summary has a message to read again.
 */
package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.draratro.csx.sagent.recipe.batterycheck.api.a2.BatteryCheckEvents;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockEvents;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingEvents;

import java.util.Arrays;
import java.util.Collections;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.DialogRig;
import jp.co.draratro.agent.client.apps.SAgentNotificationListenerService;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDialogTest {

    /**
     * Built anew in setUp and closed in tearDown, so spoken lines and events do not carry over
     * between tests.
     */
    private DialogRig mRig;

    @Before
    public void setUp() throws Exception {
        mRig = new DialogRig().start();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    /**
     * A summary-info event is prepared by the recipes (the greeting and the time at once, the
     * battery after asking the phone) and read out in the summary's order.
     */
    @Test
    public void summaryInfoIsPreparedAndReadOut() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        // Sent before the event starts so the battery recipe finds a level of 40 on a scale of
        // 100, which gives the "40 percent" expected at index 2.
        ClientRig.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // Each option switched ON adds that recipe's part to the summary. FORCE_READ is ON as
        // well.
        dialog.startEvent(new EventBuilder(SummaryInfoEvents.SUMMARY_INFO_MAIN_TYPE)
                .appendOption(SummaryInfoEvents.SUMMARY_INFO_FORCE_READ_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .appendOption(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .appendOption(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .appendOption(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .build());
        ClientRig.await("summary info started", () -> mRig.events.has(SummaryInfoEvent.SUMMARY_INFO_STARTED));
        // Indexes 0 to 2 are read below, so this test relies on nothing having been spoken in this
        // rig before the summary.
        ClientRig.await("greeting, time and battery spoken", () -> DialogRig.spoken().size() >= 3);
        // The greeting depends on the hour the test runs, so any of the three is accepted. The
        // spoken text doubles as the failure message.
        assertTrue(DialogRig.spoken().get(0), DialogRig.spoken().get(0).matches("Good (morning|afternoon|evening)\\."));
        // Only the HH:MM shape is checked, because the clock at run time varies.
        assertTrue(DialogRig.spoken().get(1), DialogRig.spoken().get(1).matches("It is \\d\\d:\\d\\d\\."));
        assertEquals("The phone battery is at 40 percent.", DialogRig.spoken().get(2));
        // Checked after the three lines, since the summary may still be running once they are
        // spoken.
        ClientRig.await("summary info finished", () -> mRig.events.has(SummaryInfoEvent.SUMMARY_INFO_FINISHED));
    }

    /** The summary tells the phone's missed calls, reads the message the phone was notified of, and closes. */
    @Test
    public void summaryTellsMissedCallsAndMessagesAndCloses() throws Exception {
        ((ClientSettingController) mRig.client.getController(SAgentControllerFactory.ControllerType.SETTING))
                .setNotificationAppList(Collections.singletonMap("com.whatsapp", "WhatsApp"));
        // Notification id 7 from the package set in the app list just above, so the listener reads
        // it out at once.
        RecipeCommandsTest.post(Robolectric.buildService(SAgentNotificationListenerService.class).create().get(),
                "com.whatsapp", 7, "Hanako", "Are you coming?");
        ClientRig.await("message read", () -> DialogRig.spoken().contains("Message from Hanako: Are you coming?"));
        // Waiting for DONE lets the message's own turn end before the count is taken, so its first
        // reading is not counted as part of the summary.
        ClientRig.await("dialog done", () -> ((DialogModel) mRig.model(ModelType.DIALOG)).getDialogContextState()
                == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
        int before = DialogRig.spoken().size();

        ((ClientDialogController) mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG))
                .startEvent(new EventBuilder(SummaryInfoEvents.SUMMARY_INFO_MAIN_TYPE)
                .appendOption(SummaryInfoEvents.SUMMARY_INFO_FORCE_READ_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .appendOption(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .appendOption(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .appendOption(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE, SummaryInfoEvents.SUMMARY_INFO_ON)
                .build());
        ClientRig.await("summary info finished", () -> mRig.events.has(SummaryInfoEvent.SUMMARY_INFO_FINISHED));
        // The same message appears again here, read as the summary's SMS part. subList from before
        // drops its first reading.
        assertEquals(Arrays.asList("You have 1 missed calls. The last one is from Hanako Suzuki.",
                "Message from Hanako: Are you coming?", "That is all for now. Have a good day."),
                DialogRig.spoken().subList(before, DialogRig.spoken().size()));
    }
}
