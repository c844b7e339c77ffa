package com.velnenor.hdl.core.accessory;

/**
 * Builds an accessory for a device.
 */
public interface AccessoryFactory<T> {

    Accessory<T> create(String name, AccessoryAddress address);
}
