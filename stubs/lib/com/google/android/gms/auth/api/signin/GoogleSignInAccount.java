// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth).
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only a display name and ID token, unlike the library's account, which also has an email.
 */
public class GoogleSignInAccount {
    private final String mDisplayName;
    private final String mIdToken;

    GoogleSignInAccount(String displayName, String idToken) {
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
