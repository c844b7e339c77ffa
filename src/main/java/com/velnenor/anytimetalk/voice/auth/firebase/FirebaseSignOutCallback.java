/*
 * Declares the outcome codes and the one-method result callback for a Firebase sign-out request.
 */
package com.velnenor.anytimetalk.voice.auth.firebase;

import android.support.annotation.NonNull;

public interface FirebaseSignOutCallback {
    enum ResultType {
        SUCCEEDED,
        SIGN_IN_AGAIN,
        NETWORK_UNAVAILABLE,
        UNKNOWN_ERROR
    }

    void onResult(@NonNull ResultType result);
}
