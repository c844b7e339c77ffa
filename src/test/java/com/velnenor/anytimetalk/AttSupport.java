/*
 * Helpers shared by the AnytimeTalk Robolectric tests. Every asynchronous step here (Firebase
 * answers, sign-in and group callbacks, started activities) is awaited with until(), which idles
 * the main looper in 5 ms steps until a condition holds or 20 seconds pass. User wraps either this
 * phone's voice controller or a separate PeerManager with its own preference files and records
 * connection events as strings. Users are kept in a static list so releaseAll can end them all,
 * and the first User after a release clears the database. ScreenTest signs one user in before each
 * test; afterwards it closes started screens, settles, and releases users, in that order.
 */
package com.velnenor.anytimetalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleAuthActivity;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** What the AnytimeTalk tests share: the main looper, the database, link results, users and screen tests. */
public final class AttSupport {
    private AttSupport() {
    }

    /** Runs the main looper (where Firebase, tasks and the app deliver) until a condition holds. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // A 20-second wall-clock deadline. The condition is tested before any idling, so one that
        // already holds returns after a single final idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError fails the test and names what was awaited.
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idle runs everything queued on the main looper; the short sleep lets worker threads
            // post more work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle after success runs whatever the satisfying step queued behind it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the main looper running for a moment, so work a worker thread still does (waiting for
     * database answers delivered here) ends before the test's looper is thrown away.
     */
    public static void settle() throws InterruptedException {
        // A fixed half second of idling, not tied to any condition.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The value stored at a database path. */
    public static Object read(String path) throws Exception {
        // The value is wrapped in a one-element array so a null database value still counts as
        // answered; a bare null would look like no answer yet.
        final AtomicReference<Object[]> value = new AtomicReference<>();
        // A single-value listener is called once with the value currently at the path.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(new Object[] {snapshot.getValue()});
            }

            // A cancelled read sets nothing, so until() times out after 20 seconds.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        until("read " + path, () -> value.get() != null);
        return value.get()[0];
    }

    /** Collects what a UrlEventCallback is told: its result type and link (a map's first link). */
    public static class UrlResult implements UrlEventCallback {
        /**
         * Holds {type, link}. It uses the same wrapping as read(), so an error with a null link
         * still sets a non-null array.
         */
        final AtomicReference<Object[]> result = new AtomicReference<>();

        @Override
        public void onSuccess(ResultType type, Uri uri) {
            result.set(new Object[] {type, uri});
        }

        @Override
        public void onSuccess(ResultType type, Map<String, Uri> uriMap) {
            // Only the first link of the map is kept; when there are several, the map's iteration
            // order decides which one.
            result.set(new Object[] {type, uriMap.values().iterator().next()});
        }

        @Override
        public void onError(ResultType type) {
            result.set(new Object[] {type, null});
        }

        /**
         * Idles until one of the three callbacks has run, then returns the {type, link} pair.
         */
        public Object[] await() throws Exception {
            until("url result", () -> result.get() != null);
            return result.get();
        }

        public Uri uri() throws Exception {
            // Index 1 is the link, which is null after onError.
            return (Uri) await()[1];
        }
    }

    /**
     * One AnytimeTalk user: this phone's (the voice controller the app's service repository makes)
     * or another phone's (a PeerManager with its own preference files: the app keeps per-room
     * values there). The first user of a test starts from an empty database.
     */
    public static final class User {
        /**
         * Static, so it outlives a single test until releaseAll clears it; copy-on-write, so
         * iterating it is not disturbed by a User created meanwhile.
         */
        private static final List<User> ALL = new CopyOnWriteArrayList<>();
        /**
         * The client ID passed to the controller's sign-in and both sign-out calls.
         */
        static final String CLIENT_ID = "default_web_rtc_client_id";

        public final Application app = RuntimeEnvironment.getApplication();
        public final Context context;
        public final PeerManager manager;
        public final AnytimeTalkVoiceController controller;
        /**
         * Events are short strings such as "found " plus a user ID; awaitEvent compares whole
         * strings.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        public String uid;

        /** This phone's user. */
        public User() {
            this(null);
        }

