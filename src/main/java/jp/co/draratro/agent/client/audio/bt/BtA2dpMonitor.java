/*
 * Tracks A2DP connection state from two sources: the profile proxy's service callbacks and
 * connection-state broadcasts. The constructor requests the proxy and registers the receiver on a
 * dedicated handler thread. Both paths build a new BtA2dpStates, store it in the volatile
 * current-state field and pass it to the listeners. Service callbacks post their update to the
 * same handler the receiver runs on, so updates and notifications happen in order on that one
 * thread. close() unregisters the receiver, stops the thread and releases the proxy.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.base.Preconditions;

import java.io.Closeable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A2DP profile connection states monitor and listener class.
 */
public final class BtA2dpMonitor implements Closeable {
    private static final Logger LOGGER = LoggerFactory.getLogger(BtA2dpMonitor.class.getSimpleName());

    /**
     * Shared empty snapshot with no proxy, device or address; used at start and again after the
     * A2DP service disconnects.
     */
    private static final BtA2dpStates INITIAL_A2DP_STATES = new BtA2dpStates(
            null, null, null, BtConnectionState.DISCONNECTED);

    /** Bluetooth adapter */
    private final BtAdapter mAdapter;

    /** Context */
    private final Context mContext;

    /** Service listener */
    private final BluetoothProfile.ServiceListener mServiceListener = new ServiceListenerImpl();

    /** HandlerThread for mStatesReceiver */
    private final HandlerThread mHandlerThreadForStatesReceiver = new HandlerThread(this.getClass().getSimpleName());

    /** Handler for mStatesReceiver */
    private final Handler mHandlerForStatesReceiver;

    /** A2DP profile connected device BroadcastReceiver */
    private final BroadcastReceiver mStatesReceiver = new StatesReceiverImpl();

    /** List of States Listeners */
    private final BtListenerList<BtA2dpMonitorStatesListener> mStatesListeners = new BtListenerList<BtA2dpMonitorStatesListener>();

    /** Current states */
    private volatile BtA2dpStates mA2dpStates = INITIAL_A2DP_STATES;

    /** A2DP proxy from the last onServiceConnected, kept until close. */
    private volatile BluetoothA2dp mA2dpProxy;

    /**
     * Constructor.
     *
     * @param context {@link Context}
     */
    public BtA2dpMonitor(final Context context) {
        LOGGER.debug("ctor() enter");

        // get members
        mContext = context;
        // Null when the device has no Bluetooth adapter; then no proxy is requested and close
        // skips releasing it.
        mAdapter = BtAdapter.getDefaultAdapter();

        // request A2DP profile proxy
        if (mAdapter == null || !mAdapter.getProfileProxy(context, mServiceListener, BluetoothProfile.A2DP)) {
            // Failure is only logged; the states stay at the initial snapshot unless a broadcast
            // arrives.
            LOGGER.debug("ctor() getProfileProxy failed");
        } else {
            LOGGER.debug("ctor() getProfileProxy succeeded");
        }

        // register receiver
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

        // The thread must be started before its looper is taken, and the handler must exist before
        // registerReceiver, which dispatches onReceive through it.
        mHandlerThreadForStatesReceiver.start();
        mHandlerForStatesReceiver = new Handler(mHandlerThreadForStatesReceiver.getLooper());

        // Only broadcasts from senders holding the BLUETOOTH permission are delivered, and
        // onReceive runs on the handler thread rather than the main thread.
        mContext.registerReceiver(mStatesReceiver, filter, "android.permission.BLUETOOTH", mHandlerForStatesReceiver);
        LOGGER.debug("ctor() leave");
    }

    /**
     * Gets monitoring state.
     *
     * @return {@link BtA2dpStates}
     */
    public BtA2dpStates getStates() {
        // The field is volatile, so a caller on any thread sees the latest snapshot assigned on
        // the handler thread.
        return mA2dpStates;
    }

    /**
     * Adds the specified state listener.<br>
     *
     * @param listener  {@link BtA2dpMonitorStatesListener}
     *
     * @exception IllegalArgumentException If {@code listener} argument is {@code null}
     */
    public void addStatesListener(final BtA2dpMonitorStatesListener listener) {
        LOGGER.debug("addStatesListener() enter");
        Preconditions.checkArgument(listener != null);

        mStatesListeners.add(listener);
        LOGGER.debug("addStatesListener() leave");
    }

    /**
     * Removes the state listener.<br>
     *
     * @param listener  {@link BtA2dpMonitorStatesListener}
     *
     * @exception IllegalArgumentException If {@code listener} argument is {@code null}
     */
    public void removeStatesListener(final BtA2dpMonitorStatesListener listener) {
        LOGGER.debug("removeStatesListener() enter");
        Preconditions.checkArgument(listener != null);

        mStatesListeners.remove(listener);
        LOGGER.debug("removeStatesListener() leave");
    }

