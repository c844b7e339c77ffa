package com.velnenor.hostapp.xer10.connection;

/**
 * Provider for handling the connection mode such as primary module on/off.
 */
public interface ConnectionProvider {

    /**
     * Check if the primary connection module is enabled.
     *
     * @return True if the primary connection is enabled.
     */
    public boolean isPrimaryConnectionEnabled();

    /**
     * Set if the primary connection module should be enabled or not.
     *
     * @param enabled
     *            Whether the primary connection module is enabled or not.
     */
    public void setPrimaryConnectionEnabled(boolean enabled);

    /**
     * Register a ConnectionModeChangeListener to detect changes in the connection mode.
     *
     * @param listener
     *            The listener to be registered for changes in connection mode.
     */
    void registerConnectionModeChangeListener(
            ConnectionController.ConnectionModeChangeListener listener);

    /**
     * Unregisters a previously registered connection mode change listener.
     *
     * @param listener
     *            The listener to unregister.
     */
    void unregisterConnectionModeChangeListener(
            ConnectionController.ConnectionModeChangeListener listener);
}
