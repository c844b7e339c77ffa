package com.velnenor.anytimetalk.voice.auth.firebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Result of FirebaseAuthenticator.getSignInState. UNKNOWN_ERROR with a null user id is also sent
 * when the request could not be handed to a PeerManager.
 */
public interface FirebaseSignInStateCallback {
    enum ResultType {
        /**
         * Already signed in.
         */
        ALREADY_SIGNED,
        /**
         * This device is not signed in to the server.
         */
        NOT_SIGNED,
        /**
         * Invalid token.
         */
        INVALID_TOKEN,
        /**
         * Failed to connect to firebase because of google play service problem.
         * e.g. google play services is required to be updated.
         */
        GOOGLE_PLAY_SERVICES_ERROR,
        /**
         * Failed to connect to firebase.
         */
        UNKNOWN_ERROR
    }

    /**
     * @param resultType Result
     * @param myUserId   My userId, may be null.
     */
    void onResult(@NonNull ResultType resultType, @Nullable String myUserId);
}
