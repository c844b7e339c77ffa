package com.velnenor.anytimetalk.core;

/**
 * Listeners get the password check result for a room through one of these two callbacks.
 */
public interface PeerProtectRoomEvents extends PeerErrorEvents {

    /**
     * The event called on receiving protected room check result from server.
     * @param roomId the room id that is protected with password
     */
    void onProtected(String roomId);

    /**
     * The event called on receiving protected room check result from server.
     * @param roomId the room id that is not protected with password
     */
    void onUnprotected(String roomId);
}
