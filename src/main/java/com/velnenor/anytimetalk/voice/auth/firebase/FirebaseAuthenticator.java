/*
 * Forwards Firebase sign-in, sign-out and sign-in-state requests to the PeerManager set by init.
 * Each request runs on a newly started background thread, so the caller returns at once and the
 * outcome arrives only through the callback. Each caller callback is wrapped in an inner class
 * that checks the shared volatile released flag and drops any result that arrives after release.
 * If no PeerManager is installed, or its call returns false, the wrapper reports UNKNOWN_ERROR
 * itself. init must come before any request for it to reach a PeerManager.
 */
package com.velnenor.anytimetalk.voice.auth.firebase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.util.Log;

/**
 * Authenticate to Firebase.
 */
public class FirebaseAuthenticator {
    private static final String LOG_TAG = "FirebaseAuthenticator";
    /**
     * Written by init and release on the caller's thread and read by the worker threads started in
     * the request methods, hence volatile; it is null before init and after release.
     */
    private volatile PeerManager mPeerManager;
    private final Context mContext;
    /**
     * Read by every callback wrapper at delivery time; once true, results are logged and dropped
     * instead of reaching the caller. init sets it back to false.
     */
    private volatile boolean mIsReleased = false;

    public FirebaseAuthenticator(Context context) {
        Log.d(LOG_TAG, "FirebaseAuthenticator");
        mContext = context;
    }

    /**
     * Sign in to firebase
     *
     * @param idToken  Token of Google account
     * @param callback see {@link FirebaseSignInCallback}
     */
    public void signIn(@NonNull final String idToken, @NonNull FirebaseSignInCallback callback) {
        Log.d(LOG_TAG, "signIn");
        // The wrapper is created on the caller's thread, but the released check happens when a
        // result is delivered, not here.
        final FirebaseSignInCallback callbackWrapper = new FirebaseSignInCallbackWrapper(callback);
        new Thread() {
            @Override
            public void run() {
                final boolean passed;
                // The volatile field is read once into a local so that the null check and the call
                // use the same instance even if release clears the field meanwhile.
                final PeerManager peerManager = mPeerManager;
                if (peerManager != null) {
                    passed = peerManager.signIn(idToken, callbackWrapper);
                } else {
                    passed = false;
                }

                // A false result falls back to UNKNOWN_ERROR through the wrapper. After release
                // the manager is null, but the flag is also set, so this fallback is dropped too
                // and the caller gets no callback at all.
                if (!passed) {
                    callbackWrapper.onResult(FirebaseSignInCallback.ResultType.UNKNOWN_ERROR, null);
                }
            }
        }.start();
    }

    /**
     * Sign out from firebase
     *
     * @param isClearData whether data is cleared on sign out
     * @param callback    see {@link FirebaseSignOutCallback}
     * @return always true: sign out request is accepted.
     */
    public boolean signOut(final boolean isClearData, @NonNull FirebaseSignOutCallback callback) {
        Log.d(LOG_TAG, "signOut");
        final FirebaseSignOutCallback callbackWrapper = new FirebaseSignOutCallbackWrapper(callback);
        new Thread() {
            @Override
            public void run() {
                final boolean passed;
                final PeerManager peerManager = mPeerManager;
                if (peerManager != null) {
                    passed = peerManager.signOut(isClearData, callbackWrapper);
                } else {
                    passed = false;
                }

                if (!passed) {
                    callbackWrapper.onResult(FirebaseSignOutCallback.ResultType.UNKNOWN_ERROR);
                }
            }
        }.start();
        // The return comes before the thread has run, so it reports only that the request was
        // started.
        return true;
    }

    /**
     * Get sign in state
     *
     * @param callback see {@link FirebaseSignInStateCallback}
     * @return always true: sign in state request is accepted.
     */
    public boolean getSignInState(@NonNull FirebaseSignInStateCallback callback) {
        Log.d(LOG_TAG, "getSignInState");
        final FirebaseSignInStateCallback callbackWrapper = new FirebaseSignInStateCallbackWrapper(callback);
        new Thread() {
            @Override
            public void run() {
                final boolean passed;
                final PeerManager peerManager = mPeerManager;
                if (peerManager != null) {
                    // The state query goes through the PeerManager's syncSignIn with the state
                    // wrapper as its callback.
                    passed = peerManager.syncSignIn(callbackWrapper);
                } else {
                    passed = false;
                }

                if (!passed) {
                    callbackWrapper.onResult(FirebaseSignInStateCallback.ResultType.UNKNOWN_ERROR, null);
                }
            }
        }.start();
        return true;
    }

    /**
     * The flag is cleared before the manager is set, which lets an instance be reused after
     * release.
     */
    public void init(PeerManager peerManager) {
        Log.d(LOG_TAG, "init");
        mIsReleased = false;
        mPeerManager = peerManager;
    }

    /**
     * After this, in-flight results are dropped by the wrappers, and new requests find a null
     * manager.
     */
    public void release() {
        Log.d(LOG_TAG, "release");
        mIsReleased = true;
        mPeerManager = null;
    }

    /**
     * Being a non-static inner class lets it read the outer mIsReleased at the moment each result
     * is delivered.
     */
    private class FirebaseSignInCallbackWrapper implements FirebaseSignInCallback {
        private final FirebaseSignInCallback mCallback;

        FirebaseSignInCallbackWrapper(@NonNull FirebaseSignInCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(ResultType result, String myUserId) {
            if (mIsReleased) {
                Log.w(LOG_TAG, "After release, ignore onResult: result=" + result + " myUserId=" + myUserId);
                return;
            }

            mCallback.onResult(result, myUserId);
        }
    }

    private class FirebaseSignOutCallbackWrapper implements FirebaseSignOutCallback {
        private final FirebaseSignOutCallback mCallback;

        FirebaseSignOutCallbackWrapper(@NonNull FirebaseSignOutCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType resultType) {
            if (mIsReleased) {
                Log.w(LOG_TAG, "After release, ignore onResult: resultType=" + resultType);
                return;
            }

            mCallback.onResult(resultType);
        }
    }

    private class FirebaseSignInStateCallbackWrapper implements FirebaseSignInStateCallback {
        private final FirebaseSignInStateCallback mCallback;

        FirebaseSignInStateCallbackWrapper(@NonNull FirebaseSignInStateCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType resultType, @Nullable String myUserId) {
            if (mIsReleased) {
                Log.w(LOG_TAG, "After release, ignore onResult: resultType=" + resultType + " myUserId=" + myUserId);
                return;
            }

            mCallback.onResult(resultType, myUserId);
        }
    }

}
