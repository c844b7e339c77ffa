package com.velnenor.hdl.core.accessory.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.AccessoryFactory;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.AccessoryProvider;
import com.velnenor.hdl.core.accessory.dummy.DummyAccessory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is responsible for notifying listeners when a new accessory is
 * available. Specifically, it observes the bonding state of Bluetooth devices
 * for signals that a new accessory has been authenticated and bonded.
 *
 * Does not manage synchronization.
 */
public class BluetoothAccessoryProvider<T> implements AccessoryProvider<T> {

    private final Set<AccessoryListener<T>> mAccessoryListeners =
            new CopyOnWriteArraySet<>();

    private final AccessoryAddressStorage mAccessoryAddressStorage;

    private final BluetoothBonder mBluetoothBonder;
    private final AccessoryFactory<T> mAccessoryFactory;
    private Accessory<T> mLastAccessory;

    /**
     * Constructor for BluetoothAccessoryProvider
     * @param adapter Bluetooth adapter reference.
     * @param accessoryAddressStorage Required AccessoryAddressStrorage.
     * @param bluetoothBonder Required BluetoothBonder for the accessory.
     * @param accessoryFactory Accessory factory for the provider.
     */
    public BluetoothAccessoryProvider(BluetoothAdapter adapter,
                                     AccessoryAddressStorage accessoryAddressStorage,
                                     BluetoothBonder bluetoothBonder,
                                     AccessoryFactory<T> accessoryFactory) {
        mAccessoryAddressStorage = accessoryAddressStorage;
        mBluetoothBonder = bluetoothBonder;
        // mBondListener is a field initializer, so it is already set when the constructor body
        // runs.
        mBluetoothBonder.addBondListener(mBondListener);

        // Must be set before getBonded below: with AndroidBluetoothBonder that call can invoke
        // onBondCompleted synchronously, which uses the factory and the storage.
        mAccessoryFactory = accessoryFactory;

        AccessoryAddress lastAddress = accessoryAddressStorage.getAddress();
        if (lastAddress != null) {
            try {
                // The stored address is no longer bonded: switch to a bonded device the bonder
                // recognizes and persist it; if there is none, keep the stored address.
                if (!mBluetoothBonder.isBonded(lastAddress.toString())) {
                    String bondedAddress = mBluetoothBonder.getBonded();
                    if (bondedAddress != null) {
                        lastAddress = new AccessoryAddress(bondedAddress);
                        accessoryAddressStorage.putAddress(lastAddress);
                    }
                }
                // isBonded and getRemoteDevice throw IllegalArgumentException on a malformed
                // address, which lands in the dummy fallback below.
                BluetoothDevice device = adapter.getRemoteDevice(lastAddress.toString());
                mLastAccessory = mAccessoryFactory.create(device.getName(), lastAddress);
            } catch (IllegalArgumentException e) {
                // Stored address could not be used
                mLastAccessory = createDefaultDummyAccessory();
            }
        } else {
            // Every path assigns mLastAccessory; with no stored address it is a DummyAccessory.
            mLastAccessory = createDefaultDummyAccessory();
        }
    }

    private final BluetoothBonder.BluetoothBondListener mBondListener =
            new BluetoothBonder.BluetoothBondListener() {

        @Override
        public void onBondStarted(BluetoothDevice device) {
        }

        @Override
        public void onBondFailed(BluetoothDevice device) {
        }

        @Override
        public void onBondCompleted(BluetoothDevice device) {
            // Persists the new address, updates mLastAccessory and notifies listeners.
            AccessoryAddress accessoryAddress = new AccessoryAddress(device.getAddress());
            mAccessoryAddressStorage.putAddress(accessoryAddress);
            mLastAccessory = mAccessoryFactory.create(device.getName(), accessoryAddress);
            notifyAccessoryListeners(mLastAccessory);
        }
    };

    /** {@inheritDoc} */
    @Override
    public void registerAccessoryListener(AccessoryListener<T> listener) {
        // A set, so registering the same listener twice still delivers each event once.
        mAccessoryListeners.add(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void unregisterAccessoryListener(AccessoryListener<T> listener) {
        mAccessoryListeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public Accessory<T> getLastAccessory() {
        return mLastAccessory;
    }

    /**
     * Notify all currently registered listeners for accessory event.
     * @param accessory connected accessory.
     */
    private void notifyAccessoryListeners(Accessory<T> accessory) {
        for (AccessoryListener<T> listener : mAccessoryListeners) {
            listener.onNewAccessory(accessory);
        }
    }

    /**
     * Return a default dummy accessory.
     * @return Accessory
     */
    private Accessory<T> createDefaultDummyAccessory() {
        return new DummyAccessory<>();
    }

}
