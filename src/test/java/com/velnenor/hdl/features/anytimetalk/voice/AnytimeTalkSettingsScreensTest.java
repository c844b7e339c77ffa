package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.velnenor.anytimetalk.Await;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.peer.TestUser;
import com.velnenor.hdl.HeadsetRig;
import com.velnenor.hdl.TestFeatures;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkJoinGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkReceiveInvitationActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The invitation and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkSettingsScreensTest {

    private AttUser alice;
    private final List<ActivityStarter.ActivityKind> hostScreens = new CopyOnWriteArrayList<>();

    @Before
    public void registerTheFeature() throws Exception {
        FirebaseDatabase.getInstance().getReference("api2_0").removeValue(null);
        alice = new AttUser().init().signIn("alice@example.com", "Alice");
        alice.controller.setActivityStarter(hostScreens::add);
        TestFeatures.put(AnytimeTalkVoiceController.FEATURE_NAME, alice.controller);
        TestFeatures.put("hostapp_feature_anytime_talk_voice", AnytimeTalkRequestControllerFactory.createInstance());
        shadowOf(alice.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        new AnytimeTalkSettings(alice.app).setGoogleAccount("Alice");
    }

    private final List<ActivityController<?>> mScreens = new CopyOnWriteArrayList<>();

    /** Starts a screen as the system does; the test closes it before its users go. */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        return controller.get();
    }

    @After
    public void releaseUsers() throws Exception {
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
        // what the screens left running ends while the feature is still there
        Await.settle();
        AttUser.releaseAll();
        TestUser.releaseAll();
    }

    /** A short invitation link to bob's group, as bob's app sends it. */
    private Uri invitationFromBob(String group) throws Exception {
        TestUser bob = new TestUser("bob").signIn("token-bob");
        bob.createGroup(group, "Bob");
        final AtomicReference<Uri> link = new AtomicReference<>();
        bob.manager.createMessagingUrl("anytimetalk.invalid",
                com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil.getQueryKeyValue(alice.app, alice.controller),
                group, 2, Collections.singletonList("com.velnenor.hostapp.xea10"), TimeUnit.DAYS.toMillis(3),
                new UrlEventCallback() {
                    @Override
                    public void onSuccess(ResultType type, Uri uri) {
                    }

                    @Override
                    public void onSuccess(ResultType type, Map<String, Uri> uriMap) {
                        link.set(uriMap.values().iterator().next());
                    }

                    @Override
                    public void onError(ResultType type) {
                    }
                });
        Await.until("invitation link", () -> link.get() != null);
        return link.get();
    }

    @Test
    public void openedInvitationLinkLeadsToJoiningThatGroup() throws Exception {
        String group = UUID.randomUUID().toString();
        Uri link = invitationFromBob(group);
        final Activity screen = start(AnytimeTalkReceiveInvitationActivity.class, new Intent(Intent.ACTION_VIEW, link));
        final AtomicReference<Intent> join = new AtomicReference<>();
        Await.until("joining started", () -> {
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
        Uri invitation = join.get().getParcelableExtra("key_uri");
        assertEquals(group, invitation.getQueryParameter("group_id"));
        assertTrue(join.get().getBooleanExtra("key_is_invited", false));
    }

    @Test
    public void expiredInvitationIsToldAndClosed() throws Exception {
        String group = UUID.randomUUID().toString();
        invitationFromBob(group);
        Uri expired = new Uri.Builder().scheme("https").authority("anytimetalk.invalid").appendQueryParameter("link",
                "https://com.velnenor.feature.anytimetalk?action=invite&group_id=" + group + "&expires=1000").build();
        final Activity screen = start(AnytimeTalkReceiveInvitationActivity.class, new Intent(Intent.ACTION_VIEW, expired));
        Await.until("screen closed", screen::isFinishing);
        assertEquals("This invitation has expired. Ask for a new one.", ShadowToast.getTextOfLatestToast());
    }

    private DialogFragment shownDialog(Activity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void settingsMenuOpensItsDialogsAndSignsOut() throws Exception {
        alice.createAndJoin(UUID.randomUUID().toString(), "Alice");
        // the headset connection the settings list shows
        TestFeatures.put(AccessoryController.FEATURE_NAME, new HeadsetRig().createController(action -> { }));
        Activity settings = start(AnytimeTalkSettingsActivity.class, null);
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.about_anytime_talk));
        assertNotNull(shownDialog(settings, "about_anytimetalk_dialog"));
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.anytime_talk_personal_data));
        assertNotNull(shownDialog(settings, "privacy_policy_dialog"));

        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        DialogFragment confirm = shownDialog(settings, "sign_out_confirmation_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alice.answerGoogle(null, null);
        Await.until("signed out", settings::isFinishing);
        assertEquals(Collections.singletonList(ActivityStarter.ActivityKind.FIRST_PAGE), hostScreens);
        assertEquals(null, new AnytimeTalkSettings(alice.app).getGoogleAccount());
    }
}
