/*
 * Stands in for an Accessory with no device behind it. It reports no address and no name and is
 * never connected, and it ignores every listener, connect, close and post call.
 */
package com.velnenor.hdl.core.accessory.dummy;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.SendStatusListener;

public class DummyAccessory<T> implements Accessory<T> {
    private static final String ACCESSORY_NAME = "";

    @Override
    public AccessoryAddress getAddress() {
        return null;
    }

    @Override
    public boolean sameAddress(String address) {
        // Calling equals on the constant keeps a null address from throwing; null gives false.
        return ACCESSORY_NAME.equals(address);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> listener) {

    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> listener) {

    }

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener listener) {

    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener listener) {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void connect() {

    }

    @Override
    public void close() {

    }

    @Override
    public void post(T data) {

    }

    /**
     * The status listener is never called, so callers waiting on it get no result.
     */
    @Override
    public void post(T data, SendStatusListener sendStatusListener) {

    }

}
