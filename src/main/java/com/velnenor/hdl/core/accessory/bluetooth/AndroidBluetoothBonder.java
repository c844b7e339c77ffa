/*
 * Bonds the phone with Bluetooth accessories that the DeviceMatcher accepts and reports bond
 * progress to registered listeners. bond checks the address and the adapter, then starts, resumes
 * or confirms a bond depending on the remote device's current bond state. A broadcast receiver
 * registered in the constructor turns system bond-state changes into started, completed or failed
 * callbacks. When a matching device finishes bonding through a broadcast, the bonds of every other
 * matching bonded device are removed. disableReceiver and enableReceiver toggle a flag that makes
 * the receiver drop events, and tearDown unregisters the receiver.
 */
package com.velnenor.hdl.core.accessory.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.velnenor.hdl.core.utils.DeviceMatcher;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Normal Android bonding will allow bond switching, something that is not
 * supported by the implementation of this class. Other remotes who are accepted
 * by the {@link DeviceMatcher} will be unbonded. Any remotes whose names are not
 * accepted will be denied bonding.
 */
public class AndroidBluetoothBonder implements BluetoothBonder {

    private static final Class<AndroidBluetoothBonder> LOG_TAG = AndroidBluetoothBonder.class;

    private final BluetoothAdapter mBtAdapter;
    private DeviceMatcher mDeviceMatcher;
    private final BroadcastReceiver mReceiver;
    /**
     * While true, the broadcast receiver returns at once and drops every event; only
     * disableReceiver sets it and only enableReceiver clears it.
     */
    private boolean mIsReceiverDisabled;
    /**
     * A copy-on-write set, so a listener may add or remove listeners from inside a callback while
     * a notify loop is iterating, and a listener added twice is notified once.
     */
    private Set<BluetoothBondListener> mBondListeners = new CopyOnWriteArraySet<>();

    /**
     * Instantiates a new AndroidBluetoothBonder.
     *
     * Broadcast events for changed bond state will be received from the time the
     * bonder is constructed until {@link #tearDown(Context)} is called.
     *
     * @param btAdapter the adapter to use
     * @param contextCookie any context to be used for registering and unregistering
     *           the intent receiver that receives bond state change events.
     * @param matcher any matcher to be used with the device
     */
    public AndroidBluetoothBonder(BluetoothAdapter btAdapter, Context contextCookie,
                                  DeviceMatcher matcher) {
        mBtAdapter = btAdapter;
        mDeviceMatcher = matcher;
        mReceiver = createReceiver();
        mIsReceiverDisabled = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registration happens here, so bond events are handled from construction on, even before
        // any listener is added; tearDown must be called to unregister the receiver.
        contextCookie.registerReceiver(mReceiver, filter);
    }

