/*
 * Reacts to an NFC pair request broadcast by making sure Bluetooth is on before the payload is
 * handled. If the adapter is already enabled, the payload is handled at once. Otherwise the
 * receiver registers itself as an adapter state listener, asks the adapter to enable, and keeps
 * the payload, context and controller in fields until onBluetoothEnabled or onBluetoothDisabled
 * arrives. Both callbacks unregister and release the controller, and only the enabled callback,
 * with mIsNfcNeeded set, hands the payload on.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.nfc.NfcController;
import com.velnenor.hdl.core.feature.Feature;

public class NfcRequestReceiver extends BroadcastReceiver implements BluetoothController.BluetoothAdapterStateListener  {

    /**
     * Payload kept from the broadcast so that onBluetoothEnabled can deliver it later.
     */
    private byte[] mPayload;

    private Context mAppContext;

    private BluetoothController mBluetoothController;

    /**
     * Set while a payload is waiting for Bluetooth to come on. onBluetoothEnabled clears it after
     * delivery, so the payload is handled at most once.
     */
    private boolean mIsNfcNeeded;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            // The application context is kept because the adapter callback may use it after
            // onReceive has returned.
            mAppContext = context.getApplicationContext();

            String action = intent.getAction();

            if (action.equals(NfcActivity.NFC_PAIR_REQUEST)) {
                Bundle bundle = intent.getExtras();
                mPayload = bundle.getByteArray(NfcActivity.EXTRA_NFC_PAYLOAD);
                mBluetoothController = new BluetoothController(mAppContext);
                // Bluetooth has to be on before the payload is handled
                if(!mBluetoothController.isEnabled()){
                    mBluetoothController.registerBluetoothAdapterStateListener(this);
                    mBluetoothController.enableAdapter();
                    mIsNfcNeeded = true;
                } else {
                    launchNfcOneTouch(mPayload, mAppContext);
                    mIsNfcNeeded = false;
                }
            }
        }
    }

    /**
     * Hands the payload to the Nfc controller, or reconnects the device when the
     * last accessory is already connected.
     * @param mPayload The touched device payload
     * @param context the context of the application
     */
    public void launchNfcOneTouch(byte[] mPayload, Context context) {
        if(context == null) {
            return;
        }
        AccessoryController accessoryController =
                (AccessoryController) Feature.get("hdl_feature_accessory",
                        context);
        // If the last accessory is not connected, the payload goes to the NFC controller. If it is
        // connected, the payload is not used and Xer10AccessoryService.connectDevice is called
        // with the context instead.
        if (!accessoryController.getLastAccessory().isConnected()) {
            NfcController nfcController =
                    (NfcController)
                            Feature.get("hostapp_nfc",
                                    context);
            nfcController.onNfcData(mPayload);
        } else {
            Xer10AccessoryService.connectDevice(context);
        }
    }


    @Override
    public void onBluetoothEnabled() {
        if(mIsNfcNeeded) {
            launchNfcOneTouch(mPayload, mAppContext);
            mIsNfcNeeded = false;
        }
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }

    @Override
    public void onBluetoothDisabled() {
        // No payload is delivered on this path; the listener and controller are released just as
        // they are when Bluetooth turns on.
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }
}
