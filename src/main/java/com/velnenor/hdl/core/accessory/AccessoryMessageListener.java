package com.velnenor.hdl.core.accessory;

/**
 * Listener for messages received from the accessory.
 */
public interface AccessoryMessageListener<T> {

    void onMessageReceived(T message);
}
