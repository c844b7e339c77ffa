package com.velnenor.hostapp.xer10.connection;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Controls Bluetooth connection with remote device.
 */
public class ConnectionController {

    /**
     * Name of the feature implemented by this component
     * that can be used to identify the provider by name.
     */
    public static final String FEATURE_NAME = "hostapp_feature_connection";

    private static final Class<ConnectionController> LOG_TAG = ConnectionController.class;

    private ConnectionProvider mConnectionProvider;

    private BluetoothEnableProvider mBluetoothProvider;

    private ConnectionResolver mConnectionResolver;

    /**
     * Changed only through setIncompleteConnectionFixed. This class never reads it for its own
     * decisions.
     */
    private boolean mIsIncompleteConnectionFixed;

    /**
     * Set to true by notifyRequestBluetoothEnable just before Bluetooth is requested. It is
     * cleared only through the setter.
     */
    private boolean mIsReconnectingMessageEnabled;

    /**
     * Copy-on-write sets let a listener unregister itself during a callback without breaking the
     * iteration. They also ignore duplicate registrations.
     */
    private final Set<ConnectionStateChangeListener> mConnectionStateChangeListeners;

    private final Set<ResolveStateListener> mResolveStateListeners;

    /**
     * Starts as DISCONNECTED, so a first setConnectionState(DISCONNECTED) sends no notification
     * and clears nothing.
     */
    private ConnectionState mCurrentConnectionState = ConnectionState.DISCONNECTED;

    /**
     * A plain HashMap holding one entry for every ResolveType. The constructor fills it, so get
     * never returns null for a known type.
     */
    private HashMap<ResolveType, ResolveState> mResolveStateMap;

    /**
     * Listener for connection state change.
     */
    public interface ConnectionStateChangeListener {

        /**
         * Called on the connection state change.
         *
         * @param oldState
         *            The old connection state.
         * @param newState
         *            The new connection state.
         */
        void onConnectionStateChange(ConnectionState oldState, ConnectionState newState);
    }

    /**
     * Connection state which device has.
     */
    public enum ConnectionState {
        DISCONNECTED,
        INCOMPLETE_CONNECTION,
        CONNECTED
    }

    /**
     * Listener for connection mode change.
     */
    public interface ConnectionModeChangeListener {

        /**
         * Called on the connection mode change.
         *
         * @param isPrimaryEnabled
         *            Whether the primary connection is enabled or not.
         */
        void onConnectionModeChange(boolean isPrimaryEnabled);
    }

    /**
     * Listener for resolve state change.
     */
    public interface ResolveStateListener {

        /**
         * Called when the state of the specified resolve type changes to resolving.
         *
         * @param resolveType
         *            Resolve type which is changed.
         */
        void onResolving(ResolveType resolveType);

        /**
         * Called when the state of the specified resolve type changes to resolved.
         *
         * @param resolveType
         *            Resolve type which is changed.
         */
        void onResolved(ResolveType resolveType);

        /**
         * Called when the state of the specified resolve type changes to not resolved.
         *
         * @param resolveType
         *            Resolve type which is changed.
         */
        void onNotResolved(ResolveType resolveType);
    }

    /**
     * Class type of resolving triggered by Connection Controller.
     */
    public enum ResolveType {
        ASSISTANT_DISABLED,
        INCOMPLETE_CONNECTION,
        DISCONNECTED,
        TUTORIAL_CONNECTION,
        NFC_TOUCH_CONNECT,
        NFC_TOUCH_DISCONNECT
    }

    /**
     * One of resolve states of resolving triggered by Connection Controller.
     */
    public enum ResolveState {
        /**
         * NONE covers both never requested and successfully resolved. A successful result resets
         * the entry to NONE rather than to a separate state.
         */
        NONE,
        RESOLVING,
        RESOLVE_FAILED
    }

