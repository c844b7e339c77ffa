package com.velnenor.hdl.core.feature;

/**
 * Connects a feature to the accessory while enabled.
 */
public interface AccessoryFeatureBridge {

    /**
     * Starts listening to the accessory and the feature.
     */
    void enable();

    /**
     * Stops listening to the accessory and the feature.
     */
    void disable();
}
