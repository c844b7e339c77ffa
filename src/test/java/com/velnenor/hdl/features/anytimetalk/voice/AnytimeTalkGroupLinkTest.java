/*
 * Checks, by reading paths in the AttSupport store, what creating a group and calling offline
 * members write. Before each test a signed-in user creates a group with a random id, and after
 * each test every User is released. The first test reads the room record and the entries that link
 * it to its owner. The second test goes online, calls the offline members, finds the stored
 * message under the signaling path, and reads its text back through getOfflineMessage with the
 * message's key.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import static com.velnenor.anytimetalk.AttSupport.read;
import static com.velnenor.anytimetalk.AttSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnenor.anytimetalk.AttSupport.User;
import com.velnenor.anytimetalk.voice.app.GetOfflineMessageCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkGroupLinkTest {

    private User alice;
    private String group;

    @Before
    public void aliceHasAGroup() throws Exception {
        alice = new User().init().signIn("alice@example.com", "Alice");
        // A random UUID keeps the groups made by separate tests apart in the store.
        group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
    }

    @After
    public void releaseUsers() throws Exception {
        User.releaseAll();
    }

    @Test
    public void createdGroupIsStoredAndListed() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> room = (Map<String, Object>) read("api2_0/rooms/" + group);
        // A new room is unprotected, holds at most 5 members and is owned by its creator.
        assertEquals(false, room.get("protect"));
        assertEquals(5L, room.get("max_members"));
        assertEquals(alice.uid, room.get("owner"));
        // The user's entry for the room holds an access id, which is the key in both access_ids
        // and members.
        String aid = (String) read("api2_0/users/" + alice.uid + "/rooms/" + group);
        assertEquals(alice.uid, ((Map<?, ?>) room.get("access_ids")).get(aid));
        Map<?, ?> me = (Map<?, ?>) ((Map<?, ?>) room.get("members")).get(aid);
        assertEquals("Alice", me.get("user_name"));
        assertTrue(me.get("time") instanceof Long);
        // preset_1 of the group points at the creator's access id.
        assertEquals(aid, read("api2_0/preset_info/" + group + "/preset_1"));
        assertEquals(group, alice.controller.getGroups().get(0).getId());
    }

    @Test
    public void offlineMessageIsStoredAndReadBackByItsKey() throws Exception {
        // only a member who is online calls the others
        alice.controller.setOnlineState(group, OnlineState.ONLINE);
        until("online", () -> alice.controller.getOnlineState(group, alice.uid) == OnlineState.ONLINE);
        // The text is stored unchanged as the message body, and the sender is the member's name.
        alice.controller.callOfflineMember(group, "alice,wants to talk");
        String aid = (String) read("api2_0/users/" + alice.uid + "/rooms/" + group);
        final AtomicReference<Map<?, ?>> sent = new AtomicReference<>();
        until("offline message stored", () -> {
            sent.set((Map<?, ?>) read("api2_0/signaling/" + group + "/offline_message/" + aid));
            return sent.get() != null;
        });
        // Only the first entry is read; the group holds one offline message at this point.
        Map.Entry<?, ?> message = sent.get().entrySet().iterator().next();
        assertEquals("alice,wants to talk", ((Map<?, ?>) message.getValue()).get("body"));
        assertEquals("Alice", ((Map<?, ?>) message.getValue()).get("sender"));

        // the push message names the key; the app reads the text back with it
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback's type and data are kept in an AtomicReference, and the test polls until it
        // is set.
        alice.controller.getOfflineMessage((String) message.getKey(), (type, data) -> result.set(new Object[] {type, data}));
        until("offline message read", () -> result.get() != null);
        assertEquals(GetOfflineMessageCallback.ResultType.SUCCEEDED, result.get()[0]);
        assertEquals("alice,wants to talk", result.get()[1]);
    }
}
