/*
 * Callbacks for reserving and removing an access id in a room; failures arrive through
 * onPeerError.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

public interface PeerAccessIdReserveEvents extends PeerErrorEvents {
    void onAccessIdReserved(@NonNull String accessId, @NonNull String roomId);

    void onAccessIdRemoved(@NonNull String accessId, @NonNull String roomId);
}
