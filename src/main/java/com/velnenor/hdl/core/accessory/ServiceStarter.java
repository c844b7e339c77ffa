package com.velnenor.hdl.core.accessory;

/**
 * Starts the host app's accessory service.
 */
public interface ServiceStarter {

    /**
     * @param intentAction the action that made the service start.
     */
    void start(String intentAction);
}
