package com.velnenor.anytimetalk.voice.peer;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.core.PeerSignOutEvents;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignOutCallback;
import com.velnenor.anytimetalk.voice.util.Log;

/**
 * The proxy class to make sign-out request to {@link Peer}.
 */
public class SignOutRequestProxy {
    private static final String LOG_TAG = "SignOutRequestProxy";

    /**
     * A request is sent to sign out.
     * The callback is used to notify the result to applications.
     *
     * @param peer peer interface
     * @param clearData true to sign out with clearing data, false to sign out simply
     * @param signOutCallback callback to get the result
     * @return always true
     */
    static boolean signOut(@NonNull final Peer peer, boolean clearData,
                           @NonNull final FirebaseSignOutCallback signOutCallback) {
        Log.d(LOG_TAG, "signOut: isClearData=" + clearData);

        // One events object serves both sign-out variants, so results map the same way whichever
        // variant runs.
        PeerSignOutEvents signOutEvents = new PeerSignOutEvents() {
            private static final String LOG_TAG = "signOut#PeerSignOutEvents";

            @Override
            public void onPeerSignedOut() {
                Log.d(LOG_TAG, "onPeerSignedOut");
                // signOutCallback is required and never null-checked. Every outcome, including
                // unmapped errors, reaches it.
                signOutCallback.onResult(FirebaseSignOutCallback.ResultType.SUCCEEDED);
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                        + ", msg=" + peerError.message);
                switch (peerError.type) {
                    case SIGN_OUT_NEED_SIGN_IN:
                        signOutCallback.onResult(
                                FirebaseSignOutCallback.ResultType.SIGN_IN_AGAIN);
                        break;
                    case NETWORK_UNAVAILABLE:
                        signOutCallback.onResult(
                                FirebaseSignOutCallback.ResultType.NETWORK_UNAVAILABLE);
                        break;
                    default:
                        signOutCallback.onResult(FirebaseSignOutCallback.ResultType.UNKNOWN_ERROR);
                        break;
                }
            }
        };
        // clearData selects signOut; otherwise signOutSimply is used. The method returns true in
        // both cases.
        if (clearData) {
            peer.signOut(signOutEvents);
        } else {
            peer.signOutSimply(signOutEvents);
        }
        return true;
    }
}
