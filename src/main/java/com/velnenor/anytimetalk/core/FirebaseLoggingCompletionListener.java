/*
 * Completion listener for Firebase Database writes that only logs the outcome and takes no other
 * action. Success is logged at debug level with the reference, and failure at warning level with
 * the error and the reference. Each message is prefixed by the sub-tag given at construction.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

class FirebaseLoggingCompletionListener implements DatabaseReference.CompletionListener {

    private static final String LOG_TAG = FirebaseLoggingCompletionListener.class.getSimpleName();

    @NonNull
    private final String mLogSubTag;

    FirebaseLoggingCompletionListener(@NonNull final String logSubTag) {
        mLogSubTag = logSubTag;
    }

    @Override
    public void onComplete(final DatabaseError databaseError, final DatabaseReference databaseReference) {
        if (databaseError == null) {
            LogCore.d(LOG_TAG, mLogSubTag + "#onComplete succeeded: " + databaseReference);
        } else {
            LogCore.w(LOG_TAG, mLogSubTag + "#onComplete failed: " + databaseError + " : " + databaseReference);
        }
    }
}