    /**
     * Creates an instance using the given connection provider.
     *
     * @param connectionProvider
     *            The provider used by the Accessory Connection Controller.
     */
    public ConnectionController(ConnectionProvider connectionProvider) {
        mConnectionProvider = connectionProvider;
        mConnectionStateChangeListeners = new CopyOnWriteArraySet<>();
        mResolveStateListeners = new CopyOnWriteArraySet<>();
        mResolveStateMap = new HashMap<>();
        // Every ResolveType must be put here. A missing key would make isResolving and
        // isResolveFailed compare against null and always return false.
        mResolveStateMap.put(ResolveType.ASSISTANT_DISABLED, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.INCOMPLETE_CONNECTION, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.DISCONNECTED, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.TUTORIAL_CONNECTION, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.NFC_TOUCH_CONNECT, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.NFC_TOUCH_DISCONNECT, ResolveState.NONE);
    }

    /**
     * Register a ConnectionChangedListener to detect changes in the connection state.
     *
     * @param listener
     *            The listener to be registered for changes in connection state.
     */
    public void registerConnectionChangedListener(ConnectionStateChangeListener listener) {
        // Adding the same listener twice has no effect, because the set keeps only one copy.
        mConnectionStateChangeListeners.add(listener);
    }

    /**
     * Unregisters a previously registered connection changed listener.
     *
     * @param listener
     *            The listener to unregister.
     */
    public void unregisterConnectionChangedListener(ConnectionStateChangeListener listener) {
        mConnectionStateChangeListeners.remove(listener);
    }

    /**
     * Register a ConnectionModeChangeListener to detect changes in the connection mode.
     *
     * @param listener
     *            The listener to be registered for changes in connection mode.
     */
    public void registerConnectionModeChangeListener(ConnectionModeChangeListener listener) {
        // Mode listeners are held by the provider, not here, so they fire on the provider's own
        // mode changes.
        mConnectionProvider.registerConnectionModeChangeListener(listener);
    }

    /**
     * Unregisters a previously registered connection mode change listener.
     *
     * @param listener
     *            The listener to unregister.
     */
    public void unregisterConnectionModeChangeListener(ConnectionModeChangeListener listener) {
        mConnectionProvider.unregisterConnectionModeChangeListener(listener);
    }

    /**
     * Registers a resolve state listener.
     *
     * @param listener
     *            The listener to register.
     */
    public void registerResolveStateListener(ResolveStateListener listener) {
        mResolveStateListeners.add(listener);
    }

    /**
     * Unregisters a previously registered resolve state listener.
     *
     * @param listener
     *            The listener to unregister.
     */
    public void unregisterResolveStateListener(ResolveStateListener listener) {
        mResolveStateListeners.remove(listener);
    }

    /**
     * Set a connection resolver.
     *
     * @param resolver
     *            The {@link ConnectionResolver}
     */
    public void setConnectionResolver(ConnectionResolver resolver) {
        // Only one resolver is held, and setting another replaces it. Without one, every resolve
        // request fails at once.
        mConnectionResolver = resolver;
    }

    /**
     * Removes the currently set connection resolver.
     */
    public void removeConnectionResolver() {
        mConnectionResolver = null;
    }

    /**
     * Set a Bluetooth provider.
     *
     * @param provider
     *            The {@link BluetoothEnableProvider}
     */
    public void setBluetoothProvider(BluetoothEnableProvider provider) {
        // Only one provider is held. Without one, notifyRequestBluetoothEnable only logs.
        mBluetoothProvider = provider;
    }

    /**
     * Removes the currently set Bluetooth provider.
     */
    public void removeBluetoothProvider() {
        mBluetoothProvider = null;
    }

    /**
     * Check if a primary connection is enabled.
     *
     * @return If the primary connection is enabled or not.
     */
    public boolean isPrimaryConnectionEnabled() {
        // Read from the provider on every call; nothing is cached here.
        return mConnectionProvider.isPrimaryConnectionEnabled();
    }

    /**
     * Set if the primary connection should be enabled or not.
     *
     * @param enabled
     *            Whether the primary connection is enabled or not.
     */
    public void setPrimaryConnectionEnabled(boolean enabled) {
        mConnectionProvider.setPrimaryConnectionEnabled(enabled);
    }

