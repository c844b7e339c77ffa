package com.velnenor.anytimetalk.core;

/**
 * PeerEvents which triggered by join room methods.
 */
public interface PeerJoinRoomEvents extends PeerErrorEvents {

    /**
     * Called when join room is succeeded.
     * @param roomId the room id
     */
    void onPeerJoined(String roomId);

}
