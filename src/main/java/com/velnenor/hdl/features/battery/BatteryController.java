package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.StickyChangeNotifier;

/**
 * Controller which keep battery status.
 */
public class BatteryController {
    /**
     * Feature name used to access {@link BatteryController}.
     */
    public static final String FEATURE_NAME = "hostapp_feature_battery";

    /**
     * Battery level value which represent unknown level.
     */
    public final static int BATTERY_LEVEL_UNKNOWN = -1;

    /**
     * Battery level value which represent full level.
     */
    public final static int BATTERY_LEVEL_FULL = 100;

    /**
     * Only the level notifier gets a value at construction. The charger and low-battery notifiers
     * get their first value on the first setCharging or setLowBattery call.
     */
    private final ChangeNotifier<Integer> mBatteryLevelNotifier = new StickyChangeNotifier<>();
    private final ChangeNotifier<Boolean> mChargerConnectionNotifier = new StickyChangeNotifier<>();
    private final ChangeNotifier<Boolean> mLowBatteryNotifier = new StickyChangeNotifier<>();
    /**
     * Both flags read false until their setters are called.
     */
    private boolean mIsCharging;
    private boolean mIsLowBattery;
    private int mBatteryLevel;

    /**
     * Constructor used to create controller instance.
     */
    public BatteryController() {
        // Starting at UNKNOWN (-1) rather than 0 keeps "no reading yet" apart from an empty
        // battery.
        mBatteryLevel = BATTERY_LEVEL_UNKNOWN;
        mBatteryLevelNotifier.notifyChange(mBatteryLevel);

    }

    /**
     * Update battery level with new value.
     *
     * @param newLevel Current battery level.
     */
    public void updateBatteryLevel(final int newLevel) {
        // Accepted range is -1 to 100 inclusive, where -1 means unknown. Values such as -2 or 101
        // throw and leave the stored level and listeners untouched.
        if ((newLevel < BATTERY_LEVEL_UNKNOWN) || (newLevel > BATTERY_LEVEL_FULL)) {
            throw new IllegalArgumentException("Illegal battery level: " + newLevel);
        }

        // Stored before notifying, so getBatteryLevel already returns the new value inside
        // listener callbacks.
        mBatteryLevel = newLevel;

        // Called on every update, even when the value is unchanged. Whether repeats reach
        // listeners depends on the notifier.
        mBatteryLevelNotifier.notifyChange(mBatteryLevel);
    }

    /**
     * Register listener which will be notified when Battery Level values will be changed.
     *
     * @param listener {@link BatteryLevelListener} instance which will be notified when Battery Level values will
     *        be changed.
     */
    public void registerBatteryLevelListener(final BatteryLevelListener listener) {
        // To stop updates, pass the same listener instance to unregisterBatteryLevelListener.
        mBatteryLevelNotifier.addListener(listener);
    }

    /**
     * Unregister listener which will be notified when Battery Level values will be changed.
     *
     * @param listener {@link BatteryLevelListener} instance which will be notified when Battery Level values will
     *        be changed.
     */
    public void unregisterBatteryLevelListener(final BatteryLevelListener listener) {
        mBatteryLevelNotifier.removeListener(listener);
    }

    /**
     * Register listener which will be notified when Charger connection states will be changed.
     *
     * @param listener {@link ChargerConnectionListener} instance which will be notified when Charger connection
     *        states will be changed.
     */
    public void registerChargerConnectionListener(final ChargerConnectionListener listener) {
        mChargerConnectionNotifier.addListener(listener);
    }

    /**
     * Unregister listener which will be notified when Charger connection states will be changed.
     *
     * @param listener {@link ChargerConnectionListener} instance which will be notified when Charger connection
     *        states will be changed.
     */
    public void unregisterChargerConnectionListener(final ChargerConnectionListener listener) {
        mChargerConnectionNotifier.removeListener(listener);
    }

    /**
     * Register listener which will be notified when "low battery" status will changed.
     *
     * @param listener {@link LowBatteryListener} instance which  will be notified when "low battery" status will
     * be changed.
     */
    public void registerLowBatteryListener(final LowBatteryListener listener) {
        mLowBatteryNotifier.addListener(listener);
    }

    /**
     * Unregister listener which will be notified when "low battery" status will changed.
     *
     * @param listener {@link LowBatteryListener} instance which  will be notified when "low battery" status will
     * be changed.
     */
    public void unregisterLowBatteryListener(final LowBatteryListener listener) {
        mLowBatteryNotifier.removeListener(listener);
    }

    /**
     * Check device charging status.
     *
     * @return True if device is currently charging.
     */
    public boolean isCharging() {
        return mIsCharging;
    }

    /**
     * Set new charging status.
     *
     * @param isCharging If True - device will be detect as currently charging, and all listeners will be
     *        informed about it.
     */
    public void setCharging(final boolean isCharging) {
        // Set before notifying, so isCharging matches the value listeners receive.
        mIsCharging = isCharging;

        mChargerConnectionNotifier.notifyChange(mIsCharging);
    }

    /**
     * Check device battery level status. True means "low battery".
     *
     * @return  True if device have "low battery" status.
     */
    public boolean isLowBattery() {
        return mIsLowBattery;
    }

    /**
     * Set device  battery level status is or is not in "low battery" status.
     *
     * @param isLowBattery  True if device has "low battery" status.
     */
    public void setLowBattery(final boolean isLowBattery) {
        // Set before notifying, so isLowBattery matches the value listeners receive.
        mIsLowBattery = isLowBattery;

        mLowBatteryNotifier.notifyChange(mIsLowBattery);
    }

    /**
     * Retrieve last defined battery level.
     *
     * @return Current battery level.
     */
    public int getBatteryLevel() {
       return mBatteryLevel;
    }
}
