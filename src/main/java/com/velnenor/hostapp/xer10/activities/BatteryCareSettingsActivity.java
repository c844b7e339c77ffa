/*
 * Settings screen for caring charge mode. The switch is bound to the preference key that
 * Xer10Util.convertBatteryLevel reads to choose the caring-charge battery capacity table.
 */
package com.velnenor.hostapp.xer10.activities;

import com.velnenor.hostapp.xea10.R;

/**
 * This activity enable/disable caring charge mode setting.
 *
 */

public class BatteryCareSettingsActivity extends BaseSwitchSettingsActivity {

    @Override
    protected String getSwitchPreferenceKey() {
        return getString(R.string.pref_key_caring_charge_mode);
    }

    /**
     * Overrides the base default of true, so the switch starts off when the key has never been
     * set.
     */
    @Override
    protected boolean getDefaultSwitchState() {
        return false;
    }

    @Override
    protected int getSwitchPreferenceId() {
        return R.id.switch_id_battery_care;
    }

    @Override
    protected int getHeaderImageId(boolean isOn) {
        return  R.drawable.host_battery_care_image;
    }

    @Override
    protected int getHeaderTextId(boolean isOn) {
        return R.string.host_strings_settings_battery_care_description_txt;
    }


}
