package com.velnenor.hdl.core;

/**
 * Looks up host app services by feature name.
 */
public interface HostappServiceProvider {

    /**
     * @param name Feature name.
     * @return the service registered under the name, or null if there is none.
     */
    Object getSystemService(String name);
}