    /**
     * Set the connection state. Related resolve fails are cleared when the state is CONNECTED,
     * and the NFC touch disconnect fail is cleared when the state is DISCONNECTED.
     *
     * @param newState
     *            The new connection state.
     */
    public void setConnectionState(ConnectionState newState) {
        // Repeating the current state does nothing: no failures are cleared and no listener is
        // called.
        if (mCurrentConnectionState != newState) {
            // Reaching CONNECTED clears every failure except NFC_TOUCH_DISCONNECT, which is
            // cleared only on DISCONNECTED. A move to INCOMPLETE_CONNECTION clears nothing.
            if (newState == ConnectionState.CONNECTED) {
                clearResolveFailed(ResolveType.ASSISTANT_DISABLED);
                clearResolveFailed(ResolveType.INCOMPLETE_CONNECTION);
                clearResolveFailed(ResolveType.DISCONNECTED);
                clearResolveFailed(ResolveType.TUTORIAL_CONNECTION);
                clearResolveFailed(ResolveType.NFC_TOUCH_CONNECT);
            } else if (newState == ConnectionState.DISCONNECTED) {
                clearResolveFailed(ResolveType.NFC_TOUCH_DISCONNECT);
            }
            // Failures are cleared before the new state is stored and listeners run, so listeners
            // already see the cleared flags.
            ConnectionState oldState = mCurrentConnectionState;
            mCurrentConnectionState = newState;
            notifyConnectionStateChange(oldState, mCurrentConnectionState);
        }
    }

    /**
     * Retrieve the current connection state.
     *
     * @return The current connection state.
     */
    public ConnectionState getConnectionState() {
        return mCurrentConnectionState;
    }

    /**
     * Set the specified resolve result.
     *
     * @param resolveType
     *            The {@link ResolveType}.
     * @param resolveResult
     *            The result of resolving.
     */
    public void setResolveResult(ResolveType resolveType, boolean resolveResult) {
        // On success the entry becomes NONE, so afterwards both isResolving and isResolveFailed
        // return false.
        if (resolveResult) {
            mResolveStateMap.put(resolveType, ResolveState.NONE);
            notifyResolved(resolveType);
        } else {
            mResolveStateMap.put(resolveType, ResolveState.RESOLVE_FAILED);
            notifyResolveFailed(resolveType);
        }
    }

    /**
     * Check the state of specified resolve type.
     *
     * @param resolveType
     *            The {@link ResolveType}
     * @return true if resolving, otherwise false.
     */
    public boolean isResolving(ResolveType resolveType) {
        return mResolveStateMap.get(resolveType) == ResolveState.RESOLVING;
    }

