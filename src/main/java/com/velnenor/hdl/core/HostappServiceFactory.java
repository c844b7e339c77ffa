package com.velnenor.hdl.core;

/**
 * Builds one service object for a feature name.
 */
public interface HostappServiceFactory {

    /**
     * @return the new service object.
     */
    Object create();
}
