/*
 * Drives two signed-in users of the voice SDK, built with the AttSupport helpers, through one
 * group that alice creates before each test. The tests cover joining by id or by invitation link,
 * leaving, owner controls, presence, talk and voice stamps. Work that reaches the other user or
 * the backend finishes later, so tests wait with awaitEvent for an event string a user has seen,
 * or with until for a condition, and check stored state with read on api2_0 paths. Each test gets
 * a fresh random group id, and User.releaseAll runs after it.
 */
package com.velnenor.anytimetalk.voice.peer;

import static com.velnenor.anytimetalk.AttSupport.read;
import static com.velnenor.anytimetalk.AttSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.velnenor.anytimetalk.AttSupport.UrlResult;
import com.velnenor.anytimetalk.AttSupport.User;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Two phones' users of the voice SDK: alice has made a group, bob is signed in. */
@RunWith(RobolectricTestRunner.class)
public class PeerManagerTest {

    private User alice;
    private User bob;
    /**
     * A new random UUID for each test, so one test's room and signaling paths never hold another
     * test's data.
     */
    private String group;

    @Before
    public void aliceHasAGroup() throws Exception {
        // RECORD_AUDIO is granted before any user is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // every sound plays for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        alice = new User("alice").signIn("token-alice");
        bob = new User("bob").signIn("token-bob");
        group = UUID.randomUUID().toString();
        // From here on alice owns the group; the leave test reads her uid back as the room owner.
        alice.createGroup(group, "Alice");
    }

    @After
    public void releaseUsers() throws Exception {
        // Releases every User the helpers created, before the next test signs in new ones.
        User.releaseAll();
    }

    /** Bob joins; both go online and see each other so. */
    /** A play listener that notes "started" and "error" in played. */
    private static SoundPlayListener recording(final List<String> played) {
        // The stamp tests wait until "started" appears in the list this listener fills.
        return new SoundPlayListener() {
            @Override
            public void onPrepared(int id) {
            }

            @Override
            public void onStarted(int id) {
                played.add("started");
            }

            @Override
            public void onCompletion(int id) {
            }

            @Override
            public void onStopped(int id) {
            }

            @Override
            public void onError(int id, int what, int extra) {
                played.add("error");
            }
        };
    }

    /**
     * After this helper returns, each user has seen the other's ONLINE event, so presence is
     * settled both ways before the test goes on.
     */
    private void bothOnline() throws Exception {
        bob.join(group, "Bob");
        // The boolean result is checked at once; the other side learns of the change only through
        // the events awaited below.
        assertTrue(alice.manager.setOnlineState(group, OnlineState.ONLINE));
        assertTrue(bob.manager.setOnlineState(group, OnlineState.ONLINE));
        bob.awaitEvent("ONLINE " + alice.uid);
        alice.awaitEvent("ONLINE " + bob.uid);
    }

