/*
 * Keeps one boolean, whether caring charge mode is on, in the app's default shared preferences.
 * The constructor stores false when the key is missing, so the stored value exists before anything
 * reads it.
 */
package com.velnenor.hostapp.xer10.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea10.R;

/**
 * This class handles battery care settings
 */
public class BatteryCareSettings {
    private static final boolean DEFAULT_IS_BATTERY_CARE_ENABLED = false;

    private Context mContext;

    private SharedPreferences mPreferences;

    public BatteryCareSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Writes only when the key is absent, so creating another instance never overwrites a
        // value the user already chose.
        if (!mPreferences.contains(mContext.getString(R.string.pref_key_caring_charge_mode))) {
            mPreferences.edit().putBoolean(
                    mContext.getString(R.string.pref_key_caring_charge_mode),
                    DEFAULT_IS_BATTERY_CARE_ENABLED).apply();
        }

    }

    /**
     * Returns true if caring charge (Battery Care) mode is enabled.
     */
    public boolean isCaringChargeModeEnabled() {
        // The fallback is the same false that the constructor seeds, so the result is false
        // whenever the key is missing.
        return mPreferences.getBoolean(mContext.getString(R.string.pref_key_caring_charge_mode),
                DEFAULT_IS_BATTERY_CARE_ENABLED);
    }
}
