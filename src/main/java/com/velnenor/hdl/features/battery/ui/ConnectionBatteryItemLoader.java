/*
 * Builds the connection and battery first-page row from two controllers fetched through Feature.
 * onStartLoading registers the loader for battery level changes, accessory replacement and
 * connection state. Each callback updates the cached level or connected flag and calls
 * onContentChanged, and loadInBackground turns that cached state into a ConnectionBatteryItem or
 * null. onReset removes the same registrations, so it pairs with onStartLoading.
 */
package com.velnenor.hdl.features.battery.ui;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.battery.R;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hdl.uicomponents.firstpage.UiStatus;

/**
 * Loader for the ConnectionBatteryItem.
 * @param <T> Accessory
 */
public class ConnectionBatteryItemLoader<T> extends FirstPageItemLoader
        implements BatteryLevelListener, AccessoryListener<T>, AccessoryConnectionStateListener {
    /**
     * Starts at 0, so no item is produced until a level above 0 arrives through onChange.
     */
    private int mBatteryLevel = 0;
    private boolean mIsConnected = false;
    private final int mConnectedResId;
    private BatteryController mBatteryController;
    private AccessoryController<T> mAccessoryController;
    private Accessory<T> mAccessory;
    private UiStatus mItemStatus;
    private static final Class<ConnectionBatteryItemLoader> LOG_TAG = ConnectionBatteryItemLoader.class;

    /**
     * Constructor.
     *
     * @param connectedResId connected icon id
     * @param viewType for FirstPage
     * @param status UiStatus of the item
     */
    public ConnectionBatteryItemLoader(int connectedResId, int viewType, UiStatus status) {
        super(viewType);
        mConnectedResId = connectedResId;
        mItemStatus = status;
    }

    @Override
    public void onStartLoading() {
        mBatteryController = (BatteryController) Feature.get(BatteryController.FEATURE_NAME, getContext());
        mBatteryController.registerBatteryLevelListener(this);

        mAccessoryController = (AccessoryController<T>) Feature.get("hdl_feature_accessory", getContext());
        mAccessoryController.registerAccessoryListener(this);
        mAccessory = mAccessoryController.getLastAccessory();
        mAccessory.registerConnectionStateListener(this);
        // The connected flag is read once here; after that it changes only through the connect and
        // disconnect callbacks.
        mIsConnected = mAccessory.isConnected();
    }

    @Override
    public void onReset() {
        // The null checks let onReset run even if onStartLoading never ran or stopped partway.
        if (mBatteryController != null) {
            mBatteryController.unregisterBatteryLevelListener(this);
        }
        if (mAccessoryController != null) {
            mAccessoryController.unregisterAccessoryListener(this);
        }
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
    }

    /**
     * Charging state is read from the controller at load time. This loader has no charger
     * listener, so the icon follows charging only when some other change triggers a reload.
     */
    private int getChargingStateIcon() {
        if (mBatteryController.isCharging()) {
            return R.drawable.charging_battery_level;
        }
        return R.drawable.battery_level;
    }

    @Override
    public FirstPageItem loadInBackground() {
        FirstPageItem item = null;
        // Example: enabled, connected and level 40 give a row; level -1 (unknown) or 0 gives null,
        // as does a disconnected accessory or a disabled status. The item is always built with the
        // connected flag set, since only connected states reach this point.
        if (mItemStatus.isEnabled() && mIsConnected && mBatteryLevel > 0) {
           item = new ConnectionBatteryItem(mConnectedResId, true, getChargingStateIcon(), mBatteryLevel, mViewType);
        }
        return item;
    }

    @Override
    public void onChange(Integer batteryLevel) {
        HostAppLog.d(LOG_TAG, "onBatteryChange " + batteryLevel);
        if(mBatteryLevel != batteryLevel) {
            mBatteryLevel = batteryLevel;
        }
        onContentChanged();
    }

    @Override
    public void onNewAccessory(Accessory<T> newAccessory) {
        // Moves the connection-state registration from the old accessory to the new one.
        // mIsConnected is not reread, so it keeps its previous value until the next connect or
        // disconnect callback.
        HostAppLog.d(LOG_TAG, "onNewAccessory");
        if(mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        mAccessory = newAccessory;
        mAccessory.registerConnectionStateListener(this);
    }

    @Override
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected");
        // Reloads only on an actual transition, so repeated connect events trigger nothing.
        if (!mIsConnected) {
            mIsConnected = true;
            onContentChanged();
        }
    }

    @Override
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryDisconnected");
        if (mIsConnected) {
            mIsConnected = false;
            onContentChanged();
        }
    }
}
