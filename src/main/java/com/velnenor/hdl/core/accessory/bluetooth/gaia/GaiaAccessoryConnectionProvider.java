/*
 * Turns connect requests for one accessory address into a connection on the shared
 * GaiaLinkWrapper, then reports the outcome to registered listeners. GaiaCallback feeds link
 * events into handleMessage. On CONNECTED a connection is built through the factory and handed to
 * every listener; on DISCONNECTED the connecting flag is cleared; on ERROR a failure is reported.
 * mIsConnecting stops overlapping connect calls. stop() detaches the callback, drops all listeners
 * and resets the flag.
 */
package com.velnenor.hdl.core.accessory.bluetooth.gaia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.calterex.gaia.library.GaiaLink;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnection;
import com.velnenor.hdl.core.accessory.AccessoryConnectionListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionProvider;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

public class GaiaAccessoryConnectionProvider<T> implements AccessoryConnectionProvider<T> {

    private static final Class<GaiaAccessoryConnectionProvider> LOG_TAG =
            GaiaAccessoryConnectionProvider.class;

    private final AccessoryAddress mAccessoryAddress;

    private final BluetoothAdapter mAdapter;

    /**
     * Duplicate registrations are ignored, and the notify loops iterate over a snapshot, so a
     * listener may unregister during its callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<AccessoryConnectionListener<T>> mConnectionListeners =
            new CopyOnWriteArraySet<AccessoryConnectionListener<T>>();

    private final GaiaAccessoryConnectionFactory<T> mConnectionFactory;

    private final GaiaLinkWrapper mGaiaLink;

    private Handler.Callback mGaiaCallback;

    /**
     * Set once a link connect is issued or the link is found already up. It stays true after a
     * successful connection, so further connect calls return early until DISCONNECTED, an ERROR
     * with the link down, or stop() clears it.
     */
    private boolean mIsConnecting;

    public GaiaAccessoryConnectionProvider(AccessoryAddress accessoryAddress,
                                           BluetoothAdapter adapter,
                                           GaiaAccessoryConnectionFactory<T> connectionFactory,
                                           GaiaLinkWrapper gaiaLink) {
        mAccessoryAddress = accessoryAddress;
        mAdapter = adapter;
        mConnectionFactory = connectionFactory;
        mGaiaLink = gaiaLink;
        mGaiaCallback = new GaiaCallback(this);
    }

    @Override
    public void registerConnectionListener(AccessoryConnectionListener<T> listener) {
        mConnectionListeners.add(listener);
    }

    @Override
    public void unregisterConnectionListener(AccessoryConnectionListener<T> listener) {
        mConnectionListeners.remove(listener);
    }

    @Override
    public synchronized void connect() {
        HostAppLog.d(LOG_TAG, "start connect.");
        if (isConnecting()) {
            HostAppLog.d(LOG_TAG, "Skipped connect attempt, already trying.");
            return;
        }
        // The link is shared and already up. Setting the flag makes later calls return early, and
        // the callback is added so DISCONNECTED can clear it; no connection is reported on this path.
        if (mGaiaLink.isConnected()) {
            HostAppLog.d(LOG_TAG, "Skipped connect attempt, already connected.");
            mGaiaLink.addReceiverCallback(mGaiaCallback);
            setConnectingFlag(true);
            return;
        }
        try {
            // Added before tryConnect so that the CONNECTED or ERROR produced by this attempt
            // reaches handleMessage.
            mGaiaLink.addReceiverCallback(mGaiaCallback);
            tryConnect(null, mAccessoryAddress.toString());
        } catch (IOException e) {
            // The connecting flag is set only after the link connect call, so here it is still
            // false and a later connect can retry; listeners hear of the failure at once, on the
            // calling thread.
            HostAppLog.d(LOG_TAG, "IOException: connect failed, %s.", e.getMessage());
            notifyConnectionListenersOfFailure();
        }
    }

    @Override
    public synchronized void stop() {
        mGaiaLink.removeReceiverCallback(mGaiaCallback);
        mConnectionListeners.clear();
        setConnectingFlag(false);
    }

    private void tryConnect(ExecutorService executorService, String address) throws IOException {
        HostAppLog.d(LOG_TAG, "New connection attempt to %s", address);

        final BluetoothDevice device = mAdapter.getRemoteDevice(address);
        // Only bonded devices are tried; an unbonded device becomes an IOException that connect
        // reports to listeners as a failure.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new IOException("Device not bonded, cannot connect.");
        }
        // Stops device discovery on the default adapter before connecting, since an active
        // discovery slows down a Bluetooth connection.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        mGaiaLink.connect(device, mGaiaLink.getTransport());
        // Reached only after the link connect call returns, so the flag marks an attempt that was
        // actually issued.
        setConnectingFlag(true);
    }

    private boolean handleMessage(Message msg) {
        GaiaLink.Message type = GaiaLink.Message.valueOf(msg.what);
        if (type == null) {
            return false;
        }
        switch (type) {
            case CONNECTED:
                HostAppLog.d(LOG_TAG, "Connected, Received from GaiaLink");
                if (mGaiaLink.isConnected()) {
                    HostAppLog.d(LOG_TAG, "GaiaLink: Connected");
                } else {
                    HostAppLog.d(LOG_TAG, "GaiaLink: Not Connected");
                }
                // Every CONNECTED event builds a fresh connection and gives the same instance to
                // each listener; the link state is only logged.
                AccessoryConnection<T> connection = mConnectionFactory.create();
                notifyConnectionListeners(connection);
                return true;

            case DISCONNECTED:
                HostAppLog.d(LOG_TAG, "Disconnected, Received from GaiaLink.");
                setConnectingFlag(false);
                return true;

            case ERROR:
                HostAppLog.d(LOG_TAG, "Error, Received from GaiaLink.");
                // If the link is still up after an ERROR, the flag stays set and connect keeps
                // returning early, yet listeners still get onFailure.
                if (!mGaiaLink.isConnected()) {
                    setConnectingFlag(false);
                }
                notifyConnectionListenersOfFailure();
                return true;

            default:
                return false;
        }
    }

    private void notifyConnectionListeners(AccessoryConnection<T> connection) {
        for (AccessoryConnectionListener<T> listener : mConnectionListeners) {
            listener.onNewConnection(connection);
        }
    }

    private void notifyConnectionListenersOfFailure() {
        for (AccessoryConnectionListener<T> listener : mConnectionListeners) {
            listener.onFailure();
        }
    }

    private void setConnectingFlag(boolean connecting) {
        mIsConnecting = connecting;
    }

    private boolean isConnecting() {
        return mIsConnecting;
    }

    private static class GaiaCallback implements Handler.Callback {

        private final GaiaAccessoryConnectionProvider<?> mGaiaAccessoryConnectionProvider;

        public GaiaCallback(GaiaAccessoryConnectionProvider<?> gaiaAccessoryConnectionProvider) {
            mGaiaAccessoryConnectionProvider = gaiaAccessoryConnectionProvider;
        }

        @Override
        public boolean handleMessage(Message msg) {
            return mGaiaAccessoryConnectionProvider.handleMessage(msg);
        }
    }
}
