package com.velnenor.hdl.features.sco;

/**
 * Listener interface that notifies BluetoothHeadsetController that SCO state has changed
 */
public interface ScoStateChangeListener {

    /**
     * Called when SCO state is changed
     *
     * @param prev previous state
     * @param next next state
     */
    void onScoStateChanged(BluetoothHeadsetController.ScoState prev,
        BluetoothHeadsetController.ScoState next);
}
