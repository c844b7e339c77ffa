/*
 * Callbacks for leaving one room or several at once; failures arrive through onPeerError.
 */
package com.velnenor.anytimetalk.core;

import java.util.List;

public interface PeerLeftRoomEvents extends PeerErrorEvents {
    void onPeerLeft(String roomId);

    void onPeerLeft(List<String> roomIds);
}
