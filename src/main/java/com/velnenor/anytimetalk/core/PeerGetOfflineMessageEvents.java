package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

/**
 * PeerEvents which triggered by getting offline message method.
 */
public interface PeerGetOfflineMessageEvents extends PeerErrorEvents {

    /**
     * Called when get offline message is succeeded.
     */
    void onPeerGetOfflineMessage(@NonNull String peerId);
}
