package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velnenor.anytimetalk.Await;
import com.velnenor.anytimetalk.voice.app.GetOfflineMessageCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkGroupLinkTest {

    private AttUser alice;
    private String group;

    @Before
    public void aliceHasAGroup() throws Exception {
        FirebaseDatabase.getInstance().getReference("api2_0").removeValue(null);
        alice = new AttUser().init().signIn("alice@example.com", "Alice");
        group = UUID.randomUUID().toString();
        alice.createAndJoin(group, "Alice");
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

    @After
    public void releaseUsers() throws Exception {
        AttUser.releaseAll();
    }

    @Test
    public void createdGroupIsStoredAndListed() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> room = (Map<String, Object>) read("api2_0/rooms/" + group);
        assertEquals(false, room.get("protect"));
        assertEquals(5L, room.get("max_members"));
        assertEquals(alice.uid, room.get("owner"));
        String aid = (String) read("api2_0/users/" + alice.uid + "/rooms/" + group);
        assertEquals(alice.uid, ((Map<?, ?>) room.get("access_ids")).get(aid));
        Map<?, ?> me = (Map<?, ?>) ((Map<?, ?>) room.get("members")).get(aid);
        assertEquals("Alice", me.get("user_name"));
        assertTrue(me.get("time") instanceof Long);
        assertEquals(aid, read("api2_0/preset_info/" + group + "/preset_1"));
        assertEquals(group, alice.controller.getGroups().get(0).getId());
    }

    @Test
    public void protectAndUnprotect() throws Exception {
        final AtomicReference<ProtectGroupCallback.ResultType> result = new AtomicReference<>();
        assertTrue(alice.controller.protectGroup(group, (type, id) -> result.set(type)));
        Await.until("protect", () -> result.get() != null);
        assertEquals(true, read("api2_0/rooms/" + group + "/protect"));
        result.set(null);
        assertTrue(alice.controller.unprotectGroup(group, (type, id) -> result.set(type)));
        Await.until("unprotect", () -> result.get() != null);
        assertEquals(false, read("api2_0/rooms/" + group + "/protect"));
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
            result.set(new Object[] {type, uriMap});
        }

        @Override
        public void onError(ResultType type) {
            result.set(new Object[] {type, null});
        }

        Object[] await() throws Exception {
            Await.until("url result", () -> result.get() != null);
            return result.get();
        }
    }

    @Test
    public void invitationLinkIsBuiltReadBackAndChecked() throws Exception {
        String key = BarcodeUtil.getQueryKeyValue(alice.app, alice.controller);
        UrlResult created = new UrlResult();
        alice.controller.createMessagingUrl("anytimetalk.invalid", key, group, 2,
                Arrays.asList("com.velnenor.hostapp.xea10"), TimeUnit.DAYS.toMillis(3), created);
        Object[] links = created.await();
        assertEquals(UrlEventCallback.ResultType.CREATE_URL_SUCCEEDED, links[0]);
        Uri shortLink = (Uri) ((Map<?, ?>) links[1]).get("com.velnenor.hostapp.xea10");

        UrlResult read = new UrlResult();
        alice.controller.getMessagingUrl(new Intent(Intent.ACTION_VIEW, shortLink), read);
        Object[] found = read.await();
        assertEquals(UrlEventCallback.ResultType.GET_URL_SUCCEEDED, found[0]);
        Uri deepLink = (Uri) found[1];
        assertEquals("com.velnenor.feature.anytimetalk", deepLink.getHost());
        assertEquals(group, deepLink.getQueryParameter("group_id"));
        assertEquals("3", deepLink.getQueryParameter("api_version"));
        assertTrue(Long.parseLong(deepLink.getQueryParameter("expires")) > System.currentTimeMillis());
        // the reserved access id waits for the guest
        assertEquals("", read("api2_0/rooms/" + group + "/access_ids/" + deepLink.getQueryParameter("access_id")));
        assertEquals(UrlEventCallback.ResultType.VALID_URL, alice.controller.isValidUri(deepLink, key));

        assertEquals(UrlEventCallback.ResultType.INVALID_FORMAT, alice.controller.isValidUri(deepLink, "other key"));
        Uri oldApi = Uri.parse(deepLink.toString().replace("api_version=3", "api_version=2"));
        assertEquals(UrlEventCallback.ResultType.UNSUPPORTED_API_VERSION, alice.controller.isValidUri(oldApi, key));
        Uri expired = Uri.parse(deepLink.toString().replaceAll("expires=[0-9]+", "expires=1000"));
        UrlResult late = new UrlResult();
        alice.controller.getMessagingUrl(new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("https")
                .authority("anytimetalk.invalid").appendQueryParameter("link", expired.toString()).build()), late);
        assertEquals(UrlEventCallback.ResultType.URL_EXPIRED, late.await()[0]);
    }

    @Test
    public void roomInvitationUriNamesAppGroupAndKey() throws Exception {
        UrlResult created = new UrlResult();
        alice.controller.createRoomInvitationUri(alice.app.getPackageName(), "the-key", group, created);
        Uri uri = (Uri) created.await()[1];
        assertEquals("anytimetalk", uri.getScheme());
        assertEquals(alice.app.getPackageName(), uri.getAuthority());
        assertEquals("invite", uri.getQueryParameter("action"));
        assertEquals("the-key", uri.getQueryParameter("key"));
        assertEquals(group, uri.getQueryParameter("group_id"));
    }

    @Test
    public void offlineMessageIsStoredAndReadBackByItsKey() throws Exception {
        // only a member who is online calls the others
        alice.controller.setOnlineState(group, OnlineState.ONLINE);
        Await.until("online", () -> alice.controller.getOnlineState(group, alice.uid) == OnlineState.ONLINE);
        alice.controller.callOfflineMember(group, "alice,wants to talk");
        String aid = (String) read("api2_0/users/" + alice.uid + "/rooms/" + group);
        final AtomicReference<Map<?, ?>> sent = new AtomicReference<>();
        Await.until("offline message stored", () -> {
            sent.set((Map<?, ?>) read("api2_0/signaling/" + group + "/offline_message/" + aid));
            return sent.get() != null;
        });
        Map.Entry<?, ?> message = sent.get().entrySet().iterator().next();
        assertEquals("alice,wants to talk", ((Map<?, ?>) message.getValue()).get("body"));
        assertEquals("Alice", ((Map<?, ?>) message.getValue()).get("sender"));

        // the push message names the key; the app reads the text back with it
        final AtomicReference<Object[]> result = new AtomicReference<>();
        alice.controller.getOfflineMessage((String) message.getKey(), (type, data) -> result.set(new Object[] {type, data}));
        Await.until("offline message read", () -> result.get() != null);
        assertEquals(GetOfflineMessageCallback.ResultType.SUCCEEDED, result.get()[0]);
        assertEquals("alice,wants to talk", result.get()[1]);
    }
}
