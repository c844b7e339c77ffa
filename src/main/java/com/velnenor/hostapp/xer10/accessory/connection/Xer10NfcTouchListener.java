/*
 * Handles NFC tag touches for the accessory: a URI that the tag matcher accepts supplies a device
 * name (its host) and a device address (its last path segment). If Bluetooth is already on, the
 * connect-or-disconnect step runs at once. Otherwise the listener registers for adapter state
 * callbacks, asks the adapter to turn on and marks the touch as pending in mIsNfcNeeded. The
 * adapter callbacks then act on the pending touch and release the per-touch BluetoothController.
 * The connect-or-disconnect step reads the connection controller's state and starts the accessory
 * service in the foreground with a matching action.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.nfc.NfcTagMatcher;
import com.velnenor.hdl.core.accessory.nfc.NfcTouchListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class Xer10NfcTouchListener<T> implements NfcTouchListener, BluetoothController.BluetoothAdapterStateListener {

    private final Context mContext;
    private final NfcTagMatcher mNfcTagMatcher;
    /**
     * Holds the controller created for the most recent touch; it is replaced on every matching
     * touch.
     */
    private BluetoothController mBluetoothController;
    private String mDeviceName;
    private String mDeviceAddress;
    /**
     * True only while a touch is waiting for Bluetooth to turn on; the enable callback uses it to
     * decide whether to connect.
     */
    private boolean mIsNfcNeeded;

    public Xer10NfcTouchListener(Context context, NfcTagMatcher nfcTagMatcher) {
        mContext = context;
        mNfcTagMatcher = nfcTagMatcher;
    }

    @Override
    public void onNfcTouch(Uri uri) {
        // URIs the matcher rejects are ignored entirely, leaving the stored name, address and
        // pending flag unchanged.
        if (mNfcTagMatcher.isMatch(uri)) {
            mDeviceName = uri.getHost();
            mDeviceAddress = uri.getLastPathSegment();
            // A new BluetoothController is created for each touch. It is released right away when
            // Bluetooth is on, and otherwise in whichever adapter callback fires or when a later
            // touch replaces it.
            if (mIsNfcNeeded) {
                mBluetoothController.unregisterBluetoothAdapterStateListener(this);
                mBluetoothController.release();
                mIsNfcNeeded = false;
            }
            mBluetoothController = new BluetoothController(mContext);
            if (!mBluetoothController.isEnabled()) {
                mBluetoothController.registerBluetoothAdapterStateListener(this);
                mBluetoothController.enableAdapter();
                mIsNfcNeeded = true;
            } else {
                // Bluetooth is already on, so the request goes out now and the controller is
                // released without ever registering a listener.
                connectDevice(mContext, mDeviceAddress, mDeviceName);
                mBluetoothController.release();
            }
        }
    }

    @Override
    public void onBluetoothEnabled() {
        // A callback arriving when no touch is pending still unregisters and releases the
        // controller, but sends no request.
        if (mIsNfcNeeded) {
            connectDevice(mContext, mDeviceAddress, mDeviceName);
            mIsNfcNeeded = false;
        }
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }

    @Override
    public void onBluetoothDisabled() {
        // If the adapter turns off instead, the pending touch is dropped without connecting.
        mIsNfcNeeded = false;
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }

    private void connectDevice(Context context, String deviceAddress, String deviceName) {

        ConnectionController connectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", context);
        // The same touch toggles the link: a connected or incomplete link is disconnected, a
        // disconnected one is connected, and any other state does nothing.
        switch (connectionController.getConnectionState()) {
            case CONNECTED:
            case INCOMPLETE_CONNECTION:
                // The disconnect action carries no device extras.
                Intent intent = new Intent(mContext, Xer10AccessoryService.class);
                intent.setAction("com.velnenor.hostapp.xer10.DISCONNECT_BY_NFC");
                ContextCompat.startForegroundService(context, intent);
                break;
            case DISCONNECTED:
                intent = new Intent(mContext, Xer10AccessoryService.class);
                intent.setAction("com.velnenor.hostapp.xer10.CONNECT_BY_NFC");
                // Only the connect action carries the address and name taken from the touched
                // tag's URI.
                intent.putExtra("extra_device_address", deviceAddress);
                intent.putExtra("extra_device_name", deviceName);
                ContextCompat.startForegroundService(context, intent);
                break;
            default:
                break;
        }
    }
}
