package com.velnenor.hdl.core.accessory;

/**
 * Sends messages to the accessory.
 */
public interface AccessoryMessageSender<T> {

    void post(T message);

    void post(T message, SendStatusListener sendStatusListener);
}
