package com.velnenor.anytimetalk.core;

import android.support.annotation.Nullable;

/**
 * Sign-in listener; it also inherits the PeerErrorEvents callbacks.
 */
public interface PeerSignInEvents extends PeerErrorEvents {

    /**
     * The state of signed-in.
     * @param companyId the company id that enterprise login success and null if personal login success.
     */
    void onPeerSignedIn(@Nullable String companyId);
}
