/*
 * Receives the action code of each voice-key short press intercepted during accessory remote
 * control mode.
 */
package com.velnenor.hostapp.xer10.api;

public interface InterruptKeyEventListener {
    void onKeyEvent(int keyCode);
}
