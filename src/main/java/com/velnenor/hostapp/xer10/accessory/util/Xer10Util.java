package com.velnenor.hostapp.xer10.accessory.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;

/**
 * Utility class for XER10
 *
 */

public class Xer10Util {

    /**
     * Logging tag.
     */
    private static final Class<Xer10Util> LOG_TAG = Xer10Util.class;

    /**
     * Multiplier converting a step of the battery capacity table into
     * the battery remaining level.
     */
    private static final int BATTERY_REMAINING_LV_ADJUSTMENT = 10;

    /**
     * Converts the battery voltage level.
     *
     * @param context Context
     * @param voltage battery voltage
     * @return battery remaining level
     */
    public static int convertBatteryLevel(Context context, int voltage) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isEnabledCaringChargeMode = pref.getBoolean(
                context.getString(R.string.pref_key_caring_charge_mode), false);

        // get battery capacity table from resources
        Resources res = context.getResources();
        int[] batteryCapacityTable = res.getIntArray(isEnabledCaringChargeMode
                ? R.array.caring_charge_battery_capacity_table : R.array.battery_capacity_table);

        // Scans from the top entry down and stops at the first entry the voltage exceeds.
        // levelIndex ends one past that entry, or at 0 if the voltage exceeds none, which includes
        // an empty table.
        int levelIndex = batteryCapacityTable.length;
        while (levelIndex > 0) {
            // step down until the voltage exceeds the table entry
            if (voltage > batteryCapacityTable[levelIndex - 1]) {
                break;
            } else {
                levelIndex--;
            }
        }
        // The extra step makes the lowest result 10 rather than 0. With a 9-entry table and a
        // voltage above its last entry, the result is 10 * (9 + 1) = 100.
        levelIndex++;
        int batteryLevel = BATTERY_REMAINING_LV_ADJUSTMENT * levelIndex;
        HostAppLog.d(LOG_TAG, "caringChargeMode: %b, battery voltage: %d, converted battery lv: %d",
                isEnabledCaringChargeMode, voltage, batteryLevel);
        return batteryLevel;
    }
}
