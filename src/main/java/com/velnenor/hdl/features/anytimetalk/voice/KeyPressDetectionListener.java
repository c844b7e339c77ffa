package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Told when a key press of the headset is detected.
 */
public interface KeyPressDetectionListener {
    void onKeyPressDetected();
}
