/*
 * Decides when to bond, connect or enable Bluetooth for the current accessory, reacting to NFC
 * touches, ACL connections, Bluetooth on/off changes and new accessories from the provider. It
 * holds one current accessory, taken from the provider at construction and replaced by
 * onNewAccessory. Connects triggered by ACL, NFC or Bluetooth-on events go through a 500 ms
 * delayed runnable on the wakeful executor. Accessory listener registration is passed through to
 * the wrapped provider.
 */
package com.velnenor.hdl.core.accessory;

import android.bluetooth.BluetoothDevice;
import android.nfc.NfcAdapter;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.accessory.bluetooth.BluetoothBonder;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.dummy.DummyAccessory;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.core.utils.WakefulExecutor;

/**
 * Controls the accessory connection according to Bluetooth events and NFC touch.
 */
public class AccessoryController<T> implements
        BluetoothController.BluetoothAdapterStateListener, AccessoryProvider<T>,
        AccessoryListener<T> {

    public static final String FEATURE_NAME = "hdl_feature_accessory";

    private static final Class<AccessoryController> LOG_TAG = AccessoryController.class;

    private static final int INITIAL_CONNECT_DELAY_MILLIS = 500;

    private final BluetoothController mBtController;
    private final BluetoothBonder mBluetoothBonder;
    private final AccessoryProvider<T> mAccessoryProvider;
    private final WakefulExecutor mExecutor;
    private final ServiceStarter mAccessoryServiceStarter;
    /**
     * Used without null checks throughout, so the provider must supply an accessory at
     * construction; when a DummyAccessory is current, onAclConnected bonds whatever device
     * connects.
     */
    private Accessory<T> mCurrentAccessory;
    /**
     * Address of an NFC-touched accessory that is waiting for Bluetooth to turn on;
     * onBluetoothEnabled bonds it once and then clears it.
     */
    private String mPendingBondAddress;
    /**
     * Reads mCurrentAccessory when it runs, so it connects whichever accessory is current after
     * the delay; keeping one instance lets the same object be cancelled later.
     */
    private Runnable mDelayedConnectRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrentAccessory.connect();
        }
    };

    public AccessoryController(BluetoothController btController,
                               BluetoothBonder bluetoothBonder,
                               AccessoryProvider<T> accessoryProvider,
                               WakefulExecutor executor,
                               ServiceStarter accessoryServiceStarter) {
        this.mBtController = btController;
        this.mBluetoothBonder = bluetoothBonder;
        this.mAccessoryProvider = accessoryProvider;
        this.mExecutor = executor;
        this.mAccessoryServiceStarter = accessoryServiceStarter;
        // The provider's last accessory is read before registering, so the controller starts with
        // it and later replacements arrive through onNewAccessory.
        this.mCurrentAccessory = accessoryProvider.getLastAccessory();
        mAccessoryProvider.registerAccessoryListener(this);
        mBtController.registerBluetoothAdapterStateListener(this);
    }

    /**
     * Starts connecting accessory, bonding if needed.
     *
     * @param address MAC address in string of accessory to connect to.
     */
    public void connect(String address) {
        // A bonded device that matches the current accessory connects at once, without the delay;
        // any device that is unbonded or different goes to the bonder.
        if (!mBluetoothBonder.isBonded(address)) {
            mBluetoothBonder.bond(address);
        } else if (mCurrentAccessory.sameAddress(address)) {
            mCurrentAccessory.connect();
        } else {
            mBluetoothBonder.bond(address);
        }
    }

    public void setBondDisabled(boolean disabled) {
        if (disabled) {
            mBluetoothBonder.disableReceiver();
        } else {
            mBluetoothBonder.enableReceiver();
        }
    }

    /**
     * Should be triggered by external events.
     *
     * @param address MAC address of accessory that starts data connection.
     */
    public void onAclConnected(@NonNull String address) {
        HostAppLog.d(LOG_TAG, "onAclConnected() enter: address=%s", address);
        HostAppLog.d(LOG_TAG, "CurrentAccessory address=%s, name=%s", mCurrentAccessory.getAddress(), mCurrentAccessory.getName());

        // Only the current accessory's ACL link starts the service and schedules a connect, and
        // only if it is not yet connected. With a DummyAccessory current, any device's ACL link
        // starts the service and triggers bonding; other addresses are ignored.
        if (mCurrentAccessory.sameAddress(address)) {
            mAccessoryServiceStarter.start(BluetoothDevice.ACTION_ACL_CONNECTED);
            if (!mCurrentAccessory.isConnected()) {
                connectCurrentAccessory();
            }
        } else if (mCurrentAccessory instanceof DummyAccessory) {
            mAccessoryServiceStarter.start(BluetoothDevice.ACTION_ACL_CONNECTED);
            mBluetoothBonder.bond(address);
        }
        HostAppLog.d(LOG_TAG, "onAclConnected() leave");
    }

    /**
     * Should be triggered by NFC touch.
     * <p>
     * Starts either bonding, connecting or enabling Bluetooth.
     *
     * @param address MAC address of accessory to connect to.
     * @param name Name of accessory to connect to.
     */
    public void onAccessoryNfcTouch(@NonNull String address, String name) {
        HostAppLog.d(LOG_TAG, "Accessory touched: %s.", address);
        mAccessoryServiceStarter.start(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // For example, touching a new accessory with Bluetooth off stores its address and enables
        // Bluetooth, so onBluetoothEnabled bonds it later; touching the current, already connected
        // accessory only starts the service.
        if (!mCurrentAccessory.sameAddress(address)) {
            if (mBtController.isEnabled()) {
                mBluetoothBonder.bond(address, name);
            } else {
                mPendingBondAddress = address;
                enableBluetooth();
            }
        } else if (!mCurrentAccessory.isConnected()) {
            if (mBtController.isEnabled()) {
                if (mBluetoothBonder.isBonded(address)) {
                    connectCurrentAccessory();
                } else {
                    mBluetoothBonder.bond(address, name);
                }
            } else {
                enableBluetooth();
            }
        }
    }

    @Override
    public void onNewAccessory(Accessory<T> newAccessory) {
        // The old accessory is closed before it is replaced, then the new one connects
        // immediately.
        mCurrentAccessory.close();
        mCurrentAccessory = newAccessory;
        mCurrentAccessory.connect();
    }

    @Override
    public void onBluetoothDisabled() {
        HostAppLog.d(LOG_TAG, "BT turning off.");
        // Cancelling first keeps a queued delayed connect from firing after Bluetooth goes off.
        mExecutor.cancelDelayedExecutions(mDelayedConnectRunnable);
        mCurrentAccessory.close();
    }

    @Override
    public void onBluetoothEnabled() {
        HostAppLog.d(LOG_TAG, "BT turning on.");
        // A pending bond takes precedence over reconnecting and is then cleared, so the next
        // enable reconnects the current accessory instead.
        if (mPendingBondAddress != null) {
            HostAppLog.d(LOG_TAG, "Bluetooth was enabled. Pending bond found, bonding...");
            mBluetoothBonder.bond(mPendingBondAddress);
            mPendingBondAddress = null;
        } else {
            HostAppLog.d(LOG_TAG, "Bluetooth was enabled. No pending bond found, connecting...");
            connectCurrentAccessory();
        }
    }

    @Override
    public void registerAccessoryListener(AccessoryListener<T> listener) {
        mAccessoryProvider.registerAccessoryListener(listener);
    }

    @Override
    public void unregisterAccessoryListener(AccessoryListener<T> listener) {
        mAccessoryProvider.unregisterAccessoryListener(listener);
    }

    @Override
    public Accessory<T> getLastAccessory() {
        return mCurrentAccessory;
    }

    private void connectCurrentAccessory() {
        HostAppLog.d(LOG_TAG, "Connecting current accessory: %s.", mCurrentAccessory.getClass().getName());
        // Cancelling before scheduling drops an earlier queued run, so repeated calls restart the
        // 500 ms wait instead of queuing several connects.
        mExecutor.cancelDelayedExecutions(mDelayedConnectRunnable);
        mExecutor.executeDelayed(mDelayedConnectRunnable, INITIAL_CONNECT_DELAY_MILLIS);
    }

    private void enableBluetooth() {
        // A failed enable is only logged, and any pending bond address stays set for a later
        // Bluetooth-on event.
        if (mBtController.enableAdapter()) {
            HostAppLog.d(LOG_TAG, "Enabling BT...");
        } else {
            HostAppLog.d(LOG_TAG, "Failed enabling BT.");
        }
    }
}
