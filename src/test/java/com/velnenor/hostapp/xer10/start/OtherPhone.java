/*
 * Plays a second user of the same app, with its own preferences and the shared database, as an
 * AnytimeTalk user that creates a group and makes an invitation link. The constructor wraps the
 * application so every shared preferences file is prefixed with the user's name, then creates and
 * initialises a PeerManager on it. invite() runs sign-in, group creation, joining and link
 * creation in that order. Each step's callback fills one shared AtomicReference, await polls until
 * it is set, and the result is checked and cleared before the next step. release() ends the
 * manager.
 */
package com.velnenor.hostapp.xer10.start;

import static jp.co.draratro.agent.client.ClientRig.await;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkInviteByAppsFragment;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Another phone with the app, whose AnytimeTalk user (its own preferences, the same database)
 * signs in, creates a group and invites a guest by a link, as its invite screen does.
 */
final class OtherPhone {
    private final Application mApp;
    private final String mName;
    private final PeerManager mManager;

    OtherPhone(Application app, String name) {
        mApp = app;
        mName = name;
        // Both overrides keep this user's preferences apart: code that asks for the application
        // context gets this wrapper back, so the prefix is kept. A user "Bob" reading file "x"
        // gets "Bob_x".
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public SharedPreferences getSharedPreferences(String file, int mode) {
                return super.getSharedPreferences(name + "_" + file, mode);
            }
        };
        mManager = new PeerManager(context);
        // Runs once here, so invite() can be called right after construction.
        mManager.init();
    }

    /** Ends the other phone's AnytimeTalk user. */
    void release() {
        mManager.release();
    }

    /** The user's new group's invitation link for its first guest. */
    Uri invite() throws Exception {
        // One reference serves all four steps; getAndSet(null) empties it after each check, so the
        // next await waits for the new callback.
        AtomicReference<Object> result = new AtomicReference<>();
        // The sign-in token is derived from the name, for example "token-Bob".
        mManager.signIn("token-" + mName, (type, uid) -> result.set(type));
        await("sign-in of " + mName, () -> result.get() != null);
        check(FirebaseSignInCallback.ResultType.PASSED, result.getAndSet(null));
        // A random id, so each invite() creates a different group.
        String group = UUID.randomUUID().toString();
        mManager.createGroup(group, "group of " + mName, (CreateGroupCallback) (type, id) -> result.set(type));
        await("group of " + mName, () -> result.get() != null);
        check(CreateGroupCallback.ResultType.SUCCEEDED, result.getAndSet(null));
        // The inviter joins its own group under its name, so a guest who joins sees it as a
        // member.
        mManager.joinToGroup(group, mName, (JoinGroupCallback) (type, id) -> result.set(type));
        await(mName + " in the group", () -> result.get() != null);
        check(JoinGroupCallback.ResultType.SUCCEEDED, result.getAndSet(null));
        // The same controller and resources the invite screen reads give the link domain, query
        // key, supported packages and validity term.
        AnytimeTalkVoiceController controller = Feature.get(AnytimeTalkVoiceController.FEATURE_NAME, mApp);
        // the same app there: its link domain and query key, as its invite screen reads them
        mManager.createMessagingUrl(controller.getString(mApp.getString(R.string.anytime_talk_att_oobe_dynamic_link_domain)),
                BarcodeUtil.getQueryKeyValue(mApp, controller), group, 1,
                Arrays.asList(mApp.getResources().getStringArray(R.array.invitation_supported_package_names)),
                AnytimeTalkInviteByAppsFragment.URL_VALIDITY_TERM_MS, new UrlEventCallback() {
                    @Override
                    public void onSuccess(ResultType type, Uri uri) {
                        result.set(uri);
                    }

                    @Override
                    public void onSuccess(ResultType type, Map<String, Uri> uris) {
                        // For several links, the first in the map's iteration order is taken.
                        result.set(uris.values().iterator().next());
                    }

                    @Override
                    public void onError(ResultType type) {
                        // Storing the error type ends the await and makes the Uri check below
                        // report it.
                        result.set(type);
                    }
                });
        await("invitation link of " + mName, () -> result.get() != null);
        // The reference holds either the Uri or the error type stored by onError.
        if (!(result.get() instanceof Uri)) {
            throw new IllegalStateException("no invitation link: " + result.get());
        }
        return (Uri) result.get();
    }

    private static void check(Object expected, Object actual) {
        // Compares by identity, which fits the enum result constants; a null result is reported as
        // "not null".
        if (expected != actual) {
            throw new IllegalStateException("expected " + expected + ", not " + actual);
        }
    }
}
