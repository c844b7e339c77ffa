package com.velnenor.anytimetalk.core;

/**
 * Sign-out listener; it also inherits the PeerErrorEvents callbacks.
 */
public interface PeerSignOutEvents extends PeerErrorEvents {

    /**
     * The state of signed-out.
     */
    void onPeerSignedOut();
}
