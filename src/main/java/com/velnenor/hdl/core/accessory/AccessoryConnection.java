package com.velnenor.hdl.core.accessory;

/**
 * Manages connection with accessory and allows message passing.
 */
public interface AccessoryConnection<T> extends AccessoryConnectionStateProvider,
        AccessoryMessageSender<T>, AccessoryMessageProvider<T> {

    /**
     * Closes the connection.
     */
    void close();
}
