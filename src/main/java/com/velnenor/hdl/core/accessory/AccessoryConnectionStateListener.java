package com.velnenor.hdl.core.accessory;

/**
 * Listener for accessory connection state updates
 */
public interface AccessoryConnectionStateListener {

    /**
     * Called when accessory is connected and data transmission is about to start.
     */
    void onAccessoryConnected();

    /**
     * Called when accessory is disconnected or lost.
     */
    void onAccessoryDisconnected();
}
