package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DatabaseReference;

/**
 * This class manages the Firebase database.
 */
abstract class FirebaseNode {
    /**
     * The one database location this node reads, listens to and removes.
     */
    protected final DatabaseReference mReference;

    protected FirebaseNode(DatabaseReference reference) {
        mReference = reference;
    }

    /**
     * Removes the data of this database node.
     *
     * @param listener the listener
     */
    void remove(DatabaseReference.CompletionListener listener) {
        // Deletes this node and everything under it; the listener receives the result.
        mReference.removeValue(listener);
    }
}