    @Test
    public void presenceOnUmtsIsWrittenAsThirdGeneration() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile network of subtype UMTS, which the SDK
        // reports in alice's presence record.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        assertTrue(alice.manager.setOnlineState(group, OnlineState.ONLINE));
        // Presence is written later than setOnlineState returns, so the test polls until the join
        // node exists.
        until("alice's presence", () -> read("api2_0/signaling/" + group + "/join") != null);
        // The join node holds one entry per present user. Alice is the only one online here, so
        // the first value is her record.
        Map<?, ?> join = (Map<?, ?>) ((Map<?, ?>) read("api2_0/signaling/" + group + "/join")).values().iterator().next();
        assertEquals("MOBILE_3G", join.get("network_type"));
    }

    @Test
    public void secondUserJoinsByGroupIdAndBothSeeEachOther() throws Exception {
        // Distinct uids keep the two "found" events below apart.
        assertNotEquals(alice.uid, bob.uid);
        assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, bob.join(group, "Bob"));
        // Each side has to report the other before the test passes.
        alice.awaitEvent("found " + bob.uid);
        bob.awaitEvent("found " + alice.uid);
    }

    @Test
    public void invitedUserJoinsByTheLinkAndCanLeaveAgain() throws Exception {
        UrlResult link = new UrlResult();
        // The link gets a three-day lifetime, so the expires parameter checked below must lie in
        // the future.
        alice.manager.createMessagingUrl("anytimetalk.invalid", "key", group, 2,
                Collections.singletonList("com.velnenor.hostapp.xea10"), TimeUnit.DAYS.toMillis(3), link);
        UrlResult deepLink = new UrlResult();
        // Bob turns the link into the invitation deep link by passing it in a VIEW intent.
        bob.manager.getMessagingUrl(new Intent(Intent.ACTION_VIEW, link.uri()), deepLink);
        Uri invitation = deepLink.uri();
        // access_id is the id reserved for the invitee; after the join it maps to bob's uid.
        String reserved = invitation.getQueryParameter("access_id");
        assertEquals("com.velnenor.feature.anytimetalk", invitation.getHost());
        assertEquals("3", invitation.getQueryParameter("api_version"));
        assertTrue(Long.parseLong(invitation.getQueryParameter("expires")) > System.currentTimeMillis());
        // The key used to create the link validates it; any other key gives INVALID_FORMAT, and
        // rewriting api_version 3 to 2 gives UNSUPPORTED_API_VERSION.
        assertEquals(UrlEventCallback.ResultType.VALID_URL, bob.manager.isValidUri(invitation, "key"));
        assertEquals(UrlEventCallback.ResultType.INVALID_FORMAT, bob.manager.isValidUri(invitation, "other key"));
        Uri oldApi = Uri.parse(invitation.toString().replace("api_version=3", "api_version=2"));
        assertEquals(UrlEventCallback.ResultType.UNSUPPORTED_API_VERSION, bob.manager.isValidUri(oldApi, "key"));

        final AtomicReference<JoinGroupCallback.ResultType> joined = new AtomicReference<>();
        bob.manager.joinToGroup(invitation, "Bob", (type, id) -> joined.set(type));
        // The join result arrives through the callback, so the test polls until it is set.
        until("join by link", () -> joined.get() != null);
        assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, joined.get());
        alice.awaitEvent("found " + bob.uid);
        // the reserved access id is now bob's
        assertEquals(bob.uid, read("api2_0/rooms/" + group + "/access_ids/" + reserved));

        final AtomicReference<LeaveGroupCallback.ResultType> left = new AtomicReference<>();
        // leaveGroup's boolean is checked at once; the leave result itself comes later through the
        // callback.
        assertTrue(bob.manager.leaveGroup(group, (type, id) -> left.set(type)));
        until("leave", () -> left.get() != null);
        assertEquals(LeaveGroupCallback.ResultType.SUCCEEDED, left.get());
        alice.awaitEvent("left " + bob.uid);
        // Leaving removes the reserved access id entirely instead of setting it back to empty.
        assertNull(read("api2_0/rooms/" + group + "/access_ids/" + reserved));
        // the owner is still there, so the room stays
        assertEquals(alice.uid, read("api2_0/rooms/" + group + "/owner"));
    }

    @Test
    public void ownerKicksAMemberCancelsAnInviteAndProtectsTheGroup() throws Exception {
        bob.join(group, "Bob");
        // Bob must already be a member before the owner protects the group and later kicks him
        // out.
        alice.awaitEvent("found " + bob.uid);

        final AtomicReference<ProtectGroupCallback.ResultType> protect = new AtomicReference<>();
        alice.manager.protectGroup(group, (type, id) -> protect.set(type));
        // Bob learns of the protection through his own "protected" event.
        bob.awaitEvent("protected");
        assertEquals(true, read("api2_0/rooms/" + group + "/protect"));
        // Clearing the reference makes the wait below depend on the unprotect result, not on the
        // protect result left from before.
        protect.set(null);
        assertTrue(alice.manager.unprotectGroup(group, (type, id) -> protect.set(type)));
        until("unprotect", () -> protect.get() != null);
        assertEquals(false, read("api2_0/rooms/" + group + "/protect"));

        UrlResult link = new UrlResult();
        alice.manager.createMessagingUrl("anytimetalk.invalid", "key", group, 3, link);
        // await blocks until the link callback has run, so the reservation exists when it is read
        // below.
        link.await();
        final String reserved = alice.manager.getReservedAccessIds(group).get(0);
        // An unclaimed reservation is stored as an empty string; once someone joins, it holds that
        // member's uid.
        assertEquals("", read("api2_0/rooms/" + group + "/access_ids/" + reserved));
        final AtomicReference<ReservedMemberEventCallback.ResultType> cancelled = new AtomicReference<>();
        // The callback keeps only the result type; the test polls until it arrives.
        alice.manager.cancelInvite(group, reserved, cancelled::set);
        until("cancel invite", () -> cancelled.get() != null);
        assertEquals(ReservedMemberEventCallback.ResultType.CANCEL_INVITE_SUCCEEDED, cancelled.get());
        assertNull(read("api2_0/rooms/" + group + "/access_ids/" + reserved));

        // kickOutMemberFromRoom takes no callback, so its effect is shown by alice's "left" event
        // and by the stored access ids.
        alice.manager.kickOutMemberFromRoom(group, bob.uid);
        alice.awaitEvent("left " + bob.uid);
        // Polls until no access id maps to bob's uid.
        until("bob's access id removed", () -> !((Map<?, ?>) read("api2_0/rooms/" + group + "/access_ids")).containsValue(bob.uid));
    }

    @Test
    public void onlineMembersSeeEachOtherAndTalkReachesTheOther() throws Exception {
        bothOnline();
        // Bob reads alice's online state from his own view of the group.
        assertEquals(OnlineState.ONLINE, bob.manager.getOnlineState(group, alice.uid));

        assertTrue(alice.manager.startCall(group, false));
        // The talker gets "my talk started" and the listener gets "talk started" with the talker's
        // uid.
        alice.awaitEvent("my talk started");
        bob.awaitEvent("talk started " + alice.uid);
        // Alice is the only member talking.
        assertEquals(Collections.singletonList(alice.uid), bob.manager.getTalkingMembers(group));

        assertTrue(alice.manager.stopCall(group));
        bob.awaitEvent("talk stopped " + alice.uid);
    }

    @Test
    public void customVoiceStampTravelsOverADataChannel() throws Exception {
        bothOnline();
        // the recorded stamp, as the recorder leaves it
        byte[] recorded = new byte[100000];
        for (int i = 0; i < recorded.length; i++) {
            recorded[i] = (byte) i;
        }
        // The recording goes where the SDK looks for GOOD's custom sound, and the setting below
        // makes GOOD use that custom sound.
        Files.write(new File(AvatarSound.getCustomSoundPath(alice.context, AvatarSound.Type.GOOD)).toPath(), recorded);
        AvatarSound.setSetting(alice.context, AvatarSound.Type.GOOD, AvatarSound.SettingEx.custom());

        // A non-null result means the stamp was sent; the last test uses that result as the key
        // for bob's copy.
        assertNotNull(alice.manager.sendAvatarSound(group, AvatarSound.Type.GOOD, "nod"));
        bob.awaitEvent("stamp GOOD from " + alice.uid);
        // Bob's copy is looked up by the sender's uid and the stamp type name.
        assertTrue(bob.manager.isAvatarSoundExist(alice.uid, AvatarSound.Type.GOOD.name()));

        // bob plays what arrived
        final List<String> played = new CopyOnWriteArrayList<>();
        assertTrue(bob.manager.playReceivedSound(alice.uid, AvatarSound.Type.GOOD.name(), null, recording(played)));
        // Each sound lasts 200 ms in the shadow player, so "started" appears while the stamp is
        // still playing.
        until("received stamp playing", () -> played.contains("started"));
    }

    @Test
    public void receivedStampIsPlayedAndDeletedByTheKeyTheSenderGot() throws Exception {
        bothOnline();
        // A thousand zero bytes are enough here, since this test checks only the key-based calls.
        Files.write(new File(AvatarSound.getCustomSoundPath(alice.context, AvatarSound.Type.GOOD)).toPath(), new byte[1000]);
        AvatarSound.setSetting(alice.context, AvatarSound.Type.GOOD, AvatarSound.SettingEx.custom());

        // The key returned to the sender also addresses bob's received copy in the calls below.
        String key = alice.manager.sendAvatarSound(group, AvatarSound.Type.GOOD, "nod");
        assertNotNull(key);
        bob.awaitEvent("stamp GOOD from " + alice.uid);

        final List<String> played = new CopyOnWriteArrayList<>();
        assertTrue(bob.manager.playReceivedSound(key, null, recording(played)));
        until("received stamp playing", () -> played.contains("started"));
        // The same key stops the playback it started.
        assertTrue(bob.manager.stopReceivedSound(key));

        assertTrue(bob.manager.deleteReceivedData(key));
        // After deleteReceivedData, the lookup by sender uid and type finds nothing.
        assertFalse(bob.manager.isAvatarSoundExist(alice.uid, AvatarSound.Type.GOOD.name()));
    }
}
