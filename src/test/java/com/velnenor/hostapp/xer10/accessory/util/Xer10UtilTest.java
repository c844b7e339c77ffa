/*
 * Checks how Xer10Util.convertBatteryLevel turns a headset voltage in millivolts into a percentage
 * level, first with the default table and then after pref_key_caring_charge_mode is set true in
 * the default shared preferences.
 */
package com.velnenor.hostapp.xer10.accessory.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Headset battery voltage to level, by the normal or the battery care table. */
@RunWith(RobolectricTestRunner.class)
public class Xer10UtilTest {

    @Test
    public void levelsFollowTheCapacityTables() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(10, Xer10Util.convertBatteryLevel(app, 3400));
        assertEquals(10, Xer10Util.convertBatteryLevel(app, 3550));
        // 3550 still reads 10 while 3551 reads 20, so a step's upper bound belongs to that step.
        assertEquals(20, Xer10Util.convertBatteryLevel(app, 3551));
        assertEquals(100, Xer10Util.convertBatteryLevel(app, 4100));
        assertEquals(90, Xer10Util.convertBatteryLevel(app, 4000));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_caring_charge_mode", true).commit();
        // With the flag on, 4000 reads 100 instead of 90, while 3550 keeps its 10.
        assertEquals(100, Xer10Util.convertBatteryLevel(app, 4000));
        assertEquals(10, Xer10Util.convertBatteryLevel(app, 3550));
    }
}
