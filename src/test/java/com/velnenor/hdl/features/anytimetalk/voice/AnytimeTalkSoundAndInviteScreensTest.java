/*
 * Robolectric tests for the anytime-talk introduction, voice sound, voice stamp and invite
 * screens. Each case opens a screen through the inherited start helper as the user alice, works
 * its views or dialogs, and checks what follows: the next started activity, a shown dialog
 * fragment found by tag, files and sound settings on the controller, sent SMS parameters, share
 * intents or toasts. The invite cases make a fresh group with a random id, call the activity's
 * dialog methods directly, and then drive those dialogs through their list views and buttons.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import static com.velnenor.anytimetalk.AttSupport.next;
import static com.velnenor.anytimetalk.AttSupport.shownDialog;
import static com.velnenor.anytimetalk.AttSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velnenor.anytimetalk.AttSupport.ScreenTest;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGestureSoundActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkIntroductionActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkOnlineOfflineSoundActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkWelcomeActivity;
import com.velnenor.hostapp.xer10.start.PhoneMicrophone;
import com.velnenor.hostapp.xer10.start.PhoneSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The introduction, voice stamp and invite screens. */
@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkSoundAndInviteScreensTest extends ScreenTest {

    @Test
    public void introductionLeadsToSetupUntilSetupIsDone() {
        Activity intro = start(AnytimeTalkIntroductionActivity.class, null);
        // The button must start the welcome activity; the app shadow's next started activity is
        // the first one launched after the click.
        intro.findViewById(R.id.go_to_settings_button).performClick();
        assertEquals(AnytimeTalkWelcomeActivity.class.getName(),
                shadowOf(alice.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineSoundScreenOpensTheRecorderAndResetsTheRecording() throws Exception {
        Activity screen = start(AnytimeTalkOnlineOfflineSoundActivity.class, null);
        screen.findViewById(R.id.record_your_name_button).performClick();
        assertNotNull(shownDialog(screen, "anytime_talk_voice_rec_dialog"));

        // Creating an empty file at the custom online sound path takes the place of a finished
        // recording, so the reset action has a file to delete.
        File recorded = new File(AvatarSound.getCustomSoundPath(alice.app, AvatarSound.Type.ONLINE));
        assertTrue(recorded.createNewFile());
        // The reset menu item has to remove the file and also set the online sound setting back to
        // none; both are checked below.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
        assertFalse(recorded.exists());
        assertTrue(alice.controller.getAvatarSoundSetting(AvatarSound.Type.ONLINE).isNone());
    }

    @Test
    @Config(shadows = PhoneMicrophone.class)
    public void nameIsRecordedWhileTheButtonIsHeld() {
        // PhoneMicrophone, set as a shadow through the Config annotation, logs each recording it
        // makes, and doneSinceLastCall reads that log below.
        Activity screen = start(AnytimeTalkOnlineOfflineSoundActivity.class, null);
        screen.findViewById(R.id.record_your_name_button).performClick();
        Dialog dialog = shownDialog(screen, "anytime_talk_voice_rec_dialog").getDialog();
        View record = dialog.findViewById(R.id.recording_button);
        // from now on frames come as time passes, as on a phone's display (the recording bar runs 5 s)
        ShadowChoreographer.setPaused(true);
        long down = SystemClock.uptimeMillis();
        // The down and up events share the down time, and the up event's time is taken after the
        // looper has moved on, so the button is held for the 2 s the looper is advanced.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        // Holding for 2 s must yield exactly one recording of 2.0 s to the online sound file, and
        // only after the finger lifts.
        assertEquals(Arrays.asList("the microphone recorded 2.0 s to custom_avatar_sound_online.3gp"),
                PhoneMicrophone.doneSinceLastCall());
        assertTrue(alice.controller.getAvatarSoundSetting(AvatarSound.Type.ONLINE).isCustom());
        // The play button is enabled only once a recording exists.
        assertTrue(dialog.findViewById(R.id.play_button).isEnabled());
    }

    @Test
    public void gestureSoundScreenListsNodAndShake() {
        Activity screen = start(AnytimeTalkGestureSoundActivity.class, null);
        assertEquals(screen.getString(R.string.host_strings_att_settings_main_voice_stamp_txt), screen.getTitle().toString());
        ListView list = screen.findViewById(android.R.id.list);
        // The list has two rows, nod and shake, and clicking row 0 opens the voice stamp dialog.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertNotNull(shownDialog(screen, "anytime_talk_voice_stamp_dialog"));
    }

    @Test
    public void invitationSmsGoesToTheChosenNumberOfTheContact() throws Exception {
        // A random group id keeps this case's group and invitation apart from those made in other
        // cases.
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        AnytimeTalkInviteByAppsActivity screen = start(AnytimeTalkInviteByAppsActivity.class, new Intent().putExtra("key_group_id", group));
        // as the invite list starts the app chooser, and the contact picker answers
        screen.showAppChooserDialog(group, 2, TimeUnit.DAYS.toMillis(3));
        screen.showPhoneNumberChooseDialog("Carol", new ArrayList<>(Arrays.asList("5550001", "5550002")));
        DialogFragment numbers = shownDialog(screen, "phone_number_choose_dialog_tag");
        // The chooser's list has no known id, so findList searches the dialog window's view tree
        // for it.
        ListView list = findList(numbers.getDialog().getWindow().getDecorView());
        // Position 1 picks the second number, so the SMS must go to that number and not to the
        // first.
        list.performItemClick(null, 1, 1);

        // confirmAndSend presses the positive button of the SMS dialog and returns this
        // invitation's own message parameters.
        assertEquals("5550002", confirmAndSend(screen).getDestinationAddress());
    }

    @Test
    public void invitationIsSharedWithTheMessagesApp() throws Exception {
        PhoneSystem.install(alice.app);
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        AnytimeTalkInviteByAppsActivity screen = start(AnytimeTalkInviteByAppsActivity.class, new Intent().putExtra("key_group_id", group));
        screen.showAppChooserDialog(group, 1, TimeUnit.DAYS.toMillis(3));
        DialogFragment chooser = shownDialog(screen, "invite_by_apps_dialog");
        // The app list is found by searching the chooser dialog's decor view.
        ListView apps = findList(chooser.getDialog().getWindow().getDecorView());
        // WhatsApp takes shared text too, but its certificate is not the one the app trusts
        assertEquals(1, apps.getCount());
        apps.performItemClick(null, 0, 0);

        // A one-element array lets the polling lambda keep the intent it finds.
        Intent[] shared = new Intent[1];
        until("the invitation shared", () -> {
            // Started activities are read one by one and any that is not a send action is passed
            // over, so the poll ends only when the share intent appears.
            Intent started = next(screen);
            if (started != null && Intent.ACTION_SEND.equals(started.getAction())) {
                shared[0] = started;
            }
            return shared[0] != null;
        });
        // The share intent must name the messages app's package and carry the invitation link in
        // its text.
        assertEquals("com.google.android.apps.messaging", shared[0].getPackage());
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).contains("https://anytimetalk.invalid/"));
    }

    @Test
    public void invitationSmsThatFailsIsRetriedOnceThenReported() throws Exception {
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        AnytimeTalkInviteByAppsActivity screen = start(AnytimeTalkInviteByAppsActivity.class, new Intent().putExtra("key_group_id", group));
        screen.showAppChooserDialog(group, 2, TimeUnit.DAYS.toMillis(3));
        screen.showSmsSendDialog(null, "Carol", "5550002");
        confirmAndSend(screen);

        // the network refuses every part (their count follows the link's length), twice: one retry, then the user is told
        for (int round = 0; round < 2; round++) {
            for (int part = 0; ; part++) {
                PendingIntent sent = PendingIntent.getBroadcast(screen, part,
                        new Intent(AnytimeTalkInviteByAppsActivity.SMS_SEND_RESULT_ACTION).setPackage(screen.getPackageName()),
                        PendingIntent.FLAG_NO_CREATE);
                if (sent == null) {
                    // Each round must find at least one part; a round that finds none fails here
                    // instead of passing without sending a failure.
                    assertTrue("a part was sent", part > 0);
                    break;
                }
                // Each part reports a generic failure, and idling the main looper lets the
                // receiver handle it before the next part is looked up.
                sent.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // After the second round of failures the latest toast must be the invitation-failed text
        // as returned by the controller.
        assertEquals(alice.controller.getString(screen.getString(R.string.strings_att_invitation_sent_failed_txt)),
                ShadowToast.getTextOfLatestToast());
    }

    /** Confirms the shown SMS dialog and waits for this invitation's own message (an earlier case's may be the last). */
    private ShadowSmsManager.TextSmsParams confirmAndSend(AnytimeTalkInviteByAppsActivity screen) throws Exception {
        DialogFragment confirm = shownDialog(screen, "sms_send_dialog_tag");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The current last message is kept by reference so the wait below only accepts a message
        // sent after this click.
        Object earlier = sms.getLastSentTextMessageParams();
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: a new parameters object, and text that holds the invitation
        // link.
        until("invitation sent", () -> sms.getLastSentTextMessageParams() != earlier
                && sms.getLastSentTextMessageParams().getText().contains("https://anytimetalk.invalid/"));
        return sms.getLastSentTextMessageParams();
    }

    /**
     * Depth-first search that returns the given view if it is a ListView, otherwise the first
     * ListView among its descendants in child order, or null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
