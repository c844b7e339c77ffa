/*
 * Stores, reads back and deletes one AnalyticsFirebaseData per room and peer in Firebase Realtime
 * Database, under the path basic/roomId/peerId. Writes and deletes do not wait for a result, and
 * their outcome is only logged. takeOutData turns a value listener into a one-shot read. It
 * attaches the listener, then posts a 10-second timeout on the main looper. Whichever comes first
 * (data, cancellation or timeout) delivers the single callback and removes the other two.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.velnenor.anytimetalk.core.LogCore;

import java.util.concurrent.atomic.AtomicReference;

class AnalyticsFirebaseDatabaseImpl implements AnalyticsFirebaseDatabase {

    private static final String LOG_TAG = AnalyticsFirebaseDatabaseImpl.class.getSimpleName();
    /**
     * Timeout in milliseconds after which takeOutData gives up and reports null.
     */
    private static final int GET_DATA_TIMEOUT_MS = 10000;

    private final DatabaseReference mBasicReference;
    private final Handler mHandler;
    AnalyticsFirebaseDatabaseImpl(DatabaseReference basicReference) {
        mBasicReference = basicReference;
        // A handler on the main looper, so the timeout always runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void storeData(final AnalyticsFirebaseData data, final String roomId, final String peerId) {
        DatabaseReference ref = getReference(roomId, peerId);
        // setValue maps the model's public fields to child values; methods marked @Exclude are
        // left out.
        ref.setValue(data, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    LogCore.d(LOG_TAG, "storeData onComplete succeeded");
                } else {
                    LogCore.w(LOG_TAG, "storeData onComplete failed: " + error);
                }
            }
        });
    }

    @Override
    public void takeOutData(final GetDataCallback callback, final String roomId, final String peerId) {
        // use atomic reference in order to call callback only once (the first event will be used)
        final AtomicReference<GetDataCallback> callbackRef = new AtomicReference<>(callback);

        final DatabaseReference ref = getReference(roomId, peerId);
        // Holds the listener for the timeout runnable, which is created before the listener
        // exists. It is filled right after the listener is registered and before the timeout is
        // posted, so the timeout never finds it empty.
        final AtomicReference<ValueEventListener> listenerRef = new AtomicReference<>();

        final Runnable onTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                LogCore.w(LOG_TAG, "takeOutData timeout");
                // remove listener since necessary no longer
                ref.removeEventListener(listenerRef.get());
                // notify callback (only once)
                final GetDataCallback callback = callbackRef.getAndSet(null);
                // Because of getAndSet(null), only the first of timeout, data or cancel gets the
                // callback; the later ones get null and skip the call.
                if (callback != null) {
                    callback.onGetDataResult(null);
                }
            }
        };

        final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty path, or a value that cannot be converted, leaves the listener
                // attached, so data written later, before the timeout, is still delivered.
                if (dataSnapshot.exists()) {
                    // cast data value into the custom class then notify callback
                    AnalyticsFirebaseData data = null;
                    try {
                        // getValue throws DatabaseException when the stored shape does not match
                        // the model; the error is logged and handled as if there were no data.
                        data = dataSnapshot.getValue(AnalyticsFirebaseData.class);
                    } catch (DatabaseException e) {
                        LogCore.w(LOG_TAG, "takeOutData failed: " + roomId + "/" + peerId, e);
                    }
                    if (data != null) {
                        // notify callback (only once)
                        final GetDataCallback callback = callbackRef.getAndSet(null);
                        // remove listener since necessary no longer
                        ref.removeEventListener(this);
                        // cancel timeout callback since callback is already called
                        mHandler.removeCallbacks(onTimeoutRunnable);

                        // The callback runs only after the listener and the timeout have been
                        // removed, so nothing from this request is still active when it runs.
                        if (callback != null) {
                            callback.onGetDataResult(data);
                        }
                    }
                } else {
                    LogCore.d(LOG_TAG, "takeOutData: " + roomId + "/" + peerId + " is empty");
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
                LogCore.w(LOG_TAG, "takeOutData onCancelled: " + error);
                // notify callback (only once)
                final GetDataCallback callback = callbackRef.getAndSet(null);
                // remove listener since necessary no longer
                ref.removeEventListener(this);
                // cancel timeout callback since callback is already called
                mHandler.removeCallbacks(onTimeoutRunnable);

                // A cancelled read reports null, just as a timeout does, so the caller cannot tell
                // the two apart.
                if (callback != null) {
                    callback.onGetDataResult(null);
                }
            }
        };
        // A value listener is called with the current value first and then again on every change,
        // which is why it is removed by hand once a result has been used.
        ref.addValueEventListener(listener);
        listenerRef.set(listener);

        // Until this runs, an empty path keeps the request waiting; when it runs, the callback
        // gets null.
        mHandler.postDelayed(onTimeoutRunnable, GET_DATA_TIMEOUT_MS);
    }

    @Override
    public void cleanData(String roomId, String peerId) {
        DatabaseReference ref = getReference(roomId, peerId);
        // Deletes the node together with everything under it; the outcome is only logged.
        ref.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    LogCore.d(LOG_TAG, "cleanData onComplete succeeded");
                } else {
                    LogCore.w(LOG_TAG, "cleanData onComplete failed: " + error);
                }
            }
        });
    }

    private DatabaseReference getReference(String roomId, String peerId) {
        // The path is basic reference / roomId / peerId, the same one for store, read and clean.
        return mBasicReference.child(roomId).child(peerId);
    }

}
