// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served here):
// a location in the in-memory database of FirebaseDatabase. Written from the callers.
package com.google.firebase.database;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static long sLastPushTime;
    private static int sPushCounter;

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = path;
    }

    List<String> path() {
        return mPath;
    }

    String key() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        for (String seg : MemoryStore.parsePath(pathString)) {
            MemoryStore.checkKey(seg, path.isEmpty());
            path.add(seg);
        }
        return new DatabaseReference(mDatabase, path);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        int counter;
        synchronized (DatabaseReference.class) {
            if (now <= sLastPushTime) {
                now = sLastPushTime;
                sPushCounter++;
            } else {
                sLastPushTime = now;
                sPushCounter = 0;
            }
            counter = sPushCounter;
        }
        return child(String.format(java.util.Locale.US, "-P%013d%06d", now, counter));
    }

    public void setValue(Object value, CompletionListener listener) {
        mDatabase.write(mPath, value, listener, this);
    }

    public void removeValue(CompletionListener listener) {
        mDatabase.write(mPath, null, listener, this);
    }

    static CompletionListener taskListener(final TaskCompletionSource<Void> source) {
        return new CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    source.setResult(null);
                } else {
                    source.setException(error.toException());
                }
            }
        };
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(mDatabase, this);
    }

    /**
     * Runs the handler once against the current value; a committed result replaces the value.
     * onComplete follows on the main thread.
     */
    public void runTransaction(final Transaction.Handler handler) {
        final DatabaseError error;
        final boolean committed;
        final Object value;
        synchronized (mDatabase) {
            Object current = mDatabase.read(mPath);
            MutableData data = new MutableData(new Object[] {current}, new ArrayList<String>());
            Transaction.Result result;
            DatabaseError failure = null;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                result = Transaction.abort();
                failure = new DatabaseError(DatabaseError.USER_CODE_EXCEPTION, e.toString());
            }
            if (failure == null && result.isSuccess()) {
                Object next = result.getData().valueAt();
                failure = mDatabase.checkWrite(mPath, next);
                if (failure == null) {
                    mDatabase.replaceAt(mPath, next);
                    current = next;
                }
            }
            error = failure;
            committed = failure == null && result.isSuccess();
            value = current;
        }
        final DataSnapshot snapshot = new DataSnapshot(this, value);
        mDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(error, committed, snapshot);
            }
        });
    }

    public void addValueEventListener(ValueEventListener listener) {
        mDatabase.addRegistration(new FirebaseDatabase.Registration(this, listener, false, false));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addRegistration(new FirebaseDatabase.Registration(this, listener, false, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addRegistration(new FirebaseDatabase.Registration(this, listener, true, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeRegistration(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeRegistration(this, listener);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("memory://database");
        for (String seg : mPath) {
            sb.append('/').append(seg);
        }
        return sb.toString();
    }
}
