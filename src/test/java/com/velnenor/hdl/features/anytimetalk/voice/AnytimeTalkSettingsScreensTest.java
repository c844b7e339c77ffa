/*
 * Tests the invitation-receiving and settings screens, using ScreenTest's signed-in user and its
 * start helper. Before each test a Google account name is stored in the settings. An invitation is
 * a short messaging URL that a second user's manager builds for a group with a random id. Opening
 * it must lead to the join screen, while an expired link must show a toast and close. The settings
 * menu is driven by passing its items straight to onOptionsItemSelected, and sign-out is followed
 * until the host's first page starts.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import static com.velnenor.anytimetalk.AttSupport.awaitStarted;
import static com.velnenor.anytimetalk.AttSupport.shownDialog;
import static com.velnenor.anytimetalk.AttSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.anytimetalk.AttSupport.ScreenTest;
import com.velnenor.anytimetalk.AttSupport.UrlResult;
import com.velnenor.anytimetalk.AttSupport.User;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkJoinGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkReceiveInvitationActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSettingsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hostapp.xer10.activities.Xer10FirstPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The invitation and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkSettingsScreensTest extends ScreenTest {

    @Before
    public void hasGoogleAccount() {
        new AnytimeTalkSettings(alice.app).setGoogleAccount("Alice");
    }

    /** A short invitation link to bob's group, as bob's app sends it. */
    private Uri invitationFromBob(String group) throws Exception {
        // A second user makes the group, and its manager builds the link with alice's query key,
        // the group id, the host package and a three-day lifetime.
        User bob = new User("bob").signIn("token-bob");
        bob.createGroup(group, "Bob");
        UrlResult link = new UrlResult();
        bob.manager.createMessagingUrl("anytimetalk.invalid", BarcodeUtil.getQueryKeyValue(alice.app, alice.controller),
                group, 2, Collections.singletonList("com.velnenor.hostapp.xea10"), TimeUnit.DAYS.toMillis(3), link);
        return link.uri();
    }

    @Test
    public void openedInvitationLinkLeadsToJoiningThatGroup() throws Exception {
        String group = UUID.randomUUID().toString();
        Uri link = invitationFromBob(group);
        final Activity screen = start(AnytimeTalkReceiveInvitationActivity.class, new Intent(Intent.ACTION_VIEW, link));
        final AtomicReference<Intent> join = new AtomicReference<>();
        // The click is repeated inside the poll because the screen ignores Join until the link has
        // been read. Each round drains the started intents and keeps the first one that names a
        // component, skipping implicit ones.
        until("joining started", () -> {
            // Join does nothing until the link has been read
            screen.findViewById(R.id.join_button).performClick();
            for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null && join.get() == null;
                    next = shadowOf(screen).getNextStartedActivity()) {
                if (next.getComponent() != null) {
                    join.set(next);
                }
            }
            return join.get() != null;
        });
        assertEquals(AnytimeTalkJoinGroupActivity.class.getName(), join.get().getComponent().getClassName());
        // The join screen receives the invitation Uri itself, with the invited flag set to true.
        Uri invitation = join.get().getParcelableExtra("key_uri");
        assertEquals(group, invitation.getQueryParameter("group_id"));
        assertTrue(join.get().getBooleanExtra("key_is_invited", false));
    }

    @Test
    public void expiredInvitationIsToldAndClosed() throws Exception {
        String group = UUID.randomUUID().toString();
        invitationFromBob(group);
        // The link is built by hand with a small expires value, which the screen treats as
        // expired.
        Uri expired = new Uri.Builder().scheme("https").authority("anytimetalk.invalid").appendQueryParameter("link",
                "https://com.velnenor.feature.anytimetalk?action=invite&group_id=" + group + "&expires=1000").build();
        final Activity screen = start(AnytimeTalkReceiveInvitationActivity.class, new Intent(Intent.ACTION_VIEW, expired));
        until("screen closed", screen::isFinishing);
        assertEquals("This invitation has expired. Ask for a new one.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsMenuOpensItsDialogsAndSignsOut() throws Exception {
        alice.createGroup(UUID.randomUUID().toString(), "Alice");
        Activity settings = start(AnytimeTalkSettingsActivity.class, null);
        // Each menu item opens a dialog fragment that shownDialog finds by its tag.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.about_anytime_talk));
        assertNotNull(shownDialog(settings, "about_anytimetalk_dialog"));
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.anytime_talk_personal_data));
        assertNotNull(shownDialog(settings, "privacy_policy_dialog"));

        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        DialogFragment confirm = shownDialog(settings, "sign_out_confirmation_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sign-out waits on Google, and answering with nulls completes the sign-out so
        // the screen can finish.
        alice.answerGoogle(null, null);
        until("signed out", settings::isFinishing);
        // the host opens its first page
        awaitStarted(settings, Xer10FirstPageActivity.class);
        // After sign-out the stored Google account is null.
        assertEquals(null, new AnytimeTalkSettings(alice.app).getGoogleAccount());
    }

    @Test
    public void settingsClosedBeforeItWasShownClosesCleanly() {
        // e.g. another screen came on top while it was starting
        Robolectric.buildActivity(AnytimeTalkSettingsActivity.class).create().start().stop().destroy();
    }

    @Test
    public void memberRowsStayWhenSomeoneStartsTalking() throws Exception {
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        Activity settings = start(AnytimeTalkSettingsActivity.class, null);
        AnytimeTalkMemberListAdapter members = new AnytimeTalkMemberListAdapter(settings,
                AnytimeTalkMemberListAdapter.ListType.EDITABLE);
        members.setItem(new AnytimeTalkMemberListAdapter.ListItem(alice.controller.getMyUserInfo(group)));
        // The count checked below must still be 1 after the talking update.
        members.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING);
        assertEquals(1, members.getCount());
    }
}
