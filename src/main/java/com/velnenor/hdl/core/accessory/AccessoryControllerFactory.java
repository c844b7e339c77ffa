package com.velnenor.hdl.core.accessory;

/**
 * Builds the accessory controller.
 */
public interface AccessoryControllerFactory<T> {

    AccessoryController<T> create();
}
