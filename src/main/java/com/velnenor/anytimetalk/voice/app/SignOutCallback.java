package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;

/**
 * Callback interface to notify the completion result.
 */
public interface SignOutCallback {
    /**
     * When signed in, Firebase sign-out runs before Google sign-out; each failure value names the
     * step that stopped.
     */
    enum ResultType {
        SIGN_OUT_SUCCEEDED,
        GOOGLE_SIGN_OUT_FAILED,
        FIREBASE_SIGN_OUT_FAILED,
        NETWORK_UNAVAILABLE,
        UNKNOWN_ERROR,
    }

    /**
     * Invoked when request is finished.
     *
     * @param result Result of the request.
     */
    void onResult(@NonNull ResultType result);
}
