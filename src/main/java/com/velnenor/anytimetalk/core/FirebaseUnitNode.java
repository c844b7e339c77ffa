package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * This class manages the Firebase database.
 */
class FirebaseUnitNode extends FirebaseNode implements ValueEventListener {
    private static final String LOG_TAG = FirebaseUnitNode.class.getSimpleName();

    /**
     * Tracks only the continuous listener, so it is never added twice.
     */
    private boolean mValueEventListenerAdded;

    protected FirebaseUnitNode(DatabaseReference reference) {
        super(reference);
    }

    /**
     * The default callbacks only log; subclasses override them.
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        LogCore.d(LOG_TAG, "onDataChange: " + mReference + " -> " +
                snapshot.getValue());
    }

    @Override
    public void onCancelled(DatabaseError error) {
        LogCore.d(LOG_TAG, "onCancelled: " + mReference + " : " + error);
    }

    /**
     * Starts {@code ValueEventListener} for this Firebase Realtime Database node.
     * A {@code ValueEventListener} is added to the Firebase Realtime Database node
     * to get a single callback event with the data in this node.
     */
    void startValueEventListenerOnce() {
        // This registration is not tracked by the flag. Each call adds another one-shot read,
        // which delivers one onDataChange or onCancelled.
        mReference.addListenerForSingleValueEvent(this);
    }

    /**
     * Starts {@code ValueEventListener} for this Firebase Realtime Database node.
     * A {@code ValueEventListener} is added to the Firebase Realtime Database node
     * to get a callback event on updating data in this node.
     */
    void startValueEventListener() {
        if (!mValueEventListenerAdded) {
            // Fires once with the current value, then again on every change, until it is stopped.
            mReference.addValueEventListener(this);
            mValueEventListenerAdded = true;
        }
    }

    /**
     * Stops {@code ValueEventListener} for this Firebase Realtime Database node.
     * A {@code ValueEventListener} is removed from the Firebase Realtime Database node.
     */
    void stopValueEventListener() {
        if (mValueEventListenerAdded) {
            mReference.removeEventListener(this);
            mValueEventListenerAdded = false;
        }
    }
}
