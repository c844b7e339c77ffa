/*
 * Immutable key pairing a peer id with a room id for hash maps; equals and hashCode both use the
 * two ids, so pairs built from equal strings find the same entry.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

class PeerRoomPair {

    final String peerId;
    final String roomId;

    PeerRoomPair(@NonNull String peerId, @NonNull String roomId) {
        this.peerId = peerId;
        this.roomId = roomId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PeerRoomPair)) return false;

        PeerRoomPair that = (PeerRoomPair) o;
        return peerId.equals(that.peerId) && roomId.equals(that.roomId);
    }

    @Override
    public int hashCode() {
        int result = peerId.hashCode();
        result = 31 * result + roomId.hashCode();
        return result;
    }
}
