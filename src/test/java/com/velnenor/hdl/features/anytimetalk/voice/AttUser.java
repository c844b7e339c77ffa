package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velnenor.anytimetalk.Await;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleAuthActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** One app user: a controller made the way the host makes it, initialised and signed in. */
final class AttUser {
    private static final java.util.List<AttUser> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();

    static final String CLIENT_ID = "default_web_rtc_client_id";

    final Application app = RuntimeEnvironment.getApplication();
    final AnytimeTalkVoiceController controller = AnytimeTalkVoiceControllerFactory.createInstance(app);

    AttUser() {
        // as the host's service repository sets it up
        controller.setResProvider(new com.velnenor.hostapp.xer10.features.anytimetalk.AnytimeTalkResAllocator(app));
        ALL.add(this);
    }
    String uid;

    AttUser init() throws Exception {
        final AtomicReference<InitCallback.ResultType> result = new AtomicReference<>();
        controller.init(result::set);
        Await.until("init", () -> result.get() != null);
        assertEquals(InitCallback.ResultType.SUCCEEDED, result.get());
        return this;
    }

    /** Ends every user made so far, so none of them reacts to the next test's data. */
    static void releaseAll() throws InterruptedException {
        for (AttUser user : ALL) {
            user.controller.release();
        }
        ALL.clear();
        Await.settle();
    }

    /** Signs in through GoogleAuthActivity, answering the account picker with this account. */
    AttUser signIn(String email, String name) throws Exception {
        final AtomicReference<SignInCallback.ResultType> result = new AtomicReference<>();
        controller.signIn(CLIENT_ID, (type, myUserId, displayName) -> {
            uid = myUserId;
            result.set(type);
        });
        answerGoogle(email, name);
        Await.until("sign-in result", () -> result.get() != null);
        assertEquals(SignInCallback.ResultType.PASSED, result.get());
        return this;
    }

    /** Creates the group and joins it, as AnytimeTalkGroupManager.createAndJoinGroup does. */
    void createAndJoin(String groupId, String userName) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        controller.createGroup(groupId, "group of " + userName, (type, id) -> result.set(type));
        Await.until("create group", () -> result.get() != null);
        assertEquals(CreateGroupCallback.ResultType.SUCCEEDED, result.get());
        result.set(null);
        controller.joinToGroup(groupId, userName, (type, id) -> result.set(type));
        Await.until("join group", () -> result.get() != null);
        assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, result.get());
    }

    /** Signs out of Firebase and Google (whose helper activity runs here); returns the result. */
    SignOutCallback.ResultType signOut(boolean clearData) throws Exception {
        final AtomicReference<SignOutCallback.ResultType> result = new AtomicReference<>();
        if (clearData) {
            controller.signOutWithClearData(CLIENT_ID, result::set);
        } else {
            controller.signOut(CLIENT_ID, result::set);
        }
        startAuthActivity();
        Await.until("sign-out result", () -> result.get() != null);
        return result.get();
    }

    /** Runs the GoogleAuthActivity the app starts next; its account picker answers with this account. */
    void answerGoogle(String email, String name) throws Exception {
        Activity auth = startAuthActivity();
        ShadowActivity.IntentForResult picker = shadowOf(auth).getNextStartedActivityForResult();
        if (picker != null) {
            shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra("email", email).putExtra("display_name", name));
        }
    }

    /** Creates the GoogleAuthActivity the app starts next, as the system would. */
    private Activity startAuthActivity() throws Exception {
        final AtomicReference<Intent> started = new AtomicReference<>();
        Await.until("GoogleAuthActivity started", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(GoogleAuthActivity.class.getName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        return Robolectric.buildActivity(GoogleAuthActivity.class, started.get()).setup().get();
    }
}
