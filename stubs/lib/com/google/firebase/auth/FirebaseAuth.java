// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here), a sign-in
// service: a Google credential signs in a user whose uid is derived from the credential's token,
// so the same Google account always gets the same uid and each account its own. Every
// getInstance() call gives a separate auth state, so several peers in one process each keep
// their own user. Listeners and task results arrive on the main thread. Written from the callers.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mUser;
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        notify(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String uid = credential.uid();
        if (uid == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed."));
            return source.getTask();
        }
        final FirebaseUser user = new FirebaseUser(this, uid);
        synchronized (this) {
            mUser = user;
            notifyAll(mListeners);
        }
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    public synchronized void signOut() {
        if (mUser != null) {
            mUser = null;
            notifyAll(mListeners);
        }
    }

    synchronized void userDeleted(FirebaseUser user) {
        if (mUser == user) {
            signOut();
        }
    }

    private void notifyAll(List<AuthStateListener> listeners) {
        for (AuthStateListener l : new ArrayList<>(listeners)) {
            notify(l);
        }
    }

    private void notify(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (FirebaseAuth.this) {
                    registered = mListeners.contains(listener);
                }
                if (registered) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
