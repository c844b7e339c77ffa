/*
 * Tracks the connection and audio state of one Bluetooth headset and passes each change to
 * registered listeners. The constructor starts a private handler thread, asks the adapter for the
 * headset profile proxy and registers a broadcast receiver whose callbacks run on that thread. The
 * proxy callbacks build their snapshot on the calling thread but post the write to the same
 * handler, so every write of the state field and every listener call happens on that one thread.
 * Each change replaces the BtHeadsetStates snapshot in a volatile field and then calls every
 * listener with it. Vendor-specific headset events, from real broadcasts or injected through the
 * debug receiver, go to the same listeners. close undoes all of this: it unregisters, stops the
 * thread and releases the proxy.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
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
 * <code>BtHeadsetMonitor</code>は、Bluetoothヘッドセットの状態を監視します。
 */
public class BtHeadsetMonitor implements Closeable {
    private static final Logger LOGGER = LoggerFactory.getLogger(BtHeadsetMonitor.class.getSimpleName());
    /**
     * Snapshot used before the proxy connects and after it disconnects: no headset, device or
     * address, and both states DISCONNECTED.
     */
    private static final BtHeadsetStates INITIAL_HEADSET_STATES =
            new BtHeadsetStates(null, null, null, BtConnectionState.DISCONNECTED, BtHeadsetAudioState.DISCONNECTED);
    private final BluetoothProfile.ServiceListener mServiceListener = new ServiceListenerImpl();
    private final HandlerThread mHandlerThreadForStatesReceiver;
    private final Handler mHandlerForStatesReceiver;
    /**
     * Registered with mHandlerForStatesReceiver, so onReceive runs on the handler thread and not
     * on the main thread.
     */
    private final BroadcastReceiver mStatesReceiver = new StatesReceiverImpl();
    /**
     * The list is synchronized. The notify methods iterate over a copy, so a listener may add or
     * remove listeners during a callback without breaking the loop.
     */
    private final BtListenerList<BtHeadsetMonitorStatesListener> mStatesListeners = new BtListenerList<BtHeadsetMonitorStatesListener>();
    private final Context mContext;
    private final BtAdapter mAdapter;
    /**
     * Only written on the handler thread, by onReceive and by runnables posted there. It is
     * volatile so getHeadsetStates on any other thread sees the latest snapshot. It is never null,
     * because every write stores a newly built snapshot or INITIAL_HEADSET_STATES.
     */
    private volatile BtHeadsetStates mHeadsetStates = INITIAL_HEADSET_STATES;
    /**
     * The headset profile proxy from the last onServiceConnected, kept until close. Guarded by
     * this monitor.
     */
    private BluetoothHeadset mHeadsetProxy;
    /** Set by close. Guarded by this monitor. */
    private boolean mClosed;

