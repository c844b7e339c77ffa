package com.velnenor.hdl.core.accessory;

/**
 * Makes connection attempts to one accessory and reports new connections.
 */
public interface AccessoryConnectionProvider<T> {

    void registerConnectionListener(AccessoryConnectionListener<T> listener);

    void unregisterConnectionListener(AccessoryConnectionListener<T> listener);

    /**
     * Starts a connection attempt.
     */
    void connect();

    /**
     * Stops connecting and drops the listeners.
     */
    void stop();
}
