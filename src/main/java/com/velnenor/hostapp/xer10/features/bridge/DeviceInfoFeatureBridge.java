/*
 * Reports the cradle's Bluetooth name and firmware version to a DeviceInfoController. enable
 * registers a message listener on the last accessory and a receiver for Bluetooth name-change
 * broadcasts, then posts a firmware version request. The version response stores the firmware
 * string and reads the remote device's name from the Bluetooth adapter. A name-change broadcast
 * for the accessory's address replaces only the name. Each update posts a main-thread runnable
 * that builds a one-entry version set from the two cached fields. disable unregisters both
 * listeners, clears the fields and reports them as null.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfoFactory;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionRequest;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionResponse;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Connects to the Device Info Module.
 */
public class DeviceInfoFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<DeviceInfoFeatureBridge> LOG_TAG = DeviceInfoFeatureBridge.class;
    private final DeviceInfoController mDeviceController;
    private final AccessoryController<Command> mAccessoryController;
    /**
     * Guards enable and disable so the listener and receiver are registered and unregistered in
     * pairs.
     */
    private boolean mIsEnabled;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both cached strings are null until a response or broadcast arrives, and again after disable.
     * Each controller update reads both of them.
     */
    private String mFirmwareVersion;
    private String mDeviceName;
    private final Context mContext;

    /**
     * Device version bridge constructor.
     *
     * @param deviceInfoController receives the device info updates.
     * @param context is a context of application.
     */
    public DeviceInfoFeatureBridge(final DeviceInfoController deviceInfoController,
                                   final AccessoryController<Command> accessoryController,
                                   final Context context) {
        mDeviceController = deviceInfoController;
        mAccessoryController = accessoryController;
        mContext = context;
    }

    @Override
    public void enable() {
        if (!mIsEnabled) {
            mIsEnabled = true;
            registerVersionNotifications();
            registerNameChangedReceiver();
            postVersionRequest();
        }
    }

    @Override
    public void disable() {
        if (mIsEnabled) {
            mIsEnabled = false;
            unregisterVersionNotifications();
            unregisterNameChangedReceiver();
            // Clearing the fields before updateController makes the controller receive a part
            // version with a null name and a null version.
            mDeviceName = null;
            mFirmwareVersion = null;
            updateController();
        }
    }

    private void registerVersionNotifications() {
        // Only the controller reference is null-checked here; getLastAccessory is used directly.
        if (mAccessoryController != null) {
            mAccessoryController.getLastAccessory()
                    .<Command>registerMessageListener(mVersionHandler);
        }
    }

    private void unregisterVersionNotifications() {
        if (mAccessoryController != null) {
            mAccessoryController.getLastAccessory()
                    .<Command>unregisterMessageListener(mVersionHandler);
        }
    }

    private final AccessoryMessageListener<Command> mVersionHandler
            = new AccessoryMessageListener<Command>() {
        @Override
        public void onMessageReceived(final Command command) {
            HostAppLog.d(LOG_TAG, "type :" + command);
            // All other command types reach this listener too and are ignored.
            if (command.getType() == Command.Type.APPLICATION_VERSION_RESPONSE) {
                final FirmwareVersionResponse version = (FirmwareVersionResponse) command;
                mFirmwareVersion = version.getApplicationVersion();
                // The device name is also refreshed here; getDeviceName writes mDeviceName itself
                // as well as returning it.
                mDeviceName = getDeviceName();
                updateController();
            }
        }
    };

    private void updateController() {
        // The runnable reads both fields when it runs, so two quick updates can post the same
        // values twice.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The set is ordered by DevicePartVersion's natural ordering; with a single entry,
                // the order has no effect.
                final SortedSet<DevicePartVersion> versionSet
                        = new TreeSet<>();
                final DevicePartVersion cradleVersion = new DevicePartVersion(mDeviceName,
                        mFirmwareVersion);
                HostAppLog.d(LOG_TAG, "DeviceName: " + mDeviceName + ","
                        + "FirmwareVersion: " + mFirmwareVersion);
                versionSet.add(cradleVersion);
                mDeviceController.updateDeviceInfo(
                        DeviceInfoFactory.createDeviceInfoForKnownDevice(versionSet));
            }
        });
    }

    private void postVersionRequest() {
        final Accessory<Command> accessory = mAccessoryController.getLastAccessory();

        // If there is no accessory, no request is sent and the info stays empty until a
        // name-change broadcast arrives.
        if (accessory != null) {
            accessory.post(new FirmwareVersionRequest());
        }
    }

    private final BroadcastReceiver mNameChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Exits early on null arguments before reading the action.
            if (context == null || intent == null) {
                return;
            }
            if (BluetoothDevice.ACTION_NAME_CHANGED.equals(intent.getAction())) {
                final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                final AccessoryAddress address
                        = mAccessoryController.getLastAccessory().getAddress();

                // Compares the broadcast device's address with the string form of the accessory's
                // address, so name changes on other Bluetooth devices are ignored.
                if (address != null && bluetoothDevice.getAddress().equals(address.toString())) {
                    // The new name is taken from the broadcast extra, not read again from the
                    // adapter.
                    mDeviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    HostAppLog.d(LOG_TAG, "extraDeviceName: " + mDeviceName);
                    updateController();
                }
            }
        }
    };

    private void registerNameChangedReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        // The receiver is registered on the given context, and disable unregisters it from the
        // same context.
        mContext.registerReceiver(mNameChangedReceiver, intentFilter);
    }

    private void unregisterNameChangedReceiver() {
        mContext.unregisterReceiver(mNameChangedReceiver);
    }

    /**
     * Looks up the remote device by the accessory's address string through the system
     * BluetoothManager's adapter and reads its current name.
     */
    private String getDeviceName() {
        final AccessoryAddress address = mAccessoryController.getLastAccessory().getAddress();
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothDevice device = bluetoothManager.getAdapter()
                .getRemoteDevice(address.toString());

        mDeviceName = device.getName();
        return mDeviceName;
    }
}
