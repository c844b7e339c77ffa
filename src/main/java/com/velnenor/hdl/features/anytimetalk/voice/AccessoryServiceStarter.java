package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Starts the host's accessory service; the host supplies the implementation.
 */
public interface AccessoryServiceStarter {
    void startAccessoryService();
}
