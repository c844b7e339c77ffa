package com.velnenor.anytimetalk.voice.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.velnenor.anytimetalk.Await;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PeerManagerGroupTest {

    @Before
    public void emptyDatabase() {
        FirebaseDatabase.getInstance().getReference("api2_0").removeValue(null);
    }

    @After
    public void releaseUsers() throws Exception {
        TestUser.releaseAll();
    }

    @Test
    public void secondUserJoinsByGroupIdAndBothSeeEachOther() throws Exception {
        TestUser alice = new TestUser("alice").signIn("token-alice");
        TestUser bob = new TestUser("bob").signIn("token-bob");
        assertNotEquals(alice.uid, bob.uid);
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");

        assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, bob.join(group, "Bob"));
        alice.awaitEvent("found " + bob.uid);
        bob.awaitEvent("found " + alice.uid);
    }

    /** Collects what a UrlEventCallback is told. */
    private static class UrlResult implements UrlEventCallback {
        final AtomicReference<Object[]> result = new AtomicReference<>();

        @Override
        public void onSuccess(ResultType type, Uri uri) {
            result.set(new Object[] {type, uri});
        }

        @Override
        public void onSuccess(ResultType type, Map<String, Uri> uriMap) {
            result.set(new Object[] {type, uriMap.values().iterator().next()});
        }

        @Override
        public void onError(ResultType type) {
            result.set(new Object[] {type, null});
        }

        Uri await() throws Exception {
            Await.until("url result", () -> result.get() != null);
            return (Uri) result.get()[1];
        }
    }

    private static Object read(String path) throws Exception {
        final AtomicReference<Object[]> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(new Object[] {snapshot.getValue()});
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Await.until("read " + path, () -> value.get() != null);
        return value.get()[0];
    }

    @Test
    public void invitedUserJoinsByTheLinkAndCanLeaveAgain() throws Exception {
        TestUser alice = new TestUser("alice").signIn("token-alice");
        TestUser bob = new TestUser("bob").signIn("token-bob");
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        UrlResult link = new UrlResult();
        alice.manager.createMessagingUrl("anytimetalk.invalid", "key", group, 2,
                Collections.singletonList("com.velnenor.hostapp.xea10"), TimeUnit.DAYS.toMillis(3), link);
        UrlResult deepLink = new UrlResult();
        bob.manager.getMessagingUrl(new Intent(Intent.ACTION_VIEW, link.await()), deepLink);
        Uri invitation = deepLink.await();
        String reserved = invitation.getQueryParameter("access_id");

        final AtomicReference<JoinGroupCallback.ResultType> joined = new AtomicReference<>();
        bob.manager.joinToGroup(invitation, "Bob", (type, id) -> joined.set(type));
        Await.until("join by link", () -> joined.get() != null);
        assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, joined.get());
        alice.awaitEvent("found " + bob.uid);
        // the reserved access id is now bob's
        assertEquals(bob.uid, read("api2_0/rooms/" + group + "/access_ids/" + reserved));

        final AtomicReference<LeaveGroupCallback.ResultType> left = new AtomicReference<>();
        assertTrue(bob.manager.leaveGroup(group, (type, id) -> left.set(type)));
        Await.until("leave", () -> left.get() != null);
        assertEquals(LeaveGroupCallback.ResultType.SUCCEEDED, left.get());
        alice.awaitEvent("left " + bob.uid);
        assertNull(read("api2_0/rooms/" + group + "/access_ids/" + reserved));
        // the owner is still there, so the room stays
        assertEquals(alice.uid, read("api2_0/rooms/" + group + "/owner"));
    }

    @Test
    public void ownerKicksAMemberCancelsAnInviteAndProtectsTheGroup() throws Exception {
        TestUser alice = new TestUser("alice").signIn("token-alice");
        TestUser bob = new TestUser("bob").signIn("token-bob");
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        bob.join(group, "Bob");
        alice.awaitEvent("found " + bob.uid);

        final AtomicReference<ProtectGroupCallback.ResultType> protect = new AtomicReference<>();
        alice.manager.protectGroup(group, (type, id) -> protect.set(type));
        bob.awaitEvent("protected");
        assertEquals(true, read("api2_0/rooms/" + group + "/protect"));

        UrlResult link = new UrlResult();
        alice.manager.createMessagingUrl("anytimetalk.invalid", "key", group, 3, link);
        link.await();
        final String reserved = alice.manager.getReservedAccessIds(group).get(0);
        assertEquals("", read("api2_0/rooms/" + group + "/access_ids/" + reserved));
        final AtomicReference<ReservedMemberEventCallback.ResultType> cancelled = new AtomicReference<>();
        alice.manager.cancelInvite(group, reserved, cancelled::set);
        Await.until("cancel invite", () -> cancelled.get() != null);
        assertEquals(ReservedMemberEventCallback.ResultType.CANCEL_INVITE_SUCCEEDED, cancelled.get());
        assertNull(read("api2_0/rooms/" + group + "/access_ids/" + reserved));

        alice.manager.kickOutMemberFromRoom(group, bob.uid);
        alice.awaitEvent("left " + bob.uid);
        Await.until("bob's access id removed", () -> !((Map<?, ?>) read("api2_0/rooms/" + group + "/access_ids")).containsValue(bob.uid));
    }
}
