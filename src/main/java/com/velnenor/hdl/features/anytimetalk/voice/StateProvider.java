package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Tells the state of the headset; the host supplies the implementation.
 */
public interface StateProvider {
    boolean isWearing();
}
