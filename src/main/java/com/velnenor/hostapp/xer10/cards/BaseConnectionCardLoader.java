/*
 * Forms the base for first-page card loaders that follow the host connection controller.
 * onStartLoading looks up the controller and registers two listeners: one for connection state and
 * one for connection mode. Each listener forwards to an abstract hook. It then delivers the
 * current state straight away. onReset removes both listeners. The protected helpers forward
 * queries to the same controller, so they assume onStartLoading has already run. The default load
 * produces no card, so subclasses override it to show one.
 */
package com.velnenor.hostapp.xer10.cards;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public abstract class BaseConnectionCardLoader extends FirstPageItemLoader {

    private ConnectionController mConnectionController;
    /**
     * Forwards each state change to the subclass with both the old and the new state.
     */
    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener
            = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(ConnectionController.ConnectionState oldConnectionState,
                                            ConnectionController.ConnectionState newConnectionState) {
            onConnectionStateChanged(oldConnectionState, newConnectionState);
        }
    };

    private final ConnectionController.ConnectionModeChangeListener mConnectionModeChangeListener
            = new ConnectionController.ConnectionModeChangeListener() {
        // The isUltra flag is dropped here. Subclasses must query the controller again if they
        // need the mode.
        @Override
        public void onConnectionModeChange(boolean isUltra) {
            onConnectionModeChanged();
        }
    };

    protected BaseConnectionCardLoader(int viewType) {
        super(viewType);
    }

    @Override
    protected void onStartLoading() {
        mConnectionController = (ConnectionController) Feature.get("hostapp_feature_connection", getContext());
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        mConnectionController.registerConnectionModeChangeListener(mConnectionModeChangeListener);
        // Delivers the current state right after registration, with null as the old state.
        // Subclasses must therefore accept a null old state, which marks this first snapshot.
        onConnectionStateChanged(null, mConnectionController.getConnectionState());
    }

    @Override
    protected void onReset() {
        // Relies on onStartLoading having set mConnectionController first.
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
        mConnectionController.unregisterConnectionModeChangeListener(mConnectionModeChangeListener);
    }

    protected abstract void onConnectionStateChanged(ConnectionController.ConnectionState oldConnectionState,
                                                     ConnectionController.ConnectionState newConnectionState);

    protected abstract void onConnectionModeChanged();

    /**
     * This and the helpers below read the live controller on each call and never cache a value.
     */
    protected ConnectionController.ConnectionState getConnectionState() {
        return mConnectionController.getConnectionState();
    }

    protected boolean isPrimaryConnectionEnabled() {
        return mConnectionController.isPrimaryConnectionEnabled();
    }

    protected boolean isResolving(ConnectionController.ResolveType resolveType) {
        return mConnectionController.isResolving(resolveType);
    }

    protected boolean isAnyResolving() {
        return mConnectionController.isAnyResolving();
    }

    /**
     * Passes registration straight through. The caller is responsible for the matching
     * unregisterResolveStateListener.
     */
    protected void registerResolveStateListener(final ConnectionController.ResolveStateListener resolveStateListener) {
        mConnectionController.registerResolveStateListener(resolveStateListener);
    }

    protected void unregisterResolveStateListener(final ConnectionController.ResolveStateListener resolveStateListener) {
        mConnectionController.unregisterResolveStateListener(resolveStateListener);
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // Returns no card by default.
        return null;
    }
}
