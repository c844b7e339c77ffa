/*
 * Fills the FragmentHostActivity template for the short and long press settings, whose onCreate
 * sets this toolbar title and adds the fragment only on a fresh start.
 */
package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.KeyBehaviorsSettingsFragment;

/**
 * Shows the short and long press settings entries.
 */
public class KeyBehaviorsSettingsActivity extends FragmentHostActivity {

    @Override
    protected int getTitleId() {
        return R.string.host_strings_key_behaviors_title_txt;
    }

    @Override
    protected Fragment createFragment() {
        return new KeyBehaviorsSettingsFragment();
    }
}
