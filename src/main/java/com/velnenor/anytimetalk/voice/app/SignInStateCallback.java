package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;

/**
 * Callback interface to notify the completion result.
 */
public interface SignInStateCallback {
    /**
     * Authenticator reports an invalid Firebase token as FAILED, not as NOT_SIGNED.
     */
    enum ResultType {
        /** Sign in already */
        ALREADY_SIGNED,
        /** No sign in */
        NOT_SIGNED,
        /** Error is occurred. */
        FAILED,
    }

    /**
     * Invoked when request is finished.
     *
     * @param result Result of sign-in state.
     */
    void onResult(@NonNull ResultType result);
}
