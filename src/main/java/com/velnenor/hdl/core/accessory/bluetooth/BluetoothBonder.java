package com.velnenor.hdl.core.accessory.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Bonds accessories and reports the outcome.
 */
public interface BluetoothBonder {

    void addBondListener(BluetoothBondListener listener);

    void removeBondListener(BluetoothBondListener listener);

    /**
     * Starts bonding the device if its name (or, without a name, the device) is accepted.
     *
     * @return true if bonding started or the device is already bonded.
     * @throws IllegalArgumentException if the address is not valid.
     */
    boolean bond(String address, String deviceName) throws IllegalArgumentException;

    /**
     * Same as {@link #bond(String, String)} matching the device itself.
     */
    boolean bond(String address) throws IllegalArgumentException;

    /**
     * @return true if a bond was removed.
     */
    boolean removeBond(String address);

    boolean isBonded(String address);

    /**
     * @return address of the first bonded accepted device, or null.
     */
    String getBonded();

    /**
     * Stops reacting to bond broadcasts.
     */
    void disableReceiver();

    /**
     * Reacts to bond broadcasts again.
     */
    void enableReceiver();

    /**
     * Listener for bond outcomes.
     */
    interface BluetoothBondListener {

        void onBondStarted(BluetoothDevice device);

        void onBondFailed(BluetoothDevice device);

        void onBondCompleted(BluetoothDevice device);
    }
}
