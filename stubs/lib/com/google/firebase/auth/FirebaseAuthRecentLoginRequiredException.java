// Stand-in for com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException (firebase-auth, not served here).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
