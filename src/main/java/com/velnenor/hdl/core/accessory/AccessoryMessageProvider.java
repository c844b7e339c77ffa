package com.velnenor.hdl.core.accessory;

/**
 * Delivers messages received from the accessory.
 */
public interface AccessoryMessageProvider<T> {

    void registerMessageListener(AccessoryMessageListener<T> listener);

    void unregisterMessageListener(AccessoryMessageListener<T> listener);
}
