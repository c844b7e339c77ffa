/*
 * Turns the platform's battery broadcast into a BatteryStatus. Registering a null receiver for
 * ACTION_BATTERY_CHANGED returns the last sticky broadcast without subscribing, so nothing needs
 * unregistering. Each extra is read with -1 as its default, and the platform's status and plug
 * codes are mapped onto the app's own enums.
 */
package com.draratro.csx.sagent.util.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.SystemContext;

/**
 * Reads the phone's battery from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryUtil {

    private BatteryUtil() {
    }

    /**
     * Never null: without the broadcast the status is unknown (level -1).
     */
    public static BatteryStatus getBatteryStatus(SystemContext systemContext) {
        final Context context = SystemContextAndroid.getApplicationContext(systemContext);
        final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            // With no broadcast, a level and scale of -1 make isValidLevel false, so getPercentage
            // reports -1.
            return new BatteryStatus(-1, -1, BatteryStatus.Charging.UNKNOWN, BatteryStatus.Plugged.UNKNOWN);
        }
        // A missing extra leaves -1, which BatteryStatus treats as unknown.
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        final BatteryStatus.Charging charging;
        // Discharging and not-charging both become NOT_CHARGING. A missing status (-1), or any
        // other code, becomes UNKNOWN.
        switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            case BatteryManager.BATTERY_STATUS_FULL:
                charging = BatteryStatus.Charging.FULL;
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                charging = BatteryStatus.Charging.CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                charging = BatteryStatus.Charging.NOT_CHARGING;
                break;
            default:
                charging = BatteryStatus.Charging.UNKNOWN;
                break;
        }

        final BatteryStatus.Plugged plugged;
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
            // The platform reports 0 when no power source is connected, and this maps to NONE. A
            // missing extra (-1) or an unlisted code falls to UNKNOWN.
            case 0:
                plugged = BatteryStatus.Plugged.NONE;
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugged = BatteryStatus.Plugged.AC;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugged = BatteryStatus.Plugged.USB;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugged = BatteryStatus.Plugged.WIRELESS;
                break;
            default:
                plugged = BatteryStatus.Plugged.UNKNOWN;
                break;
        }
        return new BatteryStatus(level, scale, charging, plugged);
    }
}
