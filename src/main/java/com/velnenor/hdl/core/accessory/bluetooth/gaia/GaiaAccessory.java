/*
 * Presents one accessory to the rest of the app: sends go to its current connection, and that
 * connection's state and message events are passed on to the accessory's own listeners. It starts
 * with a DummyConnection. connect() registers mConnectionListener with the provider and starts it,
 * and the provider later hands over a live connection through onNewConnection. onNewConnection
 * moves this object's two relay listeners from the old connection to the new one. close() shuts
 * the current connection, detaches from the provider and stops it.
 */
package com.velnenor.hdl.core.accessory.bluetooth.gaia;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnection;
import com.velnenor.hdl.core.accessory.AccessoryConnectionListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionProvider;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateNotifier;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageNotifier;
import com.velnenor.hdl.core.accessory.SendStatusListener;
import com.velnenor.hdl.core.accessory.dummy.DummyConnection;
import com.velnenor.hdl.core.utils.HostAppLog;

public class GaiaAccessory<T> implements Accessory<T> {

    private static final Class<GaiaAccessory> LOG_TAG = GaiaAccessory.class;

    private final String mName;

    private final AccessoryConnectionProvider<T> mConnectionProvider;

    private final AccessoryAddress mAddress;

    /**
     * Listeners are held here rather than on a connection, so they stay registered when
     * onNewConnection replaces mConnection.
     */
    private final AccessoryConnectionStateNotifier mConnectionStateNotifier =
            new AccessoryConnectionStateNotifier();

    private final AccessoryMessageNotifier<T> mMessageNotifier =
            new AccessoryMessageNotifier<T>();

    /**
     * A single relay instance so that onNewConnection can unregister the same object from the old
     * connection and register it on the new one.
     */
    private final AccessoryMessageListener<T> mMessageListener = new AccessoryMessageListener<T>() {
        @Override
        public void onMessageReceived(T message) {
            GaiaAccessory.this.onMessageReceived(message);
        }
    };

    /**
     * Starts as a DummyConnection so post, isConnected and close have a target before the provider
     * reports any connection; only onNewConnection replaces it.
     */
    private AccessoryConnection<T> mConnection;

    private final GaiaAccessoryControllerConfiguration mConfiguration;

    public GaiaAccessory(String name, GaiaAccessoryControllerConfiguration configuration,
            AccessoryAddress address, GaiaAccessoryConnectionProvider<T> connectionProvider) {
        mName = name;
        mConfiguration = configuration;
        mAddress = address;
        mConnectionProvider = connectionProvider;
        mConnection = new DummyConnection<T>();
    }

    @Override
    public boolean sameAddress(String address) {
        return mAddress.sameAddress(address);
    }

    @Override
    public AccessoryAddress getAddress() {
        return mAddress;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void connect() {
        // When the configuration disables connections, nothing is registered or started and no
        // failure reaches listeners; the call only logs.
        if (mConfiguration.isConnectionEnabled()) {
            // Registered before connect() so the listener is already in the provider's set when
            // the provider reports a new connection or a failure.
            mConnectionProvider.registerConnectionListener(mConnectionListener);
            mConnectionProvider.connect();
        } else {
            HostAppLog.d(LOG_TAG, "Connection disabled");
        }
    }

    @Override
    public void close() {
        // The connection is closed first, while the provider is still running; stop() then also
        // clears every provider listener. mConnection is not replaced, so isConnected afterwards
        // asks the closed connection.
        mConnection.close();
        mConnectionProvider.unregisterConnectionListener(mConnectionListener);
        mConnectionProvider.stop();
    }

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener listener) {
        mConnectionStateNotifier.add(listener);
    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener listener) {
        mConnectionStateNotifier.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return mConnection.isConnected();
    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> listener) {
        mMessageNotifier.add(listener);
    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> listener) {
        mMessageNotifier.remove(listener);
    }

    @Override
    public void post(T message) {
        mConnection.post(message);
    }

    @Override
    public void post(T message, SendStatusListener sendStatusListener) {
        mConnection.post(message, sendStatusListener);
    }

    private void onNewConnection(AccessoryConnection<T> newConnection) {
        HostAppLog.d(LOG_TAG, "onNewConnection: received from ConnectionProvider.");
        // The relays are detached from the old connection first so that its late events no longer
        // reach this accessory's listeners.
        mConnection.unregisterConnectionStateListener(mConnectionStateListener);
        mConnection.unregisterMessageListener(mMessageListener);
        mConnection = newConnection;
        // The new connection's own receiver callback is added only when the provider creates it
        // while handling CONNECTED, so it may not see that event; its current state is therefore
        // pushed to listeners here.
        mConnectionStateNotifier.notifyConnectionState(mConnection.isConnected());
        mConnection.registerConnectionStateListener(mConnectionStateListener);
        mConnection.registerMessageListener(mMessageListener);
    }

    /**
     * Reached through mConnectionStateListener when the current connection reports a state change,
     * and repeated to the accessory's listeners.
     */
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected: received from Connection.");
        mConnectionStateNotifier.notifyConnectionState(true);
    }

    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryDisconnected: received from Connection.");
        mConnectionStateNotifier.notifyConnectionState(false);
    }

    private void onMessageReceived(T message) {
        HostAppLog.d(LOG_TAG, "onMessageReceived: received from Connection.");
        mMessageNotifier.notifyMessage(message);
    }

    /**
     * The instance that onNewConnection moves from each old connection to the new one.
     */
    private AccessoryConnectionStateListener mConnectionStateListener =
            new AccessoryConnectionStateListener() {
                @Override
                public void onAccessoryConnected() {
                    GaiaAccessory.this.onAccessoryConnected();
                }

                @Override
                public void onAccessoryDisconnected() {
                    GaiaAccessory.this.onAccessoryDisconnected();
                }
            };

    private final AccessoryConnectionListener<T> mConnectionListener =
            new AccessoryConnectionListener<T>() {
                @Override
                public void onNewConnection(AccessoryConnection<T> newConnection) {
                    GaiaAccessory.this.onNewConnection(newConnection);
                }

                @Override
                public void onFailure() {
                    HostAppLog.d(LOG_TAG, "onFailure: received from ConnectionProvider.");
                }
            };
}
