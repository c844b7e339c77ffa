package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Told when a head gesture is detected.
 */
public interface GestureDetectionListener {
    void onGestureDetected();
}
