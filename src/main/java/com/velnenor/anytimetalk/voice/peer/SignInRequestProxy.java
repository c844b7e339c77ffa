/*
 * Turns the peer's sign-in events into app-level results for two requests: checking the current
 * sign-in state and signing in with a token. Each method builds a PeerSignInEvents listener, hands
 * it to the peer and returns true; outcomes reach callers only through that listener. On success
 * the manual sign-in callback runs first, then the result callback; on error only the result
 * callback hears of it, always with a null peer id. Either callback may be null and is then
 * skipped.
 */
package com.velnenor.anytimetalk.voice.peer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.core.PeerSignInEvents;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInStateCallback;
import com.velnenor.anytimetalk.voice.util.Log;

/**
 * The proxy class to make sign-in request to {@link Peer}.
 */
class SignInRequestProxy {

    private static final String LOG_TAG = "SignInRequestProxy";

    /**
     * The interface notified when the peer is signed in.
     */
    interface ManualSignInCallback {
        /**
         * Notify that the peer is signed in.
         *
         * @param myPeerId The peer's id.
         */
        void onPeerManualSignedIn(@Nullable String myPeerId);
    }

    /**
     * A synchronized access is used to check whether a firebase peer is signed-in.
     *
     * @param peer peer interface
     * @param signInCallback callback to get the result
     * @param manualSignInCallback callback notified when the peer is signed in
     * @return always true
     */
    static boolean syncSignIn(@NonNull final Peer peer,
                              @Nullable final FirebaseSignInStateCallback signInCallback,
                              @Nullable final ManualSignInCallback manualSignInCallback) {
        Log.d(LOG_TAG, "syncSignIn");

        // The state check and its errors come back only through this listener, so callers must
        // rely on signInCallback rather than the boolean returned below.
        peer.getSignInSync(new PeerSignInEvents() {
            private static final String LOG_TAG = "syncSignIn#PeerSignInEvents";

            @Override
            public void onPeerSignedIn(@Nullable String myPeerId) {
                Log.d(LOG_TAG, "onPeerSignedIn: myPeerId=" + myPeerId);
                // Runs before signInCallback and even when myPeerId is null, so the manual
                // listener also sees the not-signed-in case.
                if (manualSignInCallback != null) {
                    manualSignInCallback.onPeerManualSignedIn(myPeerId);
                }

                if (signInCallback == null) {
                    return;
                }
                // Derives state from whether an id came back: an id such as "p1" yields
                // ALREADY_SIGNED with "p1", while null yields NOT_SIGNED with null, which is
                // reported as a normal result rather than an error.
                FirebaseSignInStateCallback.ResultType state = (myPeerId != null)
                        ? FirebaseSignInStateCallback.ResultType.ALREADY_SIGNED
                        : FirebaseSignInStateCallback.ResultType.NOT_SIGNED;
                signInCallback.onResult(state, myPeerId);
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                        + ", msg=" + peerError.message);
                // Errors never reach manualSignInCallback, so with a null signInCallback a failed
                // check goes unreported apart from the log.
                if (signInCallback == null) {
                    return;
                }
                // Only an invalid token and a Google Play services failure get their own results;
                // every other error type, network loss included, is reported as UNKNOWN_ERROR.
                switch (peerError.type) {
                    case SIGN_IN_INVALID_TOKEN:
                        signInCallback.onResult(
                                FirebaseSignInStateCallback.ResultType.INVALID_TOKEN, null);
                        break;
                    case GOOGLE_PLAY_SERVICES_ERROR:
                        signInCallback.onResult(FirebaseSignInStateCallback
                                .ResultType.GOOGLE_PLAY_SERVICES_ERROR, null);
                        break;
                    default:
                        signInCallback.onResult(FirebaseSignInStateCallback
                                .ResultType.UNKNOWN_ERROR, null);
                        break;
                }
            }
        });
        // The value is constant, so it says nothing about whether the check succeeded.
        return true;
    }

    /**
     * Sign in with a firebase token and notify the result to the callback.
     *
     * @param peer peer interface
     * @param firebaseToken firebase token to sign in with
     * @param signInCallback callback to get the result
     * @param manualSignInCallback callback notified when the peer is signed in
     * @return always true
     */
    static boolean signIn(@NonNull final Peer peer,
                          @NonNull final String firebaseToken,
                          @Nullable final FirebaseSignInCallback signInCallback,
                          @Nullable final ManualSignInCallback manualSignInCallback) {
        Log.d(LOG_TAG, "signIn");

        peer.signIn(firebaseToken, new PeerSignInEvents() {
            private static final String LOG_TAG = "signIn#PeerSignInEvents";

            @Override
            public void onPeerSignedIn(@Nullable String myPeerId) {
                Log.d(LOG_TAG, "onPeerSignedIn: myPeerId=" + myPeerId);
                // As in syncSignIn, the manual listener is told before the result callback.
                if (manualSignInCallback != null) {
                    manualSignInCallback.onPeerManualSignedIn(myPeerId);
                }

                if (signInCallback == null) {
                    return;
                }
                // PASSED is reported for any signed-in event, even when myPeerId is null, unlike
                // syncSignIn, which treats a null id as NOT_SIGNED.
                signInCallback.onResult(
                        FirebaseSignInCallback.ResultType.PASSED, myPeerId);
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                        + ", msg=" + peerError.message);
                if (signInCallback == null) {
                    return;
                }
                // Four error types map to distinct results here, network loss among them, so this
                // method tells callers more about a failure than syncSignIn does.
                switch (peerError.type) {
                    case SIGN_IN_INVALID_TOKEN:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.INVALID_TOKEN, null);
                        break;
                    case SIGN_IN_INVALID_ACCOUNT:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.INVALID_ACCOUNT, null);
                        break;
                    case SIGN_IN_REDUNDANT:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.REDUNDANT_SIGN_IN, null);
                        break;
                    case NETWORK_UNAVAILABLE:
                        signInCallback.onResult(
                                FirebaseSignInCallback.ResultType.NETWORK_UNAVAILABLE, null);
                        break;
                    // Any error type not matched above, including ones added to the peer later,
                    // falls through to UNKNOWN_ERROR with a null id.
                    default:
                        signInCallback.onResult(FirebaseSignInCallback.ResultType.UNKNOWN_ERROR,
                                null);
                        break;
                }
            }
        });
        return true;
    }
}
