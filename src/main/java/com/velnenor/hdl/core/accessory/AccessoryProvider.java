package com.velnenor.hdl.core.accessory;

/**
 * Source of the current accessory.
 */
public interface AccessoryProvider<T> {

    void registerAccessoryListener(AccessoryListener<T> listener);

    void unregisterAccessoryListener(AccessoryListener<T> listener);

    /**
     * @return the latest accessory, never null.
     */
    Accessory<T> getLastAccessory();
}
