package com.velnenor.anytimetalk.voice.peer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.velnenor.anytimetalk.Await;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One user of the voice SDK. Several can live in one process: each has its own PeerManager, its
 * own Firebase user and its own preference files (the app keeps per-room values there).
 */
public class TestUser {
    private static final List<TestUser> ALL = new CopyOnWriteArrayList<>();

    final Context context;
    public final PeerManager manager;
    final List<String> events = new CopyOnWriteArrayList<>();
    public String uid;

    public TestUser(final String name) {
        context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public SharedPreferences getSharedPreferences(String file, int mode) {
                return super.getSharedPreferences(name + "_" + file, mode);
            }
        };
        manager = new PeerManager(context);
        manager.init();
        ALL.add(this);
        manager.setConnectionEventListener(new BaseConnectionEventListener() {
            @Override
            public void onUserFound(String groupId, com.velnenor.anytimetalk.voice.user.data.UserInfo userInfo) {
                events.add("found " + userInfo.getId());
            }

            @Override
            public void onUserLeft(String groupId, String userId) {
                events.add("left " + userId);
            }

            @Override
            public void onOnlineStateChanged(String groupId, com.velnenor.anytimetalk.voice.user.data.UserInfo userInfo) {
                events.add(userInfo.getOnlineState() + " " + userInfo.getId());
            }

            @Override
            public void onMyTalkStarted(String groupId) {
                events.add("my talk started");
            }

            @Override
            public void onMyTalkStopped(String groupId) {
                events.add("my talk stopped");
            }

            @Override
            public void onTalkStarted(String groupId, com.velnenor.anytimetalk.voice.user.data.UserInfo userInfo) {
                events.add("talk started " + userInfo.getId());
            }

            @Override
            public void onTalkStopped(String groupId, com.velnenor.anytimetalk.voice.user.data.UserInfo userInfo) {
                events.add("talk stopped " + userInfo.getId());
            }

            @Override
            public void onGroupProtected(String groupId) {
                events.add("protected");
            }

            @Override
            public void onGroupUnprotected(String groupId) {
                events.add("unprotected");
            }

            @Override
            public void onAvatarSoundReceived(String groupId, String userId,
                    com.velnenor.anytimetalk.voice.avatarsound.AvatarSound.Type soundType, String soundId) {
                events.add("stamp " + soundType + " from " + userId);
            }
        });
    }

    /** Ends every user made so far, so none of them reacts to the next test's data. */
    public static void releaseAll() throws InterruptedException {
        for (TestUser user : ALL) {
            user.manager.release();
        }
        ALL.clear();
        Await.settle();
    }

    public TestUser signIn(String idToken) throws Exception {
        final AtomicReference<FirebaseSignInCallback.ResultType> result = new AtomicReference<>();
        manager.signIn(idToken, (type, myUserId) -> {
            uid = myUserId;
            result.set(type);
        });
        Await.until("sign-in", () -> result.get() != null);
        assertEquals(FirebaseSignInCallback.ResultType.PASSED, result.get());
        return this;
    }

    /** Creates the group and joins it as its owner, as AnytimeTalkGroupManager does. */
    public void createGroup(String groupId, String name) throws Exception {
        final AtomicReference<CreateGroupCallback.ResultType> result = new AtomicReference<>();
        manager.createGroup(groupId, "group of " + name, (type, id) -> result.set(type));
        Await.until("create group", () -> result.get() != null);
        assertEquals(CreateGroupCallback.ResultType.SUCCEEDED, result.get());
        assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, join(groupId, name));
    }

    public JoinGroupCallback.ResultType join(String groupId, String name) throws Exception {
        final AtomicReference<JoinGroupCallback.ResultType> result = new AtomicReference<>();
        manager.joinToGroup(groupId, name, (type, id) -> result.set(type));
        Await.until("join group", () -> result.get() != null);
        return result.get();
    }

    public void awaitEvent(String event) throws Exception {
        Await.until(event, () -> events.contains(event));
    }
}
