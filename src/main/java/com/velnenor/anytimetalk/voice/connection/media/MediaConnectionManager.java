/*
 * Tracks media connections in two lists. One holds every added connection. The other holds the
 * remote peer IDs of initiator connections that have been marked as opened. Each list is guarded
 * by its own monitor. Where a method holds both, mMediaConnections is always taken first. Several
 * methods copy the connection list while holding the lock and then check or close the copies
 * afterwards. The controller, sender and receiver all share one instance.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import com.velnenor.anytimetalk.core.MediaConnection;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MediaConnectionManager {

    private static final String LOG_TAG = MediaConnectionManager.class.getSimpleName();

    /**
     * Holds connections in both directions, with no duplicates: addMediaConnection rejects any
     * connection already present by equals().
     */
    private final ArrayList<MediaConnection> mMediaConnections = new ArrayList<>();
    /**
     * Remote peer IDs of initiator connections that were recorded as opened, with no duplicates.
     * Emptied whenever all initiator connections are dropped.
     */
    private final ArrayList<String> mInitiatorAndOpenedPeerIds = new ArrayList<>();

    void init() {
        synchronized (mMediaConnections) {
            mMediaConnections.clear();
        }
        synchronized (mInitiatorAndOpenedPeerIds) {
            mInitiatorAndOpenedPeerIds.clear();
        }
    }

    /**
     * reset and release behave the same. The outer lock is reentrant, so it stays held for the
     * whole of closeAllMediaConnections, including each close() call.
     */
    void reset() {
        synchronized (mMediaConnections) {
            closeAllMediaConnections();
        }
    }

    void release() {
        synchronized (mMediaConnections) {
            closeAllMediaConnections();
        }
    }

    /**
     * Skips closed connections. Every initiator connection maps to myPeerId, and a received one
     * maps to its remote ID, with duplicates and nulls dropped. Example: myPeerId A, open
     * initiator connections to B and C, and a received one from D give [A, D]. A null myPeerId
     * drops the initiator entries.
     */
    List<String> getPeerIdList(String myPeerId) {
        List<String> peerIds = new ArrayList<>();
        synchronized (mMediaConnections) {
            for (MediaConnection mediaConnection : mMediaConnections) {
                if (!mediaConnection.isClosed()) {
                    String peerId;
                    if (mediaConnection.isInitiator()) {
                        peerId = myPeerId;
                    } else {
                        peerId = mediaConnection.getRemotePeerId();
                    }
                    if (peerId != null && !peerIds.contains(peerId)) {
                        peerIds.add(peerId);
                    }
                }
            }
        }
        return peerIds;
    }

    boolean addMediaConnection(MediaConnection mediaConnection) {
        synchronized (mMediaConnections) {
            if (!mMediaConnections.contains(mediaConnection)) {
                return mMediaConnections.add(mediaConnection);
            } else {
                Log.d(LOG_TAG, "addMediaConnection: " + mediaConnection.getRemotePeerId() + " is already added");
            }
            return false;
        }
    }

    /**
     * Returns true only for the call that actually removes the connection; the receiver relies on
     * this to report a stop only once.
     */
    boolean removeMediaConnection(MediaConnection mediaConnection) {
        synchronized (mMediaConnections) {
            return mMediaConnections.remove(mediaConnection);
        }
    }

    List<MediaConnection> removeInitiatorMediaConnections() {
        List<MediaConnection> initiatorMediaConnections = new ArrayList<>();
        synchronized (mMediaConnections) {
            // Matches are collected first and removed afterwards with removeAll, because removing
            // inside the for-each loop would throw ConcurrentModificationException.
            for (MediaConnection mediaConnection : mMediaConnections) {
                if (mediaConnection.isInitiator()) {
                    initiatorMediaConnections.add(mediaConnection);
                }
            }
            mMediaConnections.removeAll(initiatorMediaConnections);
        }
        // Every initiator connection is gone, so the opened IDs are cleared as well. This happens
        // under a separate lock, after the first one is released.
        synchronized (mInitiatorAndOpenedPeerIds) {
            mInitiatorAndOpenedPeerIds.clear();
        }
        return initiatorMediaConnections;
    }

    void closeAllMediaConnections() {
        ArrayList<MediaConnection> backup;
        synchronized (mMediaConnections) {
            // The list is copied and cleared under the lock, so each close() runs on the copy.
            backup = new ArrayList<>(mMediaConnections);
            mMediaConnections.clear();
        }
        synchronized (mInitiatorAndOpenedPeerIds) {
            mInitiatorAndOpenedPeerIds.clear();
        }
        for (MediaConnection mediaConnection : backup) {
            mediaConnection.close();
        }
    }

    boolean initiatorConnectionExist() {
        ArrayList<MediaConnection> backup;
        // Only the copy is taken under the lock; the isInitiator and isClosed checks run without
        // it.
        synchronized (mMediaConnections) {
            backup = new ArrayList<>(mMediaConnections);
        }
        for (MediaConnection mediaConnection : backup) {
            if (mediaConnection.isInitiator() && !mediaConnection.isClosed()) {
                return true;
            }
        }
        return false;
    }

    // Returns true if an open initiator connection exists and none of them is to the given peerId;
    // returns false if one of them is to the given peerId or if there are none.
    boolean initiatorConnectionExistAndNotContain(String peerId) {
        ArrayList<MediaConnection> backup;
        synchronized (mMediaConnections) {
            backup = new ArrayList<>(mMediaConnections);
        }
        // Example: with open initiator connections to B and C, peerId C gives false, peerId D
        // gives true, and with no open initiator connection any peerId gives false.
        boolean exist = false;
        for (MediaConnection mediaConnection : backup) {
            if (!mediaConnection.isClosed() && mediaConnection.isInitiator()) {
                if (mediaConnection.getRemotePeerId().equals(peerId)) {
                    return false;
                } else {
                    exist = true;
                }
            }
        }
        return exist;
    }

    boolean addInitiatorAndOpenedPeerId(String remotePeerId) {
        // Proceeds only when an open initiator connection to remotePeerId exists, or when no open
        // initiator connection exists at all. Example: open initiator connections to B and C and
        // remotePeerId D give false. remotePeerId B is added once, and a second call returns false
        // because the ID is already present.
        if (!initiatorConnectionExistAndNotContain(remotePeerId)) {
            synchronized (mInitiatorAndOpenedPeerIds) {
                return !mInitiatorAndOpenedPeerIds.contains(remotePeerId) && mInitiatorAndOpenedPeerIds.add(remotePeerId);
            }
        }
        return false;
    }

    void removeInitiatorAndOpenedPeerId(String remotePeerId) {
        synchronized (mInitiatorAndOpenedPeerIds) {
            // remove(Object) removes only the first match, which is enough because the list never
            // holds duplicates.
            if (mInitiatorAndOpenedPeerIds.contains(remotePeerId)) {
                mInitiatorAndOpenedPeerIds.remove(remotePeerId);
            }
        }
    }

    boolean initiatorAndOpenedPeerIdExist(String remotePeerId) {
        synchronized (mInitiatorAndOpenedPeerIds) {
            return mInitiatorAndOpenedPeerIds.contains(remotePeerId);
        }
    }

    List<MediaConnection> getInitiatorAndNotOpenedMediaConnections() {
        List<MediaConnection> initiatorAndNotOpenedMediaConnections = new ArrayList<>();
        synchronized (mMediaConnections) {
            for (MediaConnection mediaConnection : mMediaConnections) {
                // Calls initiatorAndOpenedPeerIdExist while mMediaConnections is locked, nesting
                // the second lock inside the first. Closed connections are not skipped, so any
                // initiator connection whose peer ID was never recorded is returned.
                if (mediaConnection.isInitiator() && !initiatorAndOpenedPeerIdExist(mediaConnection.getRemotePeerId())) {
                    initiatorAndNotOpenedMediaConnections.add(mediaConnection);
                }
            }
            return initiatorAndNotOpenedMediaConnections;
        }
    }

}
