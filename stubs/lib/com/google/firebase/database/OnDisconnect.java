// Stand-in for com.google.firebase.database.OnDisconnect (firebase-database, not served here):
// writes the in-memory database keeps for when the client goes away (no client goes away here).
// Written from the callers.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class OnDisconnect {

    private final FirebaseDatabase mDatabase;
    private final DatabaseReference mRef;

    OnDisconnect(FirebaseDatabase database, DatabaseReference ref) {
        mDatabase = database;
        mRef = ref;
    }

    public void setValue(Object value, DatabaseReference.CompletionListener listener) {
        mDatabase.addOnDisconnect(mRef, value);
        mDatabase.complete(listener, null, mRef);
    }

    public Task<Void> removeValue() {
        mDatabase.addOnDisconnect(mRef, null);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        mDatabase.complete(DatabaseReference.taskListener(source), null, mRef);
        return source.getTask();
    }

    public void cancel(DatabaseReference.CompletionListener listener) {
        mDatabase.cancelOnDisconnect(mRef);
        mDatabase.complete(listener, null, mRef);
    }
}