        /** Another phone's user, signed in by signIn(token). */
        public User(final String name) {
            // An empty ALL marks the first User since the last releaseAll. Its removal of api2_0
            // passes no completion listener, so nothing waits for it.
            if (ALL.isEmpty()) {
                FirebaseDatabase.getInstance().getReference("api2_0").removeValue(null);
            }
            ALL.add(this);
            // Another phone gets a ContextWrapper whose preference files carry the name as a
            // prefix. For example, name "peer" and file "x" give "peer_x", so its per-room values
            // stay apart from this phone's.
            context = name == null ? app : new ContextWrapper(app) {
                @Override
                public Context getApplicationContext() {
                    // Returning the wrapper means code that calls getApplicationContext() on it
                    // still uses the prefixed files.
                    return this;
                }

                @Override
                public SharedPreferences getSharedPreferences(String file, int mode) {
                    return super.getSharedPreferences(name + "_" + file, mode);
                }
            };
            // Exactly one of controller and manager is non-null: the controller for this phone,
            // the manager for a named user.
            controller = name == null ? Feature.<AnytimeTalkVoiceController>get(AnytimeTalkVoiceController.FEATURE_NAME, app) : null;
            manager = name == null ? null : new PeerManager(context);
            // Each callback becomes one events entry; the online-state entry is the state followed
            // by the user ID.
            BaseConnectionEventListener listener = new BaseConnectionEventListener() {
                @Override
                public void onUserFound(String groupId, UserInfo userInfo) {
                    events.add("found " + userInfo.getId());
                }

                @Override
                public void onUserLeft(String groupId, String userId) {
                    events.add("left " + userId);
                }

                @Override
                public void onOnlineStateChanged(String groupId, UserInfo userInfo) {
                    events.add(userInfo.getOnlineState() + " " + userInfo.getId());
                }

                @Override
                public void onMyTalkStarted(String groupId) {
                    events.add("my talk started");
                }

                @Override
                public void onTalkStarted(String groupId, UserInfo userInfo) {
                    events.add("talk started " + userInfo.getId());
                }

                @Override
                public void onTalkStopped(String groupId, UserInfo userInfo) {
                    events.add("talk stopped " + userInfo.getId());
                }

                @Override
                public void onGroupProtected(String groupId) {
                    events.add("protected");
                }

                @Override
                public void onAvatarSoundReceived(String groupId, String userId, AvatarSound.Type soundType, String soundId) {
                    events.add("stamp " + soundType + " from " + userId);
                }
            };
            // The PeerManager is initialised before its listener is set. The controller only gets
            // its listener here, and its init() is called separately.
            if (manager != null) {
                manager.init();
                manager.setConnectionEventListener(listener);
            } else {
                controller.registerConnectionEventListener(listener);
            }
        }

        /** Ends every user made so far, so none of them reacts to the next test's data. */
        public static void releaseAll() throws InterruptedException {
            // Each user is ended through whichever of manager or controller it has.
            for (User user : ALL) {
                if (user.manager != null) {
                    user.manager.release();
                } else {
                    user.controller.release();
                }
            }
            ALL.clear();
            // Settling lets the work the releases posted to the main looper run before the test's
            // looper is discarded.
            settle();
        }

        /** Initialises this phone's controller, as the feature bridge does. */
        public User init() throws Exception {
            final AtomicReference<InitCallback.ResultType> result = new AtomicReference<>();
            // result::set serves as the callback; the assertion fails the test on any result but
            // SUCCEEDED.
            controller.init(result::set);
            until("init", () -> result.get() != null);
            assertEquals(InitCallback.ResultType.SUCCEEDED, result.get());
            return this;
        }

        /** Signs another phone's user in with its ID token. */
        public User signIn(String idToken) throws Exception {
            final AtomicReference<FirebaseSignInCallback.ResultType> result = new AtomicReference<>();
            // uid is set before result, so it is ready by the time until() sees the result.
            manager.signIn(idToken, (type, myUserId) -> {
                uid = myUserId;
                result.set(type);
            });
            until("sign-in", () -> result.get() != null);
            assertEquals(FirebaseSignInCallback.ResultType.PASSED, result.get());
            return this;
        }

        /** Signs this phone's user in through GoogleAuthActivity, answering the account picker. */
        public User signIn(String email, String name) throws Exception {
            final AtomicReference<SignInCallback.ResultType> result = new AtomicReference<>();
            controller.signIn(CLIENT_ID, (type, myUserId, displayName) -> {
                uid = myUserId;
                result.set(type);
            });
            // The controller starts GoogleAuthActivity; answerGoogle runs that activity and
            // supplies the account picker's result.
            answerGoogle(email, name);
            until("sign-in result", () -> result.get() != null);
            assertEquals(SignInCallback.ResultType.PASSED, result.get());
            return this;
        }

