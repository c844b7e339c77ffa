/*
 * Implements the whole AccessoryConnection surface with empty bodies. Only isConnected returns a
 * value, and that value is always false. A listener registered here keeps no reference, so it is
 * never called back.
 */
package com.velnenor.hdl.core.accessory.dummy;

import com.velnenor.hdl.core.accessory.AccessoryConnection;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.SendStatusListener;

/**
 * No-op connection used until a real one exists. It is never connected, and listeners and
 * posted data are dropped.
 */
public class DummyConnection<T> implements AccessoryConnection<T> {

    @Override
    public void close() {
    }

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener listener) {
    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener listener) {
    }

    @Override
    public boolean isConnected() {
        // Constant false, so code that checks the link before posting always sees none. No state
        // listener ever reports a change.
        return false;
    }

    @Override
    public void post(T message) {
    }

    /**
     * The send status listener is ignored along with the message, so nothing is ever reported
     * through it.
     */
    @Override
    public void post(T message, SendStatusListener sendStatusListener) {
    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> listener) {
    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> listener) {
    }
}
