/*
 * Wraps a Firebase Database completion callback with a timer. startTimeoutMonitor posts a timeout
 * task on the given Handler, and onComplete cancels it before passing the result to onSuccess or
 * onError. Subclasses must implement onTimeout and may override the other two hooks.
 */
package com.velnenor.anytimetalk.core;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

abstract class FirebaseCompletionListenerWithTimeout implements DatabaseReference.CompletionListener {

    private static final String LOG_TAG = FirebaseCompletionListenerWithTimeout.class.getSimpleName();

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            LogCore.w(LOG_TAG, mLogSubTag + "#Timeout");
            onTimeout();
        }
    };

    @NonNull
    private final Handler mHandler;
    @NonNull
    private final String mLogSubTag;

    FirebaseCompletionListenerWithTimeout(@NonNull final Handler handler, @NonNull final String logSubTag) {
        mHandler = handler;
        mLogSubTag = logSubTag;
    }

    @Override
    public final void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        // Cancels any pending timeout so it cannot fire after a result. If the timeout has already
        // run, the result is still dispatched, so a subclass can receive both onTimeout and
        // onSuccess or onError.
        mHandler.removeCallbacks(mTimeout);

        if (databaseError == null) {
            LogCore.d(LOG_TAG, mLogSubTag + "#onComplete succeeded: " + databaseReference);
            onSuccess();
        } else {
            LogCore.w(LOG_TAG, mLogSubTag + "#onComplete failed: " + databaseError + " : " + databaseReference);
            onError(databaseError);
        }
    }

    @NonNull
    FirebaseCompletionListenerWithTimeout startTimeoutMonitor(final long timeoutMillis) {
        mHandler.postDelayed(mTimeout, timeoutMillis);
        return this;
    }

    protected void onSuccess() {
    }

    protected void onError(@NonNull DatabaseError databaseError) {
    }

    protected abstract void onTimeout();
}
