/*
 * Combines a Google step and a Firebase step into one sign-in, sign-out and sign-in-state API, and
 * translates each layer's result enum into the app-level callback enums. Sign-in asks Google for
 * an ID token with a login prompt, then hands that token to Firebase. Sign-out first reads the
 * Firebase state, signs out of Firebase and then Google, and on a SIGN_IN_AGAIN result silently
 * gets a new Google token and retries the Firebase sign-out once. Every final result reaches the
 * caller through a single-thread executor, so results run one at a time, in submission order, on
 * the executor's thread. init must run before any other method, because the two authenticators and
 * the executor are created there.
 */
package com.velnenor.anytimetalk.voice.auth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseAuthenticator;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInStateCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignOutCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleAuthenticator;
import com.velnenor.anytimetalk.voice.auth.google.GoogleSignInCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleSignOutCallback;
import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Authenticator {
    private static final String LOG_TAG = "Authenticator";
    private final Context mContext;
    /**
     * These three fields are null until init and are replaced on every later init.
     */
    private GoogleAuthenticator mGoogleAuthenticator;
    private FirebaseAuthenticator mFirebaseAuthenticator;
    private ExecutorService mExecutorService;

    public Authenticator(Context context) {
        Log.d(LOG_TAG, "Authenticator");
        mContext = context;
    }

    /**
     * Calling init again releases and rebuilds both authenticators, so it can serve as a reset;
     * Firebase is built first and receives the PeerManager, while Google needs only the context.
     */
    public void init(PeerManager peerManager) {
        Log.d(LOG_TAG, "init");
        if (mFirebaseAuthenticator != null) {
            mFirebaseAuthenticator.release();
            mFirebaseAuthenticator = null;
        }
        mFirebaseAuthenticator = new FirebaseAuthenticator(mContext);
        mFirebaseAuthenticator.init(peerManager);
        if (mGoogleAuthenticator != null) {
            mGoogleAuthenticator.release();
            mGoogleAuthenticator = null;
        }
        mGoogleAuthenticator = new GoogleAuthenticator(mContext);
        mGoogleAuthenticator.init();

        // shutdown() lets callbacks already queued on the old executor still run but accepts no
        // new ones; later callbackExec calls read the field and so use the new executor.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * release assumes init has already run, since the executor is used here without a null check.
     */
    public void release() {
        Log.d(LOG_TAG, "release");
        if (mFirebaseAuthenticator != null) {
            mFirebaseAuthenticator.release();
            mFirebaseAuthenticator = null;
        }
        if (mGoogleAuthenticator != null) {
            mGoogleAuthenticator.release();
            mGoogleAuthenticator = null;
        }
        mExecutorService.shutdown();
    }

    /**
     * The result is always true; success or failure reaches the caller only through
     * signInCallback. The path is an interactive Google token request, then
     * GoogleSignInCallbackImpl, then a Firebase sign-in, then FirebaseSignInCallbackImpl, then
     * callbackExec.
     */
    public boolean signIn(final String serverClientId, final SignInCallback signInCallback) {
        googleSignIn(serverClientId, new GoogleSignInCallbackImpl(signInCallback));
        return true;
    }

    /**
     * Returns whatever the Firebase state request returns. The state decides the path:
     * ALREADY_SIGNED and INVALID_TOKEN both try a Firebase sign-out with one retry allowed, while
     * NOT_SIGNED skips Firebase and only signs out of Google.
     */
    public boolean signOut(final String serverClientId, final boolean isClearData, final SignOutCallback signOutCallback) {
        return mFirebaseAuthenticator.getSignInState(new FirebaseSignInStateCallback() {
            @Override
            public void onResult(@NonNull ResultType resultType, @Nullable String myUserId) {
                switch (resultType) {
                    case ALREADY_SIGNED:
                        firebaseSignOut(isClearData, new FirebaseSignOutCallbackImpl(serverClientId, isClearData, signOutCallback, true));
                        break;
                    case NOT_SIGNED:
                        googleSignOut(serverClientId, new GoogleSignOutCallbackImpl(signOutCallback));
                        break;
                    case INVALID_TOKEN:
                        firebaseSignOut(isClearData, new FirebaseSignOutCallbackImpl(serverClientId, isClearData, signOutCallback, true));
                        break;
                    default:
                        callbackExec(signOutCallback, SignOutCallback.ResultType.UNKNOWN_ERROR);
                        break;
                }
            }
        });
    }

    /**
     * The Firebase state is mapped to the app-level enum by FirebaseSignInStateCallbackImpl; a
     * SignInStateCallbackInternal passed here can also learn the reason for a failure.
     */
    public boolean getSignInState(SignInStateCallback signInStateCallback) {
        return mFirebaseAuthenticator.getSignInState(new FirebaseSignInStateCallbackImpl(signInStateCallback));
    }


    /**
     * Interactive variant; signIn uses it.
     */
    private void googleSignIn(final String serverClientId, final GoogleSignInCallback callback) {
        mGoogleAuthenticator.getTokenRequestWithLogin(serverClientId, callback);
    }

    /**
     * Non-interactive token request; it is called only from the sign-out retry path, where no
     * login prompt is shown.
     */
    private void googleSilentSignIn(final String serverClientId, final GoogleSignInCallback callback) {
        mGoogleAuthenticator.getTokenRequest(serverClientId, callback);
    }

    private void googleSignOut(final String serverClientId, final GoogleSignOutCallback callback) {
        mGoogleAuthenticator.signOut(serverClientId, callback);
    }

    private void firebaseSignIn(final String idToken, final FirebaseSignInCallback firebaseSignInCallback) {
        mFirebaseAuthenticator.signIn(idToken, firebaseSignInCallback);
    }

    private void firebaseSignOut(final boolean isClearData, final FirebaseSignOutCallback callback) {
        mFirebaseAuthenticator.signOut(isClearData, callback);
    }

    /**
     * Each callbackExec overload wraps one callback call in a Runnable on the shared single-thread
     * executor, so caller callbacks never run on top of one another.
     */
    public void callbackExec(final SignInCallback callback, final SignInCallback.ResultType resultType,
                             final String myUserId, final String displayName) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultType, myUserId, displayName);
            }
        });
    }

    public void callbackExec(final SignOutCallback callback, final SignOutCallback.ResultType resultType) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultType);
            }
        });
    }

    public void callbackExec(final SignInStateCallback callback, final SignInStateCallback.ResultType resultType) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultType);
            }
        });
    }

    /**
     * Only used for the INVALID_TOKEN case, where the caller needs a reason that the plain
     * one-argument callback cannot carry.
     */
    public void callbackExec(final SignInStateCallbackInternal callback, final SignInStateCallback.ResultType resultType, final SignInStateCallbackInternal.Reason reason) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultType, reason);
            }
        });
    }

    /**
     * Subclasses implement the two-argument onResult. The one-argument form maps ALREADY_SIGNED
     * and NOT_SIGNED to Reason.NONE and everything else to Reason.UNKNOWN; Reason.INVALID_TOKEN
     * only arrives when FirebaseSignInStateCallbackImpl calls the two-argument form directly.
     */
    public abstract static class SignInStateCallbackInternal implements SignInStateCallback {
        @Override
        public void onResult(@NonNull ResultType resultType) {
            switch (resultType) {
                case ALREADY_SIGNED:
                    /* fall through */
                case NOT_SIGNED:
                    onResult(resultType, Reason.NONE);
                    break;
                case FAILED:
                    /* fall through */
                default:
                    onResult(resultType, Reason.UNKNOWN);
                    break;
            }
        }

        public abstract void onResult(@NonNull ResultType resultType, @NonNull Reason reason);

        public enum Reason {
            NONE, INVALID_TOKEN, UNKNOWN
        }
    }

    /**
     * Bridges the Google token result into the Firebase step and keeps the Google display name for
     * the final result, since Firebase returns only a user ID.
     */
    private class GoogleSignInCallbackImpl implements GoogleSignInCallback {
        private final String LOG_TAG = GoogleSignInCallbackImpl.class.getSimpleName();
        protected final SignInCallback mSignInCallback;

        public GoogleSignInCallbackImpl(SignInCallback signInCallback) {
            mSignInCallback = signInCallback;
        }

        @Override
        public void onResult(GoogleSignInCallback.ResultType resultType, String idToken, String displayName) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType + ", displayName=" + displayName);
            switch (resultType) {
                // PASSED and ALREADY_PROVIDED_TOKEN both carry a usable ID token, so both continue
                // into the Firebase sign-in.
                case PASSED:
                    /* fall through */
                case ALREADY_PROVIDED_TOKEN:
                    firebaseSignIn(idToken, new FirebaseSignInCallbackImpl(mSignInCallback, displayName));
                    break;
                case FAILED:
                    // A Google failure ends the chain here; no Firebase call is made and both user
                    // fields are null.
                    callbackExec(mSignInCallback, SignInCallback.ResultType.GOOGLE_AUTH_FAILED, null, null);
                    break;
                case TOKEN_EXPIRED:
                    // no callback for an expired token
                    break;
                default:
                    callbackExec(mSignInCallback, SignInCallback.ResultType.UNKNOWN_ERROR, null, null);
                    break;
            }
        }
    }

    /**
     * Produces the final sign-in result: the user ID comes from Firebase and the display name from
     * the earlier Google step.
     */
    private class FirebaseSignInCallbackImpl implements FirebaseSignInCallback {
        private final String LOG_TAG = FirebaseSignInCallbackImpl.class.getSimpleName();
        private final SignInCallback mSignInCallback;
        private final String mGoogleDisplayName;

        public FirebaseSignInCallbackImpl(SignInCallback signInCallback, String googleDisplayName) {
            mSignInCallback = signInCallback;
            mGoogleDisplayName = googleDisplayName;
        }

        @Override
        public void onResult(FirebaseSignInCallback.ResultType result, String myUserId) {
            Log.d(LOG_TAG, "onResult: resultType=" + result + ", myUserId" + myUserId);
            switch (result) {
                case PASSED:
                    callbackExec(mSignInCallback, SignInCallback.ResultType.PASSED, myUserId, mGoogleDisplayName);
                    break;
                case NETWORK_UNAVAILABLE:
                    callbackExec(mSignInCallback, SignInCallback.ResultType.NETWORK_UNAVAILABLE, null, null);
                    break;
                // Four different Firebase failures collapse into FIREBASE_AUTH_FAILED, so the
                // caller cannot tell them apart; only PASSED carries user data.
                case REDUNDANT_SIGN_IN:
                case INVALID_TOKEN:
                case INVALID_ACCOUNT:
                case UNKNOWN_ERROR:
                    callbackExec(mSignInCallback, SignInCallback.ResultType.FIREBASE_AUTH_FAILED, null, null);
                    break;
                default:
                    callbackExec(mSignInCallback, SignInCallback.ResultType.UNKNOWN_ERROR, null, null);
                    break;
            }
        }
    }

    /**
     * myUserId is logged but never forwarded, because the app-level state callback has no user ID
     * parameter.
     */
    private class FirebaseSignInStateCallbackImpl implements FirebaseSignInStateCallback {
        private final String LOG_TAG = FirebaseSignInStateCallbackImpl.class.getSimpleName();
        private final SignInStateCallback mSignInStateCallback;

        public FirebaseSignInStateCallbackImpl(SignInStateCallback signInStateCallback) {
            mSignInStateCallback = signInStateCallback;
        }

        @Override
        public void onResult(@NonNull ResultType resultType, @Nullable String myUserId) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType + ", myUserId=" + myUserId);
            switch (resultType) {
                case ALREADY_SIGNED:
                    callbackExec(mSignInStateCallback, SignInStateCallback.ResultType.ALREADY_SIGNED);
                    break;
                case NOT_SIGNED:
                    callbackExec(mSignInStateCallback, SignInStateCallback.ResultType.NOT_SIGNED);
                    break;
                // For example, with a plain SignInStateCallback an invalid token arrives only as
                // FAILED, but with a SignInStateCallbackInternal it arrives as FAILED with
                // Reason.INVALID_TOKEN rather than UNKNOWN.
                case INVALID_TOKEN:
                    if (mSignInStateCallback instanceof SignInStateCallbackInternal) {
                        callbackExec((SignInStateCallbackInternal) mSignInStateCallback, SignInStateCallback.ResultType.FAILED, SignInStateCallbackInternal.Reason.INVALID_TOKEN);
                    } else {
                        callbackExec(mSignInStateCallback, SignInStateCallback.ResultType.FAILED);
                    }
                    break;
                default:
                    callbackExec(mSignInStateCallback, SignInStateCallback.ResultType.FAILED);
                    break;
            }
        }
    }

    /**
     * mAllowSignInAgain limits the sign-out to one re-authentication retry; signOut passes true,
     * and the retry passes false.
     */
    private class FirebaseSignOutCallbackImpl implements FirebaseSignOutCallback {
        private final String LOG_TAG = FirebaseSignOutCallbackImpl.class.getSimpleName();
        private final String mServerClientId;
        private final SignOutCallback mSignOutCallback;
        private final boolean mAllowSignInAgain;
        private final boolean mIsClearData;

        public FirebaseSignOutCallbackImpl(String serverClientId, boolean isClearData, SignOutCallback signOutCallback, boolean allowSignInAgain) {
            mServerClientId = serverClientId;
            mSignOutCallback = signOutCallback;
            mAllowSignInAgain = allowSignInAgain;
            mIsClearData = isClearData;
        }

        @Override
        public void onResult(@NonNull ResultType resultType) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType);

            switch (resultType) {
                case SUCCEEDED:
                    // Google is signed out only after Firebase sign-out succeeds;
                    // GoogleSignOutCallbackImpl then reports the final result.
                    googleSignOut(mServerClientId, new GoogleSignOutCallbackImpl(mSignOutCallback));
                    break;
                // Trace: signOut, Firebase sign-out with retry allowed, SIGN_IN_AGAIN, silent
                // Google token, Firebase sign-in, then the PASSED result is delivered to
                // SignInCallbackImplForGoogleReauthForSignOut, which retries sign-out with retry
                // disallowed. A second SIGN_IN_AGAIN then ends as FIREBASE_SIGN_OUT_FAILED, so the
                // chain cannot loop.
                case SIGN_IN_AGAIN:
                    if (mAllowSignInAgain) {
                        googleSilentSignIn(mServerClientId, new GoogleSignInCallbackImpl(new SignInCallbackImplForGoogleReauthForSignOut(mServerClientId, mIsClearData, mSignOutCallback)));
                    } else {
                        callbackExec(mSignOutCallback, SignOutCallback.ResultType.FIREBASE_SIGN_OUT_FAILED);
                    }
                    break;
                case NETWORK_UNAVAILABLE:
                    callbackExec(mSignOutCallback, SignOutCallback.ResultType.NETWORK_UNAVAILABLE);
                    break;
                default:
                    callbackExec(mSignOutCallback, SignOutCallback.ResultType.FIREBASE_SIGN_OUT_FAILED);
                    break;
            }
        }
    }

    /**
     * This is the last step of every sign-out path, and it reports the only SIGN_OUT_SUCCEEDED
     * result.
     */
    private class GoogleSignOutCallbackImpl implements GoogleSignOutCallback {
        private final String LOG_TAG = GoogleSignOutCallbackImpl.class.getSimpleName();
        private final SignOutCallback mSignOutCallback;

        public GoogleSignOutCallbackImpl(SignOutCallback signOutCallback) {
            mSignOutCallback = signOutCallback;
        }

        @Override
        public void onResult(GoogleSignOutCallback.ResultType resultType) {
            Log.d(LOG_TAG, "onResult: resultType=" + resultType);
            switch (resultType) {
                case SUCCEEDED:
                    callbackExec(mSignOutCallback, SignOutCallback.ResultType.SIGN_OUT_SUCCEEDED);
                    break;
                case FAILED:
                    callbackExec(mSignOutCallback, SignOutCallback.ResultType.GOOGLE_SIGN_OUT_FAILED);
                    break;
                default:
                    callbackExec(mSignOutCallback, SignOutCallback.ResultType.UNKNOWN_ERROR);
                    break;
            }
        }
    }

    /**
     * Adapts a sign-in result into the next step of a sign-out. Because the sign-in result is
     * delivered through callbackExec, the retried Firebase sign-out starts on the executor thread.
     */
    private class SignInCallbackImplForGoogleReauthForSignOut implements SignInCallback {
        private final String mServerClientId;
        private final SignOutCallback mSignOutCallback;
        private final boolean mIsClearData;

        public SignInCallbackImplForGoogleReauthForSignOut(String serverClientId, boolean isClearData, SignOutCallback signOutCallback) {
            mServerClientId = serverClientId;
            mSignOutCallback = signOutCallback;
            mIsClearData = isClearData;
        }

        @Override
        public void onResult(@NonNull ResultType resultType, @Nullable String myUserId, @Nullable String displayName) {
            switch (resultType) {
                case PASSED:
                    // The retry passes false so that this path is taken at most once per signOut
                    // call.
                    firebaseSignOut(mIsClearData, new FirebaseSignOutCallbackImpl(mServerClientId, mIsClearData, mSignOutCallback, false));
                    break;
                case GOOGLE_AUTH_FAILED:
                    /** thru*/
                case FIREBASE_AUTH_FAILED:
                    /** thru*/
                case NETWORK_UNAVAILABLE:
                    /** thru*/
                case UNKNOWN_ERROR:
                    /** thru*/
                default:
                    // Any failed re-authentication, including NETWORK_UNAVAILABLE, is reported to
                    // the caller as FIREBASE_SIGN_OUT_FAILED rather than with the sign-in's own
                    // reason.
                    callbackExec(mSignOutCallback, SignOutCallback.ResultType.FIREBASE_SIGN_OUT_FAILED);
                    break;
            }
        }
    }
}
