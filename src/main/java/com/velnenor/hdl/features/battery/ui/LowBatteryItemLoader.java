/*
 * Decides whether to show the low-battery alert row from battery and accessory state.
 * onStartLoading registers three inner listeners with the battery controller, and registers the
 * loader itself with the accessory controller and the current accessory. Each callback asks for a
 * reload through onContentChanged, and the low-battery listener also caches the flag.
 * loadInBackground reads that flag, the accessory's live connection state and the controller's
 * charging state to return a LowBatteryItem or null. onReset removes the same registrations.
 */
package com.velnenor.hdl.features.battery.ui;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.battery.ChargerConnectionListener;
import com.velnenor.hdl.features.battery.LowBatteryListener;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;

public class LowBatteryItemLoader<T>
        extends FirstPageItemLoader
        implements BatteryLevelListener,
        AccessoryListener<T>,
        AccessoryConnectionStateListener {

    private int mBatteryLevel;
    /**
     * Written only by mLowBatteryListener; it stays false until that listener delivers a value.
     */
    private boolean mIsLowBattery;
    private BatteryController mBatteryController;
    private AccessoryController<T> mAccessoryController;
    private Accessory<T> mAccessory;
    private int mAlertImageResId;
    private int mAlertTitleResId;
    private int mAlertTextResId;
    /**
     * Only triggers a reload; the level itself is not stored by this listener.
     */
    private final BatteryLevelListener mBatteryLevelListener = new BatteryLevelListener() {
        @Override
        public void onChange(Integer level) {
            onContentChanged();
        }
    };

    private final LowBatteryListener mLowBatteryListener = new LowBatteryListener() {
        @Override
        public void onChange(Boolean value) {
            mIsLowBattery = value;
            onContentChanged();
        }
    };

    /**
     * Holds no state; charging is read back from the controller during loadInBackground.
     */
    private final ChargerConnectionListener mChargerConnectionListener = new ChargerConnectionListener() {
        @Override
        public void onChange(Boolean value) {
            onContentChanged();
        }
    };

    /**
     * LowBatteryItemLoader constructor.
     * @param viewType to be FirstPage
     */
    public LowBatteryItemLoader(int viewType, int alertImageResId, int alertTitleResId, int alertTextResId) {
        super(viewType);
        this.mAlertImageResId = alertImageResId;
        this.mAlertTitleResId = alertTitleResId;
        this.mAlertTextResId = alertTextResId;
    }

    @Override
    protected void onStartLoading() {
       mBatteryController = (BatteryController) Feature.get(BatteryController.FEATURE_NAME, getContext());
       mBatteryController.registerBatteryLevelListener(mBatteryLevelListener);
       mBatteryController.registerChargerConnectionListener(mChargerConnectionListener);
       mBatteryController.registerLowBatteryListener(mLowBatteryListener);

       mAccessoryController = (AccessoryController<T>) Feature.get("hdl_feature_accessory", getContext());
       mAccessoryController.registerAccessoryListener(this);
       mAccessory = mAccessoryController.getLastAccessory();
       mAccessory.registerConnectionStateListener(this);
    }

    @Override
    protected void onReset() {
        // There are no null checks, so calling this before onStartLoading has set the fields
        // throws NullPointerException.
        mBatteryController.unregisterBatteryLevelListener(mBatteryLevelListener);
        mBatteryController.unregisterChargerConnectionListener(mChargerConnectionListener);
        mBatteryController.unregisterLowBatteryListener(mLowBatteryListener);
        mAccessoryController.unregisterAccessoryListener(this);
        mAccessory.unregisterConnectionStateListener(this);
    }

    @Override
    protected FirstPageItem loadInBackground() {
        FirstPageItem item = null;
        // Example: connected, low battery and not charging give the alert. Plugging in a charger
        // fires the charger listener, the reload sees isCharging true and returns null, and the
        // row is removed.
        if (mAccessory != null && mAccessory.isConnected()) {
            if (mBatteryController != null && mIsLowBattery) {
                if (!mBatteryController.isCharging()) {
                    item = new LowBatteryItem(mViewType, mAlertImageResId, mAlertTitleResId, mAlertTextResId);
                }
            }
        }
        return item;
    }

    @Override
    public void onAccessoryConnected() {
        onContentChanged();
    }

    @Override
    public void onAccessoryDisconnected() {
        onContentChanged();
    }

    @Override
    public void onNewAccessory(Accessory<T> accessory) {
        // Moves the connection-state registration to the new accessory; loadInBackground queries
        // the accessory's connection directly, so no cached flag needs updating here.
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        mAccessory = accessory;
        mAccessory.registerConnectionStateListener(this);
    }

    @Override
    public void onChange(Integer level) {
        // Reloads only when the level differs from the last one stored by this method.
        if (mBatteryLevel != level) {
            mBatteryLevel = level;
            onContentChanged();
        }
    }
};
