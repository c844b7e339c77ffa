package com.velnenor.anytimetalk.core;

/**
 * Informs network state change event
 */
public interface NetworkStateListener {

    /**
     * Receives the new NetworkType each time the network state changes.
     */
    void onNetworkStateChanged(final NetworkType networkType);

}