    /**
     * 指定された引数でインスタンスを構築します。
     * @param context 使用するコンテキスト
     */
    public BtHeadsetMonitor(final Context context) {
        LOGGER.debug("ctor() enter");
        mContext = context;

        // A null adapter skips the proxy request here and the proxy release in close. The receiver
        // below is still registered, so broadcasts can still update the state.
        mAdapter = BtAdapter.getDefaultAdapter();
        // The proxy callback posts to this handler, so it exists before the proxy is requested.
        mHandlerThreadForStatesReceiver = new HandlerThread(getClass().getSimpleName());
        mHandlerThreadForStatesReceiver.start(); // startしないとgetLooperはnullを返す

        mHandlerForStatesReceiver = new Handler(mHandlerThreadForStatesReceiver.getLooper());

        if (mAdapter != null) {
            // The proxy is delivered later to ServiceListenerImpl.onServiceConnected. Either
            // result is only logged, and the snapshot can still change through the broadcasts
            // registered below.
            if (mAdapter.getProfileProxy(mContext, mServiceListener, BluetoothProfile.HEADSET)) {
                LOGGER.debug("ctor() getProfileProxy succeeded ");
            } else {
                LOGGER.debug("ctor() getProfileProxy failed");
            }
        } else {
            LOGGER.debug("ctor() getProfileProxy failed");
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        // A filter matches an intent only if each category on the intent is listed in the filter.
        // This lets through vendor event broadcasts that carry this category, and the other
        // actions, which carry no category, still match.
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");

        // Only senders holding the BLUETOOTH permission are delivered. Running on the handler
        // makes broadcast updates and posted proxy updates take turns on one thread, so no two
        // writes race.
        mContext.registerReceiver(mStatesReceiver, filter, "android.permission.BLUETOOTH", mHandlerForStatesReceiver);

        // Routes injected debug vendor events to this instance. A monitor built later replaces it,
        // and close sets it back to null.
        DebugVendorSpecificEventReceiver.setHeadsetMonitor(this);

        LOGGER.debug("ctor() leave");
    }

    /**
     * 引数で与えられたリスナを追加します。
     * @param listener 追加するリスナ
     */
    public void addStatesListener(final BtHeadsetMonitorStatesListener listener) {
        LOGGER.debug("addStatesListener() enter");
        // A null listener throws IllegalArgumentException. Duplicates are not checked, so a
        // listener added twice is called twice for each change.
        Preconditions.checkArgument(listener != null);

        mStatesListeners.add(listener);

        LOGGER.debug("addStatesListener() leave");
    }

    /**
     * 引数で与えられたリスナを削除します。
     * @param listener 削除するリスナ
     */
    public void removeStatesListener(final BtHeadsetMonitorStatesListener listener) {
        LOGGER.debug("removeStatesListener() enter");
        Preconditions.checkArgument(listener != null);

        // Removes only the first entry equal to the listener; a listener that is not present is
        // ignored.
        mStatesListeners.remove(listener);

        LOGGER.debug("removeStatesListener() leave");
    }

    /**
     * Safe to call from any thread; returns the latest published snapshot, never null.
     */
    public BtHeadsetStates getHeadsetStates() {
        return mHeadsetStates;
    }

    @Override
    public void close() {
        LOGGER.debug("close() enter");

        // Detached first, so the debug receiver stops posting new events to this monitor.
        DebugVendorSpecificEventReceiver.setHeadsetMonitor(null);

        // Cleared before the thread stops. Runnables still queued may then run and notify an empty
        // list.
        mStatesListeners.clear();
        // After this call no further broadcasts reach StatesReceiverImpl.
        mContext.unregisterReceiver(mStatesReceiver);

        // quitSafely lets messages already due run before the looper stops. join then waits for
        // the thread to finish. If interrupted, close continues without waiting.
        mHandlerThreadForStatesReceiver.quitSafely();
        try {
            mHandlerThreadForStatesReceiver.join();
        } catch (final InterruptedException ie) {
            LOGGER.debug("close() interrupted");
        }

        if (mAdapter != null) {
            // close()でHeadsetProfileProxyをクローズしておく
            final BluetoothHeadset proxy;
            // The proxy is kept even after onServiceDisconnected; a proxy arriving later is closed
            // in onServiceConnected.
            synchronized (this) {
                mClosed = true;
                proxy = mHeadsetProxy;
            }
            // Called outside the lock. proxy is null here if onServiceConnected has not stored
            // one.
            mAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
        }

        LOGGER.debug("close() leave");
    }

    /**
     * Runs on the handler thread and calls listeners one after another in the order they were
     * added. A slow listener therefore delays every later broadcast and update.
     */
    private void notifyStatesChanged(final BtHeadsetStates states) {
        LOGGER.debug("notifyStatesChanged() {} {} {} {} enter", states.getHeadset(), states.getBdAddress(), states.getConnectionState(),
                states.getHeadsetAudioState());
        // deepCopy returns a new list holding the same listener objects. Iterating over it instead
        // of the live list lets listeners unregister from inside onStatesChanged.
        for (final BtHeadsetMonitorStatesListener l : mStatesListeners.deepCopy()) {
            l.onStatesChanged(states);
        }
        LOGGER.debug("notifyStatesChanged() leave");
    }

    /**
     * Called by the broadcast receiver without a connection check. The debug path calls it only
     * while the snapshot is CONNECTED.
     */
    private void notifyVendorSpecificEvent(final BtHeadsetVendorSpecificEvent event) {
        LOGGER.debug("notifyVendorSpecificEvent() {} {} {} enter", event.getCmd(), event.getCmdType(), event.getArgs());
        for (final BtHeadsetMonitorStatesListener l : mStatesListeners.deepCopy()) {
            l.onVenderSpecificEvent(event);
        }
        LOGGER.debug("notifyVendorSpecificEvent() leave");
    }

    /**
     * Turns proxy connect and disconnect callbacks into full snapshots. It posts them to the
     * handler thread so they are published in order with broadcast updates.
     */
    private final class ServiceListenerImpl implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                // Holding the monitor lock settles the race with close. Either close reads this
                // proxy and releases it, or this code sees mClosed and releases the proxy itself
                // without storing it.
                synchronized (BtHeadsetMonitor.this) {
                    if (mClosed) {
                        mAdapter.closeProfileProxy(BluetoothProfile.HEADSET, BluetoothHeadset.class.cast(proxy));
                        return;
                    }
                    mHeadsetProxy = BluetoothHeadset.class.cast(proxy);
                }
                // A null headset yields an empty device list below and therefore a fully
                // disconnected snapshot.
                final BtHeadset headset = BtHeadset.from(BluetoothHeadset.class.cast(proxy));

                BtConnectionState connectionState = BtConnectionState.DISCONNECTED;
                BtBdAddress bdAddress = null;
                BtDevice device = null;
                BtHeadsetAudioState headsetAudioState = BtHeadsetAudioState.DISCONNECTED;

                final List<BtDevice> devices;
                if (headset == null) {
                    devices = new ArrayList<BtDevice>();
                } else {
                    devices = headset.getConnectedDevices();
                }
                final int numberOfConnectedDevices = devices.size();
                // Example: with two connected devices, only devices.get(0) is tracked and the
                // second is not reflected in the snapshot.
                if (numberOfConnectedDevices > 0) {
                    // 先頭の接続デバイスのみを扱う
                    device = devices.get(0);
                    try {
                        // If parsing fails, bdAddress stays null and both states stay
                        // DISCONNECTED. device is reset to null, so the published snapshot is the
                        // disconnected one with only the headset set.
                        bdAddress = BtBdAddress.parse(device.getBluetoothDevice().getAddress());
                        connectionState = BtConnectionState.CONNECTED;
                        // headset is non-null here, because a non-empty device list only comes
                        // from headset.getConnectedDevices().
                        headsetAudioState = headset.isAudioConnected(device) ? BtHeadsetAudioState.CONNECTED : BtHeadsetAudioState.DISCONNECTED;
                    } catch (final ParseException pe) {
                        device = null;
                    }
                }

                final BtHeadsetStates headsetStates = new BtHeadsetStates(headset, device, bdAddress, connectionState, headsetAudioState);

                mHandlerForStatesReceiver.post(new Runnable() {
                    @Override
                    public void run() {
                        // Overwrites whatever a broadcast wrote earlier; the proxy's device query
                        // is taken as the current state.
                        mHeadsetStates = headsetStates;
                        notifyStatesChanged(mHeadsetStates);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // This also drops the proxy from the snapshot; close still releases the kept proxy.
                final BtHeadsetStates headsetStates = INITIAL_HEADSET_STATES;

                mHandlerForStatesReceiver.post(new Runnable() {
                    @Override
                    public void run() {
                        mHeadsetStates = headsetStates;
                        notifyStatesChanged(mHeadsetStates);
                    }
                });
            }
        }
    }

    /**
     * Runs on the handler thread. Each branch starts from the current snapshot's fields and
     * replaces only what its action changes. Every branch that changes state publishes a new
     * snapshot and then notifies.
     */
    private final class StatesReceiverImpl extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            BtConnectionState connectionState = mHeadsetStates.getConnectionState();
            BtBdAddress bdAddress = mHeadsetStates.getBdAddress();
            BtDevice device = mHeadsetStates.getDevice();
            BtHeadsetAudioState headsetAudioState = mHeadsetStates.getHeadsetAudioState();

            final String action = intent.getAction();
            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing EXTRA_STATE is read as STATE_DISCONNECTED. Any other state, such as
                // connecting, takes the device from the intent.
                connectionState = BtConnectionState.fromValue(intent.getIntExtra(
                        BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
                if (connectionState != BtConnectionState.DISCONNECTED) {
                    final BluetoothDevice bd = BluetoothDevice.class.cast(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                    device = BtDevice.from(bd);
                    try {
                        // If the address cannot be read, the result falls back to fully
                        // disconnected. On success the audio state is carried over from the
                        // previous snapshot.
                        bdAddress = device.getAddress();
                    } catch (final IllegalStateException ise) {
                        connectionState = BtConnectionState.DISCONNECTED;
                        headsetAudioState = BtHeadsetAudioState.DISCONNECTED;
                        bdAddress = null;
                        device = null;
                    }
                } else {
                    connectionState = BtConnectionState.DISCONNECTED;
                    headsetAudioState = BtHeadsetAudioState.DISCONNECTED;
                    bdAddress = null;
                    device = null;
                }

                // The headset from the proxy is kept. BtHeadsetStates forces the audio state to
                // DISCONNECTED unless connectionState is CONNECTED.
                mHeadsetStates = new BtHeadsetStates(mHeadsetStates.getHeadset(), device, bdAddress, connectionState, headsetAudioState);
                notifyStatesChanged(mHeadsetStates);
            } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                // Audio updates are dropped while no headset is connected, so the snapshot never
                // shows audio without a connection.
                if (mHeadsetStates.getConnectionState() == BtConnectionState.CONNECTED) {
                    headsetAudioState = BtHeadsetAudioState.fromValue(intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED));

                    mHeadsetStates = new BtHeadsetStates(mHeadsetStates.getHeadset(), mHeadsetStates.getDevice(), mHeadsetStates.getBdAddress(),
                            mHeadsetStates.getConnectionState(), headsetAudioState);
                    notifyStatesChanged(mHeadsetStates);
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                if (mHeadsetStates.getConnectionState() == BtConnectionState.CONNECTED) {
                    // A missing extra counts as disconnected.
                    final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                    switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        headsetAudioState = BtHeadsetAudioState.CONNECTED;
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        headsetAudioState = BtHeadsetAudioState.CONNECTING;
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        headsetAudioState = BtHeadsetAudioState.DISCONNECTED;
                        break;
                    default:
                        // その他の状態は無視する
                        break;
                    }

                    // Also reached for an unlisted SCO state: the previous audio state is kept,
                    // but a new snapshot is still published and listeners are notified.
                    mHeadsetStates = new BtHeadsetStates(mHeadsetStates.getHeadset(), mHeadsetStates.getDevice(), mHeadsetStates.getBdAddress(),
                            mHeadsetStates.getConnectionState(), headsetAudioState);
                    notifyStatesChanged(mHeadsetStates);
                }
            } else if (action.equals("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")) {
                // Forwarded whatever the connection state is. A missing extra becomes null,
                // because each cast of a null value returns null.
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    final String cmd = String.class.cast(extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"));
                    final Integer cmdType = Integer.class.cast(extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE"));
                    final Object[] args = Object[].class.cast(extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS"));
                    final BtHeadsetVendorSpecificEvent event = new BtHeadsetVendorSpecificEvent(cmd, cmdType, args);
                    notifyVendorSpecificEvent(event);
                }
            }
        }
    }

    /**
     * Builds a vendor event from an intent with the debug action and posts it to the current
     * monitor's handler thread. There it is delivered only while that monitor's snapshot is
     * CONNECTED.
     */
    public static final class DebugVendorSpecificEventReceiver extends BroadcastReceiver {
        public static final String DEBUG_ACTION_VENDOR_SPECIFIC_HEADSET_EVENT = "sagent.debug.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT";
        /**
         * Set by the BtHeadsetMonitor constructor and cleared by close; every access holds
         * HEADSET_MONITOR_SYNC.
         */
        private static BtHeadsetMonitor sHeadsetMonitor;
        private static final Object HEADSET_MONITOR_SYNC = new Object();

        private static void setHeadsetMonitor(final BtHeadsetMonitor headsetMonitor) {
            synchronized (HEADSET_MONITOR_SYNC) {
                sHeadsetMonitor = headsetMonitor;
            }
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            LOGGER.debug("DebugVendorSpecificEventReceiver#onReceive({})", intent);

            if (intent.getAction().equals(DEBUG_ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    final String cmd = String.class.cast(extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"));
                    final Integer cmdType = Integer.class.cast(extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE"));
                    final Object[] args = Object[].class.cast(extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS"));
                    final BtHeadsetVendorSpecificEvent event = new BtHeadsetVendorSpecificEvent(cmd, cmdType, args);

                    synchronized (HEADSET_MONITOR_SYNC) {
                        if (sHeadsetMonitor != null) {
                            // Posting while holding the lock ensures a monitor was registered at
                            // the time of posting. The runnable re-reads the field under the lock,
                            // because close may have cleared it before the runnable runs.
                            sHeadsetMonitor.mHandlerForStatesReceiver.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (HEADSET_MONITOR_SYNC) {
                                        if (sHeadsetMonitor != null) {
                                            if (sHeadsetMonitor.mHeadsetStates.getConnectionState() == BtConnectionState.CONNECTED) {
                                                sHeadsetMonitor.notifyVendorSpecificEvent(event);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            LOGGER.debug("DebugVendorSpecificEventReceiver#onReceive()");
        }
    }
}
