package com.velnenor.hdl.core.accessory;

import android.support.annotation.NonNull;

/**
 * Interface for storing accessory address
 */
public interface AccessoryAddressStorage {
    /**
     * Put address to storage, overwrite existing one if necessary.
     *
     * @param address to store.
     */
    void putAddress(@NonNull AccessoryAddress address);

    /**
     * @return address from storage, null if storage was not initialized with address.
     */
    AccessoryAddress getAddress();

    /**
     * Remove address from storage.
     */
    void clearAddress();
}
