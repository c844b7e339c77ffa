/*
 * Holds one scanned Bluetooth device with a changeable RSSI reading. equals and hashCode use only
 * the address, while the natural ordering sorts by signal strength.
 */
package com.velnenor.hostapp.xer10.device;

import android.text.TextUtils;

/**
 * Stores a Bluetooth device name, address and RSSI value.
 */
public class Xer10Device implements Comparable<Xer10Device> {
    private final String mDeviceName;
    private final String mDeviceAddress;
    private int mRssiValue;

    public Xer10Device(String name, String address, int rssiValue) {
        mDeviceName = name;
        mDeviceAddress = address;
        mRssiValue = rssiValue;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public int getRssiValue() {
        return mRssiValue;
    }

    public void setRssiValue(int rssiValue) {
        mRssiValue = rssiValue;
    }

    /**
     * Sorts the stronger signal first. With this device at -70 and the other at -50 the result is
     * 20, which places the other device first. This ordering ignores the address, unlike equals.
     */
    @Override
    public int compareTo(Xer10Device scanResult) {
        if (scanResult == null) {
            throw new NullPointerException();
        }
        return scanResult.getRssiValue() - this.getRssiValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Xer10Device)) {
            return false;
        }
        return TextUtils.equals(((Xer10Device) obj).getDeviceAddress(), this.getDeviceAddress());
    }

    /**
     * Throws NullPointerException for a device built with a null address.
     */
    @Override
    public int hashCode() {
        return this.getDeviceAddress().hashCode();
    }
}
