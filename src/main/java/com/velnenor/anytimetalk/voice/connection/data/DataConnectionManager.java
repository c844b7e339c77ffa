/*
 * Keeps the list of DataConnection objects in use, and every access to the list locks on the list
 * itself. Connections are closed as they leave the list. init only empties the list, while reset
 * and release both close and drop every tracked connection.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.DataConnectionEvents;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

class DataConnectionManager {
    private static final String LOG_TAG = DataConnectionManager.class.getSimpleName();

    /**
     * Also serves as the lock object; being final keeps the monitor the same for every
     * synchronized block.
     */
    private final ArrayList<DataConnection> mDataConnections;

    DataConnectionManager() {
        mDataConnections = new ArrayList<>();
    }

    void init() {
        synchronized (mDataConnections) {
            mDataConnections.clear();
        }
    }

    void reset() {
        closeAllDataConnections();
    }

    void release() {
        closeAllDataConnections();
    }

    /**
     * The event handler is set even when the connection is already tracked. Duplicates are
     * detected with equals through contains and return false.
     */
    boolean addDataConnection(
            @NonNull final DataConnection conn, @NonNull final DataConnectionEvents event) {
        boolean result = false;

        if (null != conn) {
            synchronized (mDataConnections) {
                conn.setEvents(event);
                if (!mDataConnections.contains(conn)) {
                    result = mDataConnections.add(conn);
                } else {
                    Log.d(LOG_TAG, "addDataConnection: " + conn.getRemotePeerId()
                            + " is already added");
                }
            }
        } else {
            Log.w(LOG_TAG, "addDataConnection: dataConnection is null");
        }
        return result;
    }

    /**
     * Removal happens under the lock, but close runs outside it. Removing a connection that is not
     * in the list leaves the list unchanged.
     */
    void closeDataConnection(@NonNull final DataConnection conn) {
        if (null != conn) {
            synchronized (mDataConnections) {
                mDataConnections.remove(conn);
            }
            conn.close();
        } else {
            Log.w(LOG_TAG, "closeDataConnection: dataConnection is null");
        }
    }

    /**
     * Copies and clears the list under the lock, then closes the copies, so the lock is not held
     * while each connection closes.
     */
    void closeAllDataConnections() {
        ArrayList<DataConnection> tmp;
        synchronized (mDataConnections) {
            tmp = new ArrayList<>(mDataConnections);
            mDataConnections.clear();
        }

        for (DataConnection conn : tmp) {
            conn.close();
        }
    }

    /**
     * Unlike closeDataConnection, this closes each match while still holding the lock. Every
     * connection with that peer id is removed, not just the first.
     */
    void closeDataConnectionById(@NonNull final String remotePeerId) {
        synchronized (mDataConnections) {
            final Iterator<DataConnection> iterator = mDataConnections.iterator();
            while (iterator.hasNext()) {
                final DataConnection conn = iterator.next();
                if (conn.getRemotePeerId().equals(remotePeerId)) {
                    conn.close();
                    iterator.remove();
                }
            }
        }
    }
}