        /** Creates the group and joins it as its owner, as AnytimeTalkGroupManager does. */
        public void createGroup(String groupId, String name) throws Exception {
            final AtomicReference<CreateGroupCallback.ResultType> result = new AtomicReference<>();
            CreateGroupCallback created = (type, id) -> result.set(type);
            if (manager != null) {
                manager.createGroup(groupId, "group of " + name, created);
            } else {
                controller.createGroup(groupId, "group of " + name, created);
            }
            until("create group", () -> result.get() != null);
            assertEquals(CreateGroupCallback.ResultType.SUCCEEDED, result.get());
            // The creator then joins under its own name, and both steps must succeed.
            assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, join(groupId, name));
        }

        /**
         * Returns the join result instead of asserting it, so a test can expect a refusal.
         */
        public JoinGroupCallback.ResultType join(String groupId, String name) throws Exception {
            final AtomicReference<JoinGroupCallback.ResultType> result = new AtomicReference<>();
            JoinGroupCallback joined = (type, id) -> result.set(type);
            if (manager != null) {
                manager.joinToGroup(groupId, name, joined);
            } else {
                controller.joinToGroup(groupId, name, joined);
            }
            until("join group", () -> result.get() != null);
            return result.get();
        }

        public void awaitEvent(String event) throws Exception {
            // Matches a whole entry; an event recorded earlier in the test also satisfies it.
            until(event, () -> events.contains(event));
        }

        /** Signs out of Firebase and Google (whose helper activity runs here); returns the result. */
        public SignOutCallback.ResultType signOut(boolean clearData) throws Exception {
            final AtomicReference<SignOutCallback.ResultType> result = new AtomicReference<>();
            if (clearData) {
                controller.signOutWithClearData(CLIENT_ID, result::set);
            } else {
                controller.signOut(CLIENT_ID, result::set);
            }
            // Sign-out also goes through GoogleAuthActivity, so that activity is run before
            // waiting for the result.
            startAuthActivity();
            until("sign-out result", () -> result.get() != null);
            return result.get();
        }

        /** Runs the GoogleAuthActivity the app starts next; its account picker answers with this account. */
        public void answerGoogle(String email, String name) throws Exception {
            Activity auth = startAuthActivity();
            // The activity's pending start-for-result is the account picker; when it started none,
            // nothing is answered.
            ShadowActivity.IntentForResult picker = shadowOf(auth).getNextStartedActivityForResult();
            if (picker != null) {
                // RESULT_OK with email and display_name extras answers as if the user picked this
                // account.
                shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK,
                        new Intent().putExtra("email", email).putExtra("display_name", name));
            }
        }

        private Activity startAuthActivity() throws Exception {
            // Waits for an intent started from the application (no activity given), then builds
            // the activity from it; setup() takes it through create, start and resume.
            Intent started = awaitStarted(null, GoogleAuthActivity.class);
            return Robolectric.buildActivity(GoogleAuthActivity.class, started).setup().get();
        }
    }

    /**
     * Base of the screen tests: this phone's user is signed in (microphone, camera and SMS allowed);
     * the screens a test starts, as the system starts them, are closed before the users go.
     */
    public abstract static class ScreenTest {
        protected User alice;
        private final List<ActivityController<?>> mStarted = new CopyOnWriteArrayList<>();

        @Before
        public void signIn() throws Exception {
            alice = new User().init().signIn("alice@example.com", "Alice");
            // Permissions are granted after sign-in and before any screen starts.
            shadowOf(alice.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                    Manifest.permission.SEND_SMS);
        }

        @After
        public void closeScreens() throws Exception {
            // Each screen goes through pause, stop and destroy, as the system closes it.
            for (ActivityController<?> screen : mStarted) {
                screen.pause().stop().destroy();
            }
            // what the screens left running ends while the feature is still there
            settle();
            // Users are released last, after settling, so work the screens left running ends while
            // the feature still exists.
            User.releaseAll();
        }

        protected <T extends Activity> T start(Class<T> screen, Intent intent) {
            // setup() creates, starts and resumes the screen; keeping its controller lets
            // closeScreens end it later.
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            mStarted.add(controller);
            return controller.get();
        }
    }

    /** The next screen started from the activity, or else from the application. */
    public static Intent next(Activity from) {
        // The activity's queue is checked first, then the application's; each call takes one
        // started intent off that queue.
        Intent next = from == null ? null : shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the screen is started from an activity or the application. */
    public static Intent awaitStarted(final Activity from, final Class<?> screen) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        until(screen.getSimpleName() + " started", () -> {
            Intent next = next(from);
            // Intents for other screens are taken off the queue and dropped while waiting, because
            // next() removes each intent it returns.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static DialogFragment shownDialog(Activity screen, String tag) {
        // Idling first runs any pending fragment transaction before the lookup; the result is null
        // when no dialog has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }
}
