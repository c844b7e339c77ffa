package com.velnenor.hdl.core.accessory;

/**
 * Listener for a new current accessory.
 */
public interface AccessoryListener<T> {

    /**
     * Called when a new accessory replaces the current one.
     */
    void onNewAccessory(Accessory<T> accessory);
}
