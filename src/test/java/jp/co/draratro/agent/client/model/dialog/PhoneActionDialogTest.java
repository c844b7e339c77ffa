package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;

import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.DialogRig;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.NotificationController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Commands that act on the phone (calendar, calls, messages, map, apps), typed as the history screen sends them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActionDialogTest {

    private DialogRig mRig;
    private ClientDialogController mDialog;

    @Before
    public void setUp() throws Exception {
        mRig = new DialogRig().start();
        mDialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    /** The event is written to the calendar only after the user says yes to the question; a no leaves it out. */
    @Test
    public void scheduleEventIsAddedOnceConfirmed() throws Exception {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 15);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        String question = String.format("Add dentist on %1$tF %1$tH:%1$tM to your calendar?", start);
        say("add dentist to my calendar tomorrow at 3", question);
        say("no", "All right, I did nothing.");
        assertEquals(0, events().getCount());
        say("add dentist to my calendar tomorrow at 3", question);
        say("yes", "I added dentist to your calendar.");
        Cursor events = events();
        assertTrue(events.moveToFirst());
        assertEquals("dentist", events.getString(0));
        assertEquals(start.getTimeInMillis(), events.getLong(1));
    }

    /** A contact of the phone is called; an unknown name is said; the phone's missed calls are told. */
    @Test
    public void callsAContactAndTellsMissedCalls() throws Exception {
        say("call Taro", "Calling Taro Yamada.");
        assertEquals("tel:090-1234-5678", started(Intent.ACTION_CALL).getDataString());

        say("call Nobody Known", "I could not find Nobody Known in your contacts.");
        say("any missed calls", "You have 1 missed calls. The last one is from Hanako Suzuki.");
    }

    /** The message's text is asked for, then a yes from the headset's confirmation sends it. */
    @Test
    public void messageIsSentOnceConfirmedOnTheCard() throws Exception {
        say("send a message to Hanako", "What should the message to Hanako Suzuki say?");
        say("I am running late", "Send \"I am running late\" to Hanako Suzuki?");
        ((ClientAccessoryController) mRig.client.getController(SAgentControllerFactory.ControllerType.ACCESSORY))
                .getSmartEarBridge().getServiceSide().respondToConfirmation(ConfirmResponseCommand.Positive);
        ClientRig.await("sent", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
                && "I am running late".equals(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()));
        assertEquals("03-1111-2222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Sending your message to Hanako Suzuki.", spoken());
    }

    /**
     * A message notification is read out as it comes, read again on request, and answered through
     * the notification's reply action once the user confirms the text.
     */
    @Test
    public void messageNotificationIsReadAgainAndReplied() throws Exception {
        // the user has WhatsApp's messages read out
        UserSettingModel settings = mRig.model(ModelType.USER_SETTING);
        settings.setNotificationFunction(true);
        settings.setNotificationAppList(Collections.singletonMap("com.whatsapp", "WhatsApp"));
        PendingIntent replyAction = PendingIntent.getBroadcast(ClientRig.app(), 0, new Intent("com.whatsapp.REPLY"),
                PendingIntent.FLAG_MUTABLE);
        long now = System.currentTimeMillis();
        Notification message = new Notification.Builder(ClientRig.app(), "chats").setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Hanako").setContentText("Are you coming?").setWhen(now).setSortKey("1")
                .addAction(new Notification.Action.Builder(null, "Reply", replyAction)
                        .addRemoteInput(new RemoteInput.Builder("reply").build()).build()).build();
        ((NotificationController) mRig.client.getController(SAgentControllerFactory.ControllerType.NOTIFICATION)).add(
                new StatusBarNotificationObject(new StatusBarNotification("com.whatsapp", "com.whatsapp", 7, null, 10123, 0, 0,
                        message, Process.myUserHandle(), now), "WhatsApp"));
        heard("Message from Hanako: Are you coming?", 0);

        say("read my messages", "Message from Hanako: Are you coming?");
        say("reply", "What is your reply to Hanako?");
        say("On my way", "Send \"On my way\" to Hanako?");
        say("yes", "Sending your message to Hanako.");
        Intent[] replied = new Intent[1];
        ClientRig.await("reply sent", () -> (replied[0] = shadowOf(ClientRig.app()).getBroadcastIntents().stream()
                .filter(i -> "com.whatsapp.REPLY".equals(i.getAction())).findFirst().orElse(null)) != null);
        assertEquals("On my way", RemoteInput.getResultsFromIntent(replied[0]).getCharSequence("reply").toString());
    }

    /** The phone's position is said and shown; navigation goes to the place named. */
    @Test
    public void mapShowsThePositionAndNavigates() throws Exception {
        say("where am i", "You are at latitude 35.6812, longitude 139.7671.");
        assertEquals("geo:35.6812,139.7671", started(Intent.ACTION_VIEW).getDataString());

        say("navigate to Tokyo station", "Starting navigation to Tokyo station.");
        assertEquals("google.navigation:q=Tokyo station&mode=d", started(Intent.ACTION_VIEW).getDataString());
    }

    /** A place whose name holds an ampersand is navigated to whole, not cut at the ampersand. */
    @Test
    public void navigationGoalWithAnAmpersandStaysWhole() throws Exception {
        say("navigate to Barnes & Noble", "Starting navigation to Barnes & Noble.");
        assertEquals("google.navigation:q=Barnes %26 Noble&mode=d", started(Intent.ACTION_VIEW).getDataString());
    }

    /** The phone's app named is launched and its name said; "open" names an installed app before the map. */
    @Test
    public void namedAppIsLaunched() throws Exception {
        say("launch Calculator", "Opening Calculator.");
        assertEquals("com.android.calculator2", started(Intent.ACTION_MAIN).getComponent().getPackageName());

        say("open Maps", "Opening Maps.");
        assertEquals("com.google.android.apps.maps", started(Intent.ACTION_MAIN).getComponent().getPackageName());
    }

    /** Types the sentence and waits for the answer. */
    private void say(String sentence, String answer) throws Exception {
        int before = spokenCount();
        mDialog.putSentence(sentence, new DialogParam());
        heard(answer, before);
    }

    /** Waits for the answer after the given number of texts spoken, and for the turn to end (done, or listening for the reply). */
    private void heard(String answer, int before) throws Exception {
        ClientRig.await("\"" + answer + "\"", () -> answer.equals(spoken()) && spokenCount() > before);
        DialogModel model = mRig.model(ModelType.DIALOG);
        ClientRig.await("turn over", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE
                || model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING);
    }

    private static int spokenCount() {
        return DialogRig.spoken().size();
    }

    private static String spoken() {
        List<String> spoken = DialogRig.spoken();
        return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
    }

    /** Waits for the next activity the app starts with the action; others are passed over. */
    private static Intent started(String action) throws Exception {
        Intent[] found = new Intent[1];
        ClientRig.await(action, () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(ClientRig.app()).getNextStartedActivity()) != null) {
                found[0] = action.equals(intent.getAction()) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Cursor events() {
        return ClientRig.app().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, null, null, null);
    }
}
