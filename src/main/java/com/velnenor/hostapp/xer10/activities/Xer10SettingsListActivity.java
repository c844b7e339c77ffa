/*
 * Fills FragmentHostActivity with the headset settings list: the base class shows this title on
 * the toolbar and adds Xer10SettingsFragment when no saved state exists.
 */
package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.Xer10SettingsFragment;

/**
 * Shows the list of the headset settings.
 */
public class Xer10SettingsListActivity extends FragmentHostActivity {

    @Override
    protected int getTitleId() {
        return R.string.host_strings_settings_card_title_txt;
    }

    @Override
    protected Fragment createFragment() {
        return new Xer10SettingsFragment();
    }
}
