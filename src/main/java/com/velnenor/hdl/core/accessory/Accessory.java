package com.velnenor.hdl.core.accessory;

import android.support.annotation.NonNull;

/**
 * Represent an accessory.
 */
public interface Accessory<T> extends AccessoryConnection<T> {

    /**
     * Initiate connection with accessory.
     */
    void connect();

    /**
     * Tells whether provided address equals to this' address.
     *
     * @param address Full address of accessory.
     */
    boolean sameAddress(@NonNull String address);

    /**
     * @return BT address of underlying accessory.
     */
    AccessoryAddress getAddress();

    /**
     * @return Name of underlying accessory.
     */
    String getName();
}
