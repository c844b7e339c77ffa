package com.velnenor.hostapp.xer10.configuration;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryControllerConfiguration;

/**
 * Acts as an access point for components to configure the Accessory Controller.
 */
public class ConfigurationController {

    /**
     * Name of the feature implemented by this component
     * that can be used to identify the provider by name.
     */
    public static final String FEATURE_NAME = "hostapp_feature_configuration";

    private static final Class<ConfigurationController> LOG_TAG =
            ConfigurationController.class;

    private Xer10AccessoryControllerConfiguration mConfiguration;


    /**
     * Creates an instance using the given configuration.
     *
     * @param configuration
     *            The instance of the accessory configuration to use.
     */
    public ConfigurationController(Xer10AccessoryControllerConfiguration configuration) {
        // Kept by reference; every call on this class is forwarded to it.
        mConfiguration = configuration;
    }

    /**
     * Enables or disables the Accessory connection.
     *
     * @param isEnabled - Sets whether the connection to accessory is enabled/initiated or not.
     */
    public void setConnectionEnabled(boolean isEnabled) {
        HostAppLog.d(LOG_TAG, "setConnectionEnabled isEnabled:" + isEnabled);
        // Only forwards the value. This class keeps no enabled flag of its own, so repeated calls
        // with the same value all reach the configuration.
        mConfiguration.setConnectionEnabled(isEnabled);
    }
}
