/*
 * Loads the "Bluetooth Off" card while the adapter is disabled and no card otherwise. On start it
 * reads the adapter state. It also registers with the accessory controller, with the last
 * accessory's connection state, and with a new BluetoothController for adapter changes. Reset
 * unregisters all of these and releases that controller. The state callbacks update a flag and
 * call onContentChanged only when the value actually changes, so repeated notifications cause no
 * reload. onNewAccessory moves the connection listener to the new accessory.
 */
package com.velnenor.hostapp.xer10.cards;

import android.bluetooth.BluetoothAdapter;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;

/**
 * FirstPageItemLoader that is responsible to load "Bluetooth Off" card.
 */
public class BluetoothOffCardLoader extends FirstPageItemLoader implements AccessoryListener,
        AccessoryConnectionStateListener, BluetoothController.BluetoothAdapterStateListener {

    /**
     * Kept so that each load can build a new card with the same view type passed to the base
     * class.
     */
    private final int mBluetoothOffViewType;

    private boolean mIsBluetoothOn;

    private boolean mConnected;

    private AccessoryController mAccessoryController;

    private Accessory mAccessory;

    private BluetoothController mBluetoothController;

    /**
     * Creates an instance of {@link BluetoothOffCardLoader}.
     *
     * @param bluetoothViewType viewType that will be used to create new card instances.
     */
    public BluetoothOffCardLoader(final int bluetoothViewType) {
        super(bluetoothViewType);
        mBluetoothOffViewType = bluetoothViewType;
    }

    @Override
    protected void onStartLoading() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no adapter returns null here, which counts as off. For example, a null
        // adapter sets mIsBluetoothOn to false, so loadInBackground returns a card.
        mIsBluetoothOn = adapter != null && adapter.isEnabled();

        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", getContext());
        mAccessoryController.registerAccessoryListener(this);
        mAccessory = mAccessoryController.getLastAccessory();
        mAccessory.registerConnectionStateListener(this);
        // A new controller is created on every start, and it is released in onReset.
        mBluetoothController = new BluetoothController(getContext());
        mBluetoothController.registerBluetoothAdapterStateListener(this);
        // Reads the connection state after the listener is in place.
        mConnected = mAccessory.isConnected();
    }

    @Override
    protected void onReset() {
        mAccessoryController.unregisterAccessoryListener(this);
        mAccessory.unregisterConnectionStateListener(this);
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        // Releases the controller only after its listener has been removed.
        mBluetoothController.release();
    }

    @Override
    protected FirstPageItem loadInBackground() {
        if (!mIsBluetoothOn) {
            // Builds a new item on every load; it does not reuse an earlier one.
            return new BluetoothOffCardItem(mBluetoothOffViewType);
        } else {
            return null;
        }
    }

    @Override
    public void onNewAccessory(final Accessory lastAccessory) {
        // Moves the connection listener off the old accessory so that it does not keep reporting
        // events.
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        mAccessory = lastAccessory;
        mAccessory.registerConnectionStateListener(this);
    }

    @Override
    public void onAccessoryConnected() {
        // Ignores a second connect while already connected. Only a real change reloads the
        // content.
        if (!mConnected) {
            mConnected = true;
            onContentChanged();
        }
    }

    @Override
    public void onAccessoryDisconnected() {
        if (mConnected) {
            mConnected = false;
            onContentChanged();
        }
    }

    @Override
    public void onBluetoothEnabled() {
        // If the adapter is already on, this does nothing, so a repeated enable event does not
        // reload the card.
        if (!mIsBluetoothOn) {
            mIsBluetoothOn = true;
            onContentChanged();
        }
    }

    @Override
    public void onBluetoothDisabled() {
        // This goes from on to off, which makes the next load return the Bluetooth Off card.
        if (mIsBluetoothOn) {
            mIsBluetoothOn = false;
            onContentChanged();
        }
    }
}
