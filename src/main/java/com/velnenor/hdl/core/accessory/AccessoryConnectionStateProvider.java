package com.velnenor.hdl.core.accessory;

/**
 * Tells the connection state and notifies its changes.
 */
public interface AccessoryConnectionStateProvider {

    void registerConnectionStateListener(AccessoryConnectionStateListener listener);

    void unregisterConnectionStateListener(AccessoryConnectionStateListener listener);

    boolean isConnected();
}
