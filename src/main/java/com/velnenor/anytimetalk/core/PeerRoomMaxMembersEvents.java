package com.velnenor.anytimetalk.core;

/**
 * Package-private, so only types in this package can implement it.
 */
interface PeerRoomMaxMembersEvents extends PeerErrorEvents {

    /**
     * The state of a room when server set room max members.
     * @param maxMembers the number of max members of a room.
     */
    void onPeerRoomMaxMembers(int maxMembers);
}
