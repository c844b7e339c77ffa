package com.velnenor.hdl.core;

import java.util.HashMap;

/**
 * Implementation of {@link HostappServiceProvider} that lazily creates services.
 */
public class LazyHostappServiceRepository implements HostappServiceProvider {
    private HashMap<String, Object> mServices = new HashMap<String, Object>();
    private HashMap<String, HostappServiceFactory> mFactories =
            new HashMap<String, HostappServiceFactory>();

    /**
     * Register a factory that create a service object.
     * @param name Feature name.
     * @param factory a factory that create a service object.
     */
    public void registerFactory(String name, HostappServiceFactory factory) {
        // A later registration replaces the factory, but a service already created under that name
        // stays cached and is still returned.
        mFactories.put(name, factory);
    }

    @Override
    public Object getSystemService(String name) {
        Object service = mServices.get(name);

        // A factory that returns null is called again on every lookup, because null is never
        // cached. Unknown names return null.
        if (service == null) {
            HostappServiceFactory factory = mFactories.get(name);
            if (factory == null) {
                return null;
            }

            service = factory.create();
            mServices.put(name, service);
        }

        return service;
    }
}
