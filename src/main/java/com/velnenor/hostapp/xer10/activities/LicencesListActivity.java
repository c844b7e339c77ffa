/*
 * Plugs the licence list into FragmentHostActivity: the base onCreate sets this string as the
 * toolbar title and adds a new LicencesListFragment only when there is no saved state.
 */
package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.features.deviceinfo.ui.LicencesListFragment;

/**
 * Shows the list of the open source licences.
 */
public class LicencesListActivity extends FragmentHostActivity {

    @Override
    protected int getTitleId() {
        return R.string.host_strings_option_about_open_resource_licenses_txt;
    }

    @Override
    protected Fragment createFragment() {
        return new LicencesListFragment();
    }
}
