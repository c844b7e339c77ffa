/*
 * Keeps one accessory address as a string under a single fixed key in a PersistentStorage and
 * rebuilds an AccessoryAddress from it on read. putAddress overwrites any earlier value and
 * clearAddress removes it, so at most one address is held.
 */
package com.velnenor.hdl.core.accessory;

import android.support.annotation.NonNull;

import com.velnenor.hdl.core.storage.PersistentStorage;

/**
 * Persistent storage for an associated bluetooth accessory.
 */
public class PersistentAccessoryAddressStorage implements AccessoryAddressStorage {

    public static final String ACCESSORY_ADDRESS_KEY = "accessory_address_key";

    private final PersistentStorage mPersistentStorage;

    /**
     * Constructor for PersistentAccessoryAddressStorage
     * @param persistentStorage required backing storage
     */
    public PersistentAccessoryAddressStorage(PersistentStorage persistentStorage) {
        mPersistentStorage = persistentStorage;
    }

    @Override
    public AccessoryAddress getAddress() {
        // The null default marks a missing key, so getAddress returns null until putAddress has
        // stored an address's toString form.
        String addressString = mPersistentStorage.getString(ACCESSORY_ADDRESS_KEY, null);
        AccessoryAddress address = null;
        if (addressString != null) {
            address = new AccessoryAddress(addressString);
        }
        return address;
    }

    @Override
    public void putAddress(@NonNull AccessoryAddress address) {
        mPersistentStorage.putString(ACCESSORY_ADDRESS_KEY, address.toString());
    }

    @Override
    public void clearAddress() {
        mPersistentStorage.clear(ACCESSORY_ADDRESS_KEY);
    }
}
