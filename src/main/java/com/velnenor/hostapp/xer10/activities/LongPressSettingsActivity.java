/*
 * Settings screen for the long-press command. The base class's switch is bound to
 * long_press_pref_key, and the content area holds a LongPressSettingsFragment. Header image and
 * text are the same in either switch state.
 */
package com.velnenor.hostapp.xer10.activities;

import android.os.Bundle;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.LongPressSettingsFragment;

/**
 * Activity to handle long press settings
 *
 */

public class LongPressSettingsActivity extends BaseSwitchSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate, including recreation, so it replaces any fragment restored into
        // that container. The tag lets the fragment be found later.
        getFragmentManager()
        .beginTransaction()
        .replace(android.support.design.R.id.content, new LongPressSettingsFragment(), LongPressSettingsFragment.TAG)
        .commit();
    }

    @Override
    protected String getSwitchPreferenceKey() {
        return getString(R.string.long_press_pref_key);
    }

    @Override
    protected int getSwitchPreferenceId() {
        return R.id.switch_id_long_press;
    }

    @Override
    protected int getHeaderImageId(boolean isOn) {
        return R.drawable.host_long_press_command_image;
    }

    @Override
    protected int getHeaderTextId(boolean isOn) {
        return R.string.host_strings_long_press_command_introduction_txt;
    }
}