    /**
     * Clears all listeners and unregister BroadcastReceiver
     */
    @Override
    public void close() {
        LOGGER.debug("close() enter");

        // Listeners are cleared before the thread stops, so an update processed afterwards
        // notifies nobody; a notification already iterating its copy may still reach them.
        mStatesListeners.clear();

        // Unregistering before quitting the thread stops new broadcasts from being queued on a
        // handler that is shutting down.
        mContext.unregisterReceiver(mStatesReceiver);

        // quitSafely lets messages already queued, such as posted service updates, run before the
        // looper ends; join then waits for the thread.
        mHandlerThreadForStatesReceiver.quitSafely();
        try {
            mHandlerThreadForStatesReceiver.join();
        } catch (InterruptedException e) {
            // Interruption is only logged, and close continues on to release the proxy.
            LOGGER.debug("close() interrupted");
        }

        // Runs even if the service never connected, in which case the stored proxy is still null.
        if (mAdapter != null) {
            // The proxy is kept even after onServiceDisconnected, so it is still released here.
            mAdapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProxy);
        }
        LOGGER.debug("close() leave");
    }

    /**
     * Notifies changed states
     *
     * @param statesA2dp states
     */
    private void notifyStatesChanged(final BtA2dpStates statesA2dp) {
        LOGGER.debug("notifyStatesChanged() {} {} {} enter", statesA2dp.getA2dp(), statesA2dp.getBdAddress(), statesA2dp.getConnectionState());
        // Iterates the copy from deepCopy instead of the live list, so a listener that adds or
        // removes listeners during its callback does not change this loop.
        for (BtA2dpMonitorStatesListener listener : mStatesListeners.deepCopy()) {
            listener.onStatesChanged(statesA2dp);
        }
        LOGGER.debug("notifyStatesChanged() leave");
    }

    /**
     * BroadcastReceiver implementation about A2DP profile.
     */
    private final class StatesReceiverImpl extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing extra defaults to disconnected, and fromValue maps any unknown value
                // to DISCONNECTED; STATE_CONNECTING, for example, becomes CONNECTING.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                BtConnectionState connectionState = BtConnectionState.fromValue(state);
                BtDevice device = null;
                BtBdAddress address = null;

                // Device and address are read only for non-disconnected states, including
                // DISCONNECTING; a disconnect leaves both null.
                if (connectionState != BtConnectionState.DISCONNECTED) {
                    BluetoothDevice bluetoothDevice = BluetoothDevice.class.cast(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                    final BtDevice connectedDevice = BtDevice.from(bluetoothDevice);
                    // If reading the address throws IllegalStateException, the event is reported
                    // as DISCONNECTED with null device and address.
                    try {
                        address = connectedDevice.getAddress();
                        device = connectedDevice;
                    } catch (IllegalStateException e) {
                        connectionState = BtConnectionState.DISCONNECTED;
                    }
                }

                // The broadcast carries no proxy, so the one from the current snapshot is kept;
                // before the service connects that is null. Each event replaces the whole snapshot
                // instead of changing it.
                mA2dpStates = new BtA2dpStates(mA2dpStates.getA2dp(), device, address, connectionState);
                notifyStatesChanged(mA2dpStates);
            }
        }
    }

    /**
     * ServiceListener implementation about A2DP profile.
     */
    private final class ServiceListenerImpl implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                // Stored on its own so close can release it even after onServiceDisconnected has
                // reset the snapshot to one without a proxy.
                mA2dpProxy = BluetoothA2dp.class.cast(proxy);
                final BtA2dp a2dp = BtA2dp.from(BluetoothA2dp.class.cast(proxy));

                BtConnectionState connectionState = BtConnectionState.DISCONNECTED;
                // A null proxy gives an empty list, which leads to a DISCONNECTED snapshot.
                final List<BtDevice> devices = (a2dp == null) ? new ArrayList<BtDevice>() : a2dp.getConnectedDevices();

                BtDevice device = null;
                BtBdAddress address = null;
                // Only the first connected device is reported. If its address fails to parse, the
                // state stays DISCONNECTED with null device and address, but the proxy is still
                // kept.
                if (devices.size() > 0) {
                    final BtDevice firstDevice = devices.get(0);
                    try {
                        // The platform address string is split on colons into six hex tokens;
                        // "0A:1B:2C:3D:4E:5F" gives the bytes 0x0a through 0x5f.
                        address = BtBdAddress.parse(firstDevice.getBluetoothDevice().getAddress());
                        connectionState = BtConnectionState.CONNECTED;
                        device = firstDevice;
                    } catch (ParseException e) {
                        // unparsable address: report as disconnected
                    }
                }

                final BtA2dpStates a2dpStates = new BtA2dpStates(a2dp, device, address, connectionState);
                // The snapshot is built on the callback thread but assigned and announced on the
                // handler thread, so it is ordered with broadcast updates.
                mHandlerForStatesReceiver.post(new Runnable() {
                    @Override
                    public void run() {
                        mA2dpStates = a2dpStates;
                        notifyStatesChanged(mA2dpStates);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothProfile.A2DP) {
                // Resets to the empty snapshot, dropping the proxy from the states; mA2dpProxy is
                // left for close to release.
                final BtA2dpStates a2dpStates = INITIAL_A2DP_STATES;

                mHandlerForStatesReceiver.post(new Runnable() {
                    @Override
                    public void run() {
                        mA2dpStates = a2dpStates;
                        notifyStatesChanged(mA2dpStates);
                    }
                });
            }
        }
    }
}
