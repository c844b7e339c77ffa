/*
 * Writes outgoing accessory messages of type T onto a GaiaLinkWrapper.
 */
package com.velnenor.hdl.core.accessory.bluetooth.gaia;

public interface GaiaAccessoryMessageSender<T> {

    void write(T message, GaiaLinkWrapper gaiaLink);
}
