package com.velnenor.anytimetalk.voice.auth.google;

/**
 * Result of a Google sign-in request; idToken and displayName are set for PASSED and
 * ALREADY_PROVIDED_TOKEN (a silent sign-in).
 */
public interface GoogleSignInCallback {
    enum ResultType {
        PASSED,
        ALREADY_PROVIDED_TOKEN,
        FAILED,
        TOKEN_EXPIRED
    }

    void onResult(ResultType resultType, String idToken, String displayName);
}
