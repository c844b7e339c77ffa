package com.velnenor.anytimetalk.voice.auth.google;

/**
 * Result of a Google sign-out request.
 */
public interface GoogleSignOutCallback {
    enum ResultType {
        SUCCEEDED,
        FAILED
    }

    void onResult(ResultType resultType);
}
