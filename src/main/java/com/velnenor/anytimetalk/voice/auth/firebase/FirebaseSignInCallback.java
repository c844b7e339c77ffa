package com.velnenor.anytimetalk.voice.auth.firebase;

import android.support.annotation.Nullable;

/**
 * Result of FirebaseAuthenticator.signIn; myUserId is set only for PASSED.
 */
public interface FirebaseSignInCallback {
    enum ResultType {
        PASSED,
        NETWORK_UNAVAILABLE,
        REDUNDANT_SIGN_IN,
        INVALID_TOKEN,
        INVALID_ACCOUNT,
        UNKNOWN_ERROR
    }

    void onResult(ResultType result, @Nullable String myUserId);
}
