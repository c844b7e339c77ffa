/*
 * Relays battery level, charging state and the low-battery flag from the accessory to a
 * BatteryController, and sends the caring-charge setting to the accessory. enable registers a
 * message listener on the last accessory, subscribes to charger connection events, sends the
 * current caring-charge mode, resets the cached state, starts a ten-minute polling timer and
 * listens for preference changes. The response to the caring-charge request triggers registration
 * of a low-battery threshold and a fresh level request. Level and charger messages update two
 * cached fields, which are then posted together to the controller on the main thread. disable
 * reverses this and reports an unknown level with no charger; onServiceDestroy stops only the
 * timer.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calterex.gaia.library.Gaia;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.accessory.util.Xer10Util;
import com.velnenor.hostapp.xer10.commands.BatteryLevelRequest;
import com.velnenor.hostapp.xer10.commands.BatteryLevelResponse;
import com.velnenor.hostapp.xer10.commands.ChargerConnectionEvent;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.EventRegistrationRequest;
import com.velnenor.hostapp.xer10.commands.SetCaringChargeRequest;
import com.velnenor.hostapp.xer10.settings.BatteryCareSettings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Connects the cradle to its Battery level controller.
 */
public class BatteryFeatureBridge
        implements AccessoryFeatureBridge, Xer10AccessoryService.AccessoryServiceListener {

    private static final Class<BatteryFeatureBridge> LOG_TAG = BatteryFeatureBridge.class;

    private final BatteryController mController;
    private final AccessoryController<Command> mAccessoryController;

    private Context mContext;
    /**
     * Controller updates always run on the main looper, because they can start from the Timer's
     * own thread as well as from message callbacks.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written by the message listener and read later by the runnable in updateController.
     */
    private int mLastBatteryLevel;
    private boolean mLastChargerConnection;
    private BatteryCareSettings mBatteryCareSettings;

    private Timer mBatteryPollingTimer;
    /**
     * 1000 * 60 * 10 = 600000 ms between level requests.
     */
    private static final int POLLING_PERIOD = 1000 * 60 * 10;  // 10 minutes
    /**
     * With a delay of 0, the first request is sent as soon as polling starts.
     */
    private static final int POLLING_DELAY = 0;  // No delay

    private final AccessoryMessageListener<Command> mBatteryMessageHandler
            = new AccessoryMessageListener<Command>() {

        @Override
        public void onMessageReceived(final Command command) {
            HostAppLog.d(LOG_TAG, "onMessageReceived");
            HostAppLog.d(LOG_TAG, " command: " + command);
            switch (command.getType()) {
                case BATTERY_LEVEL_RESPONSE:
                    final int batteryLevel = ((BatteryLevelResponse) command).getBatteryLevel();
                    HostAppLog.d(LOG_TAG, "batteryLevel: " + batteryLevel);
                    // The raw value from the accessory is converted before caching, so the two
                    // logged values can differ.
                    mLastBatteryLevel = Xer10Util.convertBatteryLevel(mContext, batteryLevel);
                    HostAppLog.d(LOG_TAG, "lastBatteryLevel: " + mLastBatteryLevel);
                    // updateController sends both cached values, so a level update also resends
                    // the charging state.
                    updateController();
                    break;
                case CHARGER_CONNECTION_EVENT:
                    final ChargerConnectionEvent event = (ChargerConnectionEvent) command;
                    mLastChargerConnection = event.isChargerConnected();
                    HostAppLog.d(LOG_TAG, "lastChargerConnection: " + mLastChargerConnection);
                    updateController();
                    break;
                case LOW_BATTERY_EVENT:
                    // The flag is only ever set to true here; disable is the only place that
                    // clears it.
                    mController.setLowBattery(true);
                    break;
                case SET_CARING_CHARGE_RESPONSE:
                    // The threshold is registered only after the accessory acknowledges the
                    // caring-charge mode, so the capacity chosen matches the mode just sent.
                    registerBatteryLowEvent();
                    requestBatteryLevel();
                    break;
                default:
                    break;
            }
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                                      final String key) {
                    // Only the caring-charge mode key triggers a resend; changes to other
                    // preferences are ignored.
                    if (mContext.getString(R.string.pref_key_caring_charge_mode).equals(key)) {
                        setCurrentCaringChargeMode();
                    }
                }
            };

    /**
     * Constructor of BatteryFeatureBridge.
     *
     * @param context is a context of application.
     * @param batteryController is a {@link BatteryController}
     * @param accessoryController is a {@link AccessoryController}
     */
    public BatteryFeatureBridge(final Context context, final BatteryController batteryController,
                                final AccessoryController<Command> accessoryController) {
        mContext = context;
        mController = batteryController;
        mAccessoryController = accessoryController;
        mBatteryCareSettings = new BatteryCareSettings(mContext);
    }

    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "Enabling bridge");
        // The listener is registered before any request is posted, so replies to the requests
        // below have a listener to reach.
        registerBatteryLevelNotifications();
        registerChargerConnectionEvent();
        setCurrentCaringChargeMode();
        mLastChargerConnection = false;
        // The level stays unknown until the first BATTERY_LEVEL_RESPONSE arrives.
        mLastBatteryLevel = BatteryController.BATTERY_LEVEL_UNKNOWN;
        // Because the delay is 0, a level request goes out here and another after the
        // caring-charge response arrives.
        startBatteryPolling();
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    @Override
    public void disable() {
        // Handle feature disable.
        HostAppLog.d(LOG_TAG, "Disabling bridge");
        unregisterBatteryLevelNotifications();

        mLastChargerConnection = false;
        mLastBatteryLevel = BatteryController.BATTERY_LEVEL_UNKNOWN;

        // The cleared flag and the reset values are pushed so the controller no longer shows stale
        // battery state.
        mController.setLowBattery(false);
        updateController();

        stopBatteryPolling();
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    @Override
    public void onServiceDestroy() {
        // Only the timer is stopped here; the message and preference listeners stay registered.
        stopBatteryPolling();
    }

    private void registerBatteryLevelNotifications() {
        mAccessoryController.getLastAccessory().registerMessageListener(mBatteryMessageHandler);
    }

    private void unregisterBatteryLevelNotifications() {
        mAccessoryController.getLastAccessory().unregisterMessageListener(mBatteryMessageHandler);
    }

    private void updateController() {
        // The runnable reads the fields when it runs, not when it is posted, so it can carry
        // values from a later message.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mController.setCharging(mLastChargerConnection);
                mController.updateBatteryLevel(mLastBatteryLevel);
            }
        });
    }

    private void registerChargerConnectionEvent() {
        final Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        accessory.post(new EventRegistrationRequest(Gaia.EventId.CHARGER_CONNECTION));
    }

    private void registerBatteryLowEvent() {
        final boolean careChargeEnabled = mBatteryCareSettings.isCaringChargeModeEnabled();
        // The threshold resource depends on the mode. For example, with caring charge enabled it
        // reads caring_charge_battery_capacity_15, otherwise battery_capacity_15.
        final int capacity = mContext.getResources().getInteger(
                careChargeEnabled ? R.integer.caring_charge_battery_capacity_15
                        : R.integer.battery_capacity_15);
        mAccessoryController.getLastAccessory()
                .<Command>post(new EventRegistrationRequest(Gaia.EventId.BATTERY_LOW_THRESHOLD,
                        capacity));
    }

    private void setCurrentCaringChargeMode() {
        final boolean caringCharge = mBatteryCareSettings.isCaringChargeModeEnabled();
        // Only the first value sent depends on the setting; the second is always
        // FACTORY_CHARGING_MODE.
        int chargeLimit = caringCharge ? SetCaringChargeRequest.LOW_BATTERY_MODE
                : SetCaringChargeRequest.HIGH_BATTERY_MODE;
        mAccessoryController.getLastAccessory()
                .post(new SetCaringChargeRequest(chargeLimit,
                        SetCaringChargeRequest.FACTORY_CHARGING_MODE));
    }

    private void startBatteryPolling() {
        // The null check keeps a repeated enable from starting a second timer.
        if (mBatteryPollingTimer == null) {
            // false makes the timer thread a non-daemon thread, so it runs until cancel is called.
            mBatteryPollingTimer = new Timer(false);
            mBatteryPollingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestBatteryLevel();
                }
            }, POLLING_DELAY, POLLING_PERIOD);
        }
    }

    private void requestBatteryLevel() {
        final Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        // The timer can fire when no accessory is available; in that case no request is sent.
        if (accessory != null) {
            accessory.post(new BatteryLevelRequest());
        }
    }

    private void stopBatteryPolling() {
        if (mBatteryPollingTimer != null) {
            mBatteryPollingTimer.cancel();
            // Clearing the field lets a later startBatteryPolling create a new timer, since a
            // cancelled Timer cannot be reused.
            mBatteryPollingTimer = null;
        }
    }
}
