// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here).
// Written from the callers.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {

    private final FirebaseAuth mAuth;
    private final String mUid;
    private boolean mDeleted;

    FirebaseUser(FirebaseAuth auth, String uid) {
        mAuth = auth;
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        if (mDeleted) {
            source.setException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        } else {
            source.setResult(new GetTokenResult());
        }
        return source.getTask();
    }

    public synchronized Task<Void> reauthenticate(AuthCredential credential) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (mDeleted) {
            source.setException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        } else if (credential.uid() == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed."));
        } else if (!mUid.equals(credential.uid())) {
            source.setException(new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user."));
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        synchronized (this) {
            mDeleted = true;
        }
        mAuth.userDeleted(this);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