    /**
     * Check if any resolve type is resolving.
     *
     * @return true if any of resolve types are resolving, otherwise false.
     */
    public boolean isAnyResolving() {
        // Scans every type. If all entries are NONE or RESOLVE_FAILED, the result is false.
        for (ResolveState state : mResolveStateMap.values()) {
            if (state == ResolveState.RESOLVING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if specified resolve type is failed.
     *
     * @param resolveType
     *            The {@link ResolveType}
     * @return true if the resolve is failed, otherwise false.
     */
    public boolean isResolveFailed(ResolveType resolveType) {
        return mResolveStateMap.get(resolveType) == ResolveState.RESOLVE_FAILED;
    }

    /**
     * Set reconnecting message enabled or disabled.
     *
     * @param isEnabled
     *            If the reconnecting message should be enabled or not.
     */
    public void setReconnectingMessageEnabled(boolean isEnabled) {
        mIsReconnectingMessageEnabled = isEnabled;
    }

    /**
     * Check if the reconnecting message is enabled.
     *
     * @return True if the reconnecting message is enabled.
     */
    public boolean isReconnectingMessageEnabled() {
        return mIsReconnectingMessageEnabled;
    }

    /**
     * Set if incomplete connection is fixed.
     *
     * @param isFixed
     *            If the connection is fixed or not.
     */
    public void setIncompleteConnectionFixed(boolean isFixed) {
        mIsIncompleteConnectionFixed = isFixed;
    }

    /**
     * Check if incomplete connection is fixed.
     *
     * @return True if incomplete connection is fixed.
     */
    public boolean isIncompleteConnectionFixed() {
        return mIsIncompleteConnectionFixed;
    }

    /**
     * Clear the resolve fail flag of specified resolve type.
     *
     * @param resolveType
     *            The {@link ResolveType}.
     */
    public void clearResolveFailed(ResolveType resolveType) {
        // Sets NONE without notifying any ResolveStateListener. A type that is still RESOLVING
        // also drops back to NONE.
        mResolveStateMap.put(resolveType, ResolveState.NONE);
    }

    /**
     * Notify all registered listeners that the connection state have changed.
     *
     * @param oldState
     *            The old connection state.
     * @param newState
     *            The new connection state.
     */
    private void notifyConnectionStateChange(ConnectionState oldState, ConnectionState newState) {
        // Listeners run on the caller's thread, in the order they were registered.
        for (ConnectionStateChangeListener listener : mConnectionStateChangeListeners) {
            listener.onConnectionStateChange(oldState, newState);
        }
    }

    /**
     * Request to resolve the specified type with the specified parameters.
     *
     * @param resolveType
     *            The {@link ResolveType}.
     * @param parameter1
     *            The first parameter.
     * @param parameter2
     *            The second parameter.
     */
    public void notifyRequestResolve(ResolveType resolveType, String parameter1,
                                     String parameter2) {
        // The state becomes RESOLVING and onResolving is sent before the resolver runs. A resolver
        // that reports its result synchronously then moves the entry on in the right order.
        mResolveStateMap.put(resolveType, ResolveState.RESOLVING);
        notifyResolving(resolveType);
        if (mConnectionResolver != null) {
            mConnectionResolver.resolveConnection(resolveType, parameter1, parameter2);
        } else {
            // With no resolver set, the request fails at once: listeners get onResolving, followed
            // straight by onNotResolved.
            HostAppLog.d(LOG_TAG, "Connection resolver is not set");
            setResolveResult(resolveType, false);
        }
    }

    /**
     * Request to resolve the specified type.
     *
     * @param resolveType
     *            The {@link ResolveType}.
     */
    public void notifyRequestResolve(ResolveType resolveType) {
        // Both parameters are null in this form, so a resolver must accept null values.
        notifyRequestResolve(resolveType, null, null);
    }

    /**
     * Notify all registered listeners that the specified resolve type changes state to resolving.
     *
     * @param resolveType
     *            Resolve type which is resolving.
     */
    private void notifyResolving(ResolveType resolveType) {
        for (ResolveStateListener listener : mResolveStateListeners) {
            listener.onResolving(resolveType);
        }
    }

    /**
     * Notify all registered listeners that the specified resolve type changes state to resolved.
     *
     * @param resolveType
     *            Resolve type which is resolved.
     */
    private void notifyResolved(ResolveType resolveType) {
        for (ResolveStateListener listener : mResolveStateListeners) {
            listener.onResolved(resolveType);
        }
    }

    /**
     * Notify all registered listeners that the specified resolve type changes state to not resolved.
     *
     * @param resolveType
     *            Resolve type which is failed to resolve.
     */
    private void notifyResolveFailed(ResolveType resolveType) {
        for (ResolveStateListener listener : mResolveStateListeners) {
            listener.onNotResolved(resolveType);
        }
    }

    /**
     * Request the Bluetooth to be enabled.
     */
    public void notifyRequestBluetoothEnable() {
        if (mBluetoothProvider != null) {
            // Set before the request, so the flag is already true if the provider reacts
            // synchronously. Without a provider the flag stays as it was.
            setReconnectingMessageEnabled(true);
            mBluetoothProvider.requestBluetoothEnable();
        } else {
            HostAppLog.d(LOG_TAG, "Bluetooth provider is not set");
        }
    }
}
