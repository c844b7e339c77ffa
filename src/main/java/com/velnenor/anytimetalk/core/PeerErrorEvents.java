/*
 * Base error callback extended by the room, link, message and access-id event interfaces.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

public interface PeerErrorEvents {
    void onPeerError(@NonNull PeerError error);
}