    /** {@inheritDoc} */
    @Override
    public void addBondListener(BluetoothBondListener listener) {
        if (!mBondListeners.contains(listener)) {
            mBondListeners.add(listener);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeBondListener(BluetoothBondListener listener) {
        mBondListeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public boolean bond(String address, String deviceName) throws IllegalArgumentException {
        // validateAddress upper-cases the input and returns null for empty or malformed text, e.g.
        // "aa:bb:cc:dd:ee:ff" passes as "AA:BB:CC:DD:EE:FF", while "" or "AA-BB" gives null and an
        // IllegalArgumentException here.
        String validAddress = validateAddress(address);
        if (TextUtils.isEmpty(validAddress)) {
            throw new IllegalArgumentException("Invalid address");
        }

        // With the adapter off, false is returned and no listener is called.
        if (!mBtAdapter.isEnabled()) {
            HostAppLog.d(LOG_TAG, "Cannot bond when BT adapter is not enabled. Returning false.");
            return false;
        }

        HostAppLog.d(LOG_TAG, "Preparing bond with %s.", address);

        // result starts true, so a device that is bonding, already bonded or in any other state
        // returns true; only a rejected device or a failed createBond gives false.
        boolean result = true;
        BluetoothDevice remoteDevice = mBtAdapter.getRemoteDevice(validAddress);

        // Match on the given device name; when no name is given, match the
        // bluetooth device instead.
        boolean deviceMismatch = deviceName == null ? !mDeviceMatcher.match(remoteDevice)
                : !mDeviceMatcher.match(deviceName);
        // A rejected device gets no listener callback; the caller learns of it only from the false
        // return.
        if (deviceMismatch) {
            HostAppLog.d(LOG_TAG, "Skipped bonding non-matching device.");
            result = false;
        } else if (isBonding(remoteDevice)) {
            // A bond already in progress is reported as started again instead of being restarted.
            notifyBondStarted(remoteDevice);
        } else if (isBonded(remoteDevice)) {
            HostAppLog.d(LOG_TAG, "Device bonded...");
            // Checks the bonded device against the matcher again, this time by the device itself
            // rather than by the given name, and calls listeners at once with completed or failed;
            // the result of that check doesn't change the return value.
            identifyDevice(remoteDevice);
        } else if (isBondingNeeded(remoteDevice)) {
            HostAppLog.d(LOG_TAG, "Bonding needed...");
            // createBond returning true only means bonding began; completion or failure reaches
            // listeners later through the broadcast receiver.
            if (bondWithDevice(remoteDevice)) {
                result = true;
            } else {
                notifyBondFailed(remoteDevice);
                result = false;
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean bond(String address) throws IllegalArgumentException {
        return bond(address, null);
    }

    /** {@inheritDoc} */
    @Override
    public boolean removeBond(String address) {
        String validAddress = validateAddress(address);
        if (TextUtils.isEmpty(validAddress)) {
            throw new IllegalArgumentException("Invalid address");
        }

        boolean result = false;
        BluetoothDevice device = mBtAdapter.getRemoteDevice(validAddress);
        // Only a device in BOND_BONDED is unbonded; one still bonding, or not bonded, is left
        // alone and false is returned.
        if (isBonded(device)) {
            result = unbondDevice(device);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isBonded(String address) {
        String validAddress = validateAddress(address);
        if (TextUtils.isEmpty(validAddress)) {
            throw new IllegalArgumentException("Invalid address");
        }
        return isBonded(mBtAdapter.getRemoteDevice(validAddress));
    }

    /** {@inheritDoc} */
    @Override
    public String getBonded() {
        // Returns the first bonded device the matcher accepts, in the set's iteration order, or
        // null when none matches or the adapter returns no set. identifyDevice calls listeners for
        // each device it checks, so devices passed over fire a failed callback and the match fires
        // a completed one.
        Set<BluetoothDevice> bondedDevices = mBtAdapter.getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                if (identifyDevice(device)) {
                    return device.getAddress();
                }
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void disableReceiver() {
        mIsReceiverDisabled = true;
    }

    /** {@inheritDoc} */
    @Override
    public void enableReceiver() {
        mIsReceiverDisabled = false;
    }

    /**
     * Call this when the object isn't expected to be used anymore.
     */
    public void tearDown(Context context) {
        // Unregisters the receiver that the constructor registered.
        context.unregisterReceiver(mReceiver);
    }

    /**
     * Creates a receiver that is used for receiving Bluetooth bond state
     * change messages.
     */
    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checked first, so events arriving while the flag is set are dropped, not queued
                // for later.
                if (mIsReceiverDisabled) { //fota is running, don't do anything
                    HostAppLog.d(LOG_TAG, "Now FOTA is running, ignore BT events");
                    return;
                }
                String action = intent.getAction();

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        return;
                    }
                    // A missing state defaults to ERROR, which falls to the default case and is
                    // ignored.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.ERROR);

                    HostAppLog.d(LOG_TAG, "Got changed bond state: " + bondState);
                    HostAppLog.d(LOG_TAG, "device name: %s", device.getName());

                    switch (bondState) {
                        case (BluetoothDevice.BOND_BONDING):
                            HostAppLog.d(LOG_TAG, "Unknown device bonding, notifying listeners...");
                            // Every device that starts bonding is reported, matching or not; the
                            // matcher is only consulted once bonding completes.
                            notifyBondStarted(device);
                            break;
                        case (BluetoothDevice.BOND_BONDED):
                            HostAppLog.d(LOG_TAG, "Unknown device bonded, trying to identify it...");
                            // Only a device the matcher accepts leads to removing other bonds,
                            // e.g. with accessory A bonded and accessory B just bonded, A's bond
                            // is removed so only B remains.
                            if (identifyDevice(device)) {
                                // remove bonds of any other matching accessories
                                removeAllAccessoryBondsExcept(device.getAddress());
                            }
                            break;
                        case (BluetoothDevice.BOND_NONE):
                            HostAppLog.d(LOG_TAG, "Unknown device removed existing bond or failed"
                                    + " to bond a new one, notifying listeners of failed pairing...");
                            // BOND_NONE covers both a removed bond and a failed attempt, so
                            // unbonds made by removeAllAccessoryBondsExcept also reach listeners
                            // as failures.
                            notifyBondFailed(device);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Call this when a device has been bonded. Will examine if the device
     * is a valid accessory and notify listeners of whether a valid accessory
     * was bonded.
     * @return true if the bonded device was valid
     */
    private boolean identifyDevice(BluetoothDevice device) {
        boolean result = false;
        // A device that bonded but isn't accepted by the matcher is reported as a failed bond, not
        // a completed one.
        if (mDeviceMatcher.match(device)) {
            HostAppLog.d(LOG_TAG, "Matching device bonded, notifying listeners of completed bond...");
            notifyBondComplete(device);
            result = true;
        } else {
            HostAppLog.d(LOG_TAG, "Other device bonded, notifying listeners of failed bond...");
            notifyBondFailed(device);
        }

        return result;
    }

    private void notifyBondStarted(BluetoothDevice device) {
        for(BluetoothBondListener listener : mBondListeners) {
            listener.onBondStarted(device);
        }
    }

    private void notifyBondFailed(BluetoothDevice device) {
        for(BluetoothBondListener listener : mBondListeners) {
            listener.onBondFailed(device);
        }
    }

    private void notifyBondComplete(BluetoothDevice device) {
        for(BluetoothBondListener listener : mBondListeners) {
            listener.onBondCompleted(device);
        }
    }

    private String validateAddress(String address) {
        HostAppLog.d(LOG_TAG, "Address:%s", address);

        if (TextUtils.isEmpty(address)) {
            HostAppLog.d(LOG_TAG, "isEmpty error:%s", address);
            return null;
        }

        // checkBluetoothAddress accepts only upper-case hex digits, so the input is upper-cased
        // first; Locale.US keeps the case mapping independent of the device locale.
        String validAddress = address.toUpperCase(Locale.US);

        if (!BluetoothAdapter.checkBluetoothAddress(validAddress)) {
            HostAppLog.d(LOG_TAG, "checkBluetoothAddress error:%s", address);
            return null;
        }

        return validAddress;
    }

    private boolean isBonded(BluetoothDevice device) {
        // The bond state is read fresh from the device on each call, so successive checks in bond
        // can see different states.
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    private boolean isBonding(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDING;
    }

    private boolean isBondingNeeded(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_NONE;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean bondWithDevice(BluetoothDevice device) {
        HostAppLog.d(LOG_TAG, "Bonding with %s", device.getAddress());
        // createBond became public in API 19, which is what the TargetApi annotation marks.
        return device.createBond();
    }

    private boolean unbondDevice(BluetoothDevice device) {
        HostAppLog.d(LOG_TAG, "Removing bond with %s", device.getAddress());
        try {
            // removeBond is not public API, so it is looked up by reflection; any failure is
            // logged and turned into a false result.
            Method m = BluetoothDevice.class.getMethod("removeBond");
            return (Boolean) m.invoke(device);
        } catch (Exception e) {
            HostAppLog.e(LOG_TAG, e.getMessage());
        }
        return false;
    }

    private void removeAllAccessoryBondsExcept(String address) {
        HostAppLog.d(LOG_TAG, "removeAllAccessoryBondsExcept(%s)", address);
        Set<BluetoothDevice> bondedDevices = mBtAdapter.getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                // An accessory is unbonded only if the matcher accepts it and its address differs
                // from the one kept; TextUtils.equals also handles a null address without
                // throwing.
                if (mDeviceMatcher.match(bluetoothDevice) && !TextUtils.equals(address, bluetoothDevice.getAddress())) {
                    HostAppLog.d(LOG_TAG, "Unbonding device: " + bluetoothDevice.getAddress());
                    unbondDevice(bluetoothDevice);
                }
            }
        }
    }
}
