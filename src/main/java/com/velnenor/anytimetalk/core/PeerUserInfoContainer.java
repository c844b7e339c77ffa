/*
 * Indexes peers by room: a PeerUserInfo per peer and room, room-to-peers and peer-to-rooms id
 * lists kept in step, and per-room lists of reserved access ids. Each non-private method is
 * synchronized on the container, and the list getters return copies rather than the internal
 * lists. createIfAbsent adds to all three peer structures, while removePeerFromRoom and clearRoom
 * undo them and drop lists that become empty.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PeerUserInfoContainer {

    private final Map<PeerRoomPair, PeerUserInfo> mPeerUserInfoMap = new HashMap<>();
    /**
     * Peer id to the rooms it is in; only non-empty lists are kept.
     */
    private final Map<String, List<String>> mPeerIdRoomListMap = new HashMap<>();
    /**
     * Room id to its peers, in the order they were added.
     */
    private final Map<String, List<String>> mRoomIdPeerListMap = new HashMap<>();
    /**
     * Room id to reserved access ids; add does not check for duplicates, so they can repeat.
     */
    private final Map<String, List<String>> mRoomReservedAccessIdListMap = new HashMap<>();

    @NonNull
    synchronized List<String> getPeerIdListByRoomId(@NonNull String roomId) {
        List<String> peerIdList = mRoomIdPeerListMap.get(roomId);
        // A copy, so callers can iterate while other threads change the room; an unknown room
        // gives an immutable empty list.
        return peerIdList != null ? new ArrayList<>(peerIdList) : Collections.<String>emptyList();
    }

    @Nullable
    synchronized PeerUserInfo getPeerUserInfo(@NonNull String peerId, @NonNull String roomId) {
        return mPeerUserInfoMap.get(new PeerRoomPair(peerId, roomId));
    }

    synchronized void clearAll() {
        mPeerUserInfoMap.clear();
        mPeerIdRoomListMap.clear();
        mRoomIdPeerListMap.clear();
        mRoomReservedAccessIdListMap.clear();
    }

    synchronized void clearRoom(@NonNull String roomId) {
        // The removed list tells which peers to unlink; an unknown room returns at once, and
        // reserved access ids are left untouched in every case.
        List<String> peerIdList = mRoomIdPeerListMap.remove(roomId);
        if (peerIdList == null) {
            return;
        }

        for (String peerId : peerIdList) {
            mPeerUserInfoMap.remove(new PeerRoomPair(peerId, roomId));

            List<String> roomIdList = mPeerIdRoomListMap.get(peerId);
            if (roomIdList != null) {
                roomIdList.remove(roomId);
                // A peer left with no rooms loses its entry, keeping only non-empty lists in the
                // map.
                if (roomIdList.isEmpty()) {
                    mPeerIdRoomListMap.remove(peerId);
                }
            }
        }
    }

    /**
     * Returns the existing info, or null if a new one was created.
     */
    @Nullable
    synchronized PeerUserInfo createIfAbsent(@NonNull String peerId, @NonNull String roomId) {
        PeerUserInfo info = mPeerUserInfoMap.get(new PeerRoomPair(peerId, roomId));
        if (info == null) {
            // The new object gets only its peerId; other fields keep the PeerUserInfo defaults.
            PeerUserInfo newInfo = new PeerUserInfo();
            newInfo.peerId = peerId;
            mPeerUserInfoMap.put(new PeerRoomPair(peerId, roomId), newInfo);
        }

        // Both indexes are updated even when the info already existed; their contains checks keep
        // duplicates out.
        addRoomToPeer(roomId, peerId);
        addPeerToRoom(peerId, roomId);

        // Null here exactly when a new entry was stored.
        return info;
    }

    private void addRoomToPeer(@NonNull String roomId, @NonNull String peerId) {
        List<String> peerList = mRoomIdPeerListMap.get(roomId);
        if (peerList == null) {
            peerList = new ArrayList<>();
            mRoomIdPeerListMap.put(roomId, peerList);
        }
        if (!peerList.contains(peerId)) {
            peerList.add(peerId);
        }
    }

    private void addPeerToRoom(@NonNull String peerId, @NonNull String roomId) {
        List<String> roomList = mPeerIdRoomListMap.get(peerId);
        if (roomList == null) {
            roomList = new ArrayList<>();
            mPeerIdRoomListMap.put(peerId, roomList);
        }
        if (!roomList.contains(roomId)) {
            roomList.add(roomId);
        }
    }

    synchronized void removePeerFromRoom(@NonNull String peerId, @NonNull String roomId) {
        mPeerUserInfoMap.remove(new PeerRoomPair(peerId, roomId));

        List<String> peerList = mRoomIdPeerListMap.get(roomId);
        if (peerList != null) {
            peerList.remove(peerId);
            // The room's entry goes when its last peer leaves, matching clearRoom.
            if (peerList.isEmpty()) {
                mRoomIdPeerListMap.remove(roomId);
            }
        }

        List<String> roomList = mPeerIdRoomListMap.get(peerId);
        if (roomList != null) {
            roomList.remove(roomId);
            if (roomList.isEmpty()) {
                mPeerIdRoomListMap.remove(peerId);
            }
        }
    }

    /**
     * Linear scan of the room's peers that returns the first whose accessId matches; a peer with a
     * null accessId never matches because equals is called on the argument.
     */
    @Nullable
    synchronized String getPeerIdByAccessId(@NonNull String accessId, @NonNull String roomId) {
        List<String> peerItemIdList = mRoomIdPeerListMap.get(roomId);
        if (peerItemIdList == null) {
            return null;
        }
        for (String itemId : peerItemIdList) {
            PeerUserInfo peerUserInfo = mPeerUserInfoMap.get(new PeerRoomPair(itemId, roomId));
            if (peerUserInfo != null && accessId.equals(peerUserInfo.accessId)) {
                return itemId;
            }
        }
        return null;
    }

    synchronized List<String> getReservedAccessIds(@NonNull String roomId) {
        List<String> reserveAccessIdList = mRoomReservedAccessIdListMap.get(roomId);
        return reserveAccessIdList != null ? new ArrayList<>(reserveAccessIdList) : Collections
                .<String>emptyList();
    }

    synchronized void addReservedAccessId(@NonNull String accessId, @NonNull String roomId) {
        // The first access id for a room creates that room's list.
        if (mRoomReservedAccessIdListMap.containsKey(roomId)) {
            List<String> reserveAccessIdList = mRoomReservedAccessIdListMap.get(roomId);
            reserveAccessIdList.add(accessId);
        } else {
            List<String> reserveAccessIdList = new ArrayList<>();
            reserveAccessIdList.add(accessId);
            mRoomReservedAccessIdListMap.put(roomId, reserveAccessIdList);
        }
    }

    /**
     * Removes one occurrence; an emptied list stays in the map, and an unknown room is ignored.
     */
    synchronized void removeReservedAccessId(@NonNull String accessId, @NonNull String roomId) {
        if (mRoomReservedAccessIdListMap.containsKey(roomId)) {
            List<String> reserveAccessIdList = mRoomReservedAccessIdListMap.get(roomId);
            reserveAccessIdList.remove(accessId);
        }
    }
}
