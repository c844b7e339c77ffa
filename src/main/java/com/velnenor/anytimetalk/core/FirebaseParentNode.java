package com.velnenor.anytimetalk.core;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * This class manages the Firebase database.
 */
class FirebaseParentNode extends FirebaseNode implements ChildEventListener {
    private static final String LOG_TAG = FirebaseParentNode.class.getSimpleName();

    /**
     * Guards against registering this listener twice, which would deliver every child event twice.
     */
    private boolean mChildEventListenerAdded;

    protected FirebaseParentNode(DatabaseReference reference) {
        super(reference);
    }

    /**
     * The default callbacks only log. Subclasses override them to act on child changes.
     */
    @Override
    public void onChildAdded(DataSnapshot snapshot, String s) {
        LogCore.d(LOG_TAG, "onChildAdded: " + mReference + " -> { " +
                snapshot.getKey() + ", " + snapshot.getValue() + " }");
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String s) {
        LogCore.d(LOG_TAG, "onChildChanged: " + mReference + " -> { " +
                snapshot.getKey() + ", " + snapshot.getValue() + " }");
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        LogCore.d(LOG_TAG, "onChildRemoved: " + mReference + " -> { " +
                snapshot.getKey() + ", " + snapshot.getValue() + " }");
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String s) {
        LogCore.d(LOG_TAG, "onChildMoved: " + mReference + " -> { " +
                snapshot.getKey() + ", " + snapshot.getValue() + " }");
    }

    @Override
    public void onCancelled(DatabaseError error) {
        LogCore.d(LOG_TAG, "onCancelled: " + mReference + " : " + error);
    }

    /**
     * Starts {@code ChildEventListener} for this Firebase Realtime Database node.
     * A {@code ChildEventListener} is added to the Firebase Realtime Database node
     * to get a callback event on updating data in this node.
     */
    void startChildEventListener() {
        if (!mChildEventListenerAdded) {
            // After registration, onChildAdded fires once for each existing child, then for later
            // updates.
            mReference.addChildEventListener(this);
            mChildEventListenerAdded = true;
            LogCore.d(LOG_TAG, "ChildEventListener added to " + mReference);
        }
    }

    /**
     * Stops {@code ChildEventListener} for this Firebase Realtime Database node.
     * A {@code ChildEventListener} is removed from the Firebase Realtime Database node.
     */
    void stopChildEventListener() {
        if (mChildEventListenerAdded) {
            mReference.removeEventListener(this);
            // Clearing the flag lets a later start register the listener again.
            mChildEventListenerAdded = false;
            LogCore.d(LOG_TAG, "ChildEventListener removed from " + mReference);
        }
    }
}
