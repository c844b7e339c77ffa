/*
 * Callback giving the room id when a room is ready; failures arrive through onPeerError.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

public interface PeerCreateRoomEvents extends PeerErrorEvents {
    void onPeerReady(@NonNull String roomId);
}
