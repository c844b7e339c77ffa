package com.velnenor.hdl.core.accessory;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Wraps address of accessory to avoid comparison errors.
 */
public class AccessoryAddress {

    private final String mAddress;

    /**
     * @param address Full address of accessory.
     */
    public AccessoryAddress(@NonNull String address) {
        mAddress = address;
    }

    @Override
    public String toString() {
        return mAddress;
    }

    /**
     * Tells whether provided address equals to this' address.
     *
     * @param address Full address of accessory.
     */
    public boolean sameAddress(String address) {
        // Case-insensitive, so upper and lower case hex digits compare equal; a null argument
        // yields false.
        return mAddress.equalsIgnoreCase(address);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        //noinspection SimplifiableIfStatement
        if (o == null || getClass() != o.getClass()) return false;

        AccessoryAddress address = (AccessoryAddress)o;

        // Uses the same case-insensitive rule as sameAddress.
        return mAddress.equalsIgnoreCase(address.mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.toUpperCase(Locale.ROOT).hashCode();
    }
}
