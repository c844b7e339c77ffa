package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callback interface to notify the completion result.
 */
public interface SignInCallback {
    /**
     * Only PASSED comes with a user ID and display name; Authenticator passes null for both with
     * every failure value.
     */
    enum ResultType {
        PASSED,
        GOOGLE_AUTH_FAILED,
        FIREBASE_AUTH_FAILED,
        NETWORK_UNAVAILABLE,
        UNKNOWN_ERROR,
    }

    /**
     * Invoked when request is finished.
     * This tells us the result of sign in.
     *
     * @param type Result of the request.
     * @param myUserId Sign-in'ed user ID.
     * @param displayName Sign-in'ed user name.
     */
    void onResult(@NonNull ResultType type, @Nullable String myUserId, @Nullable String displayName);
}
