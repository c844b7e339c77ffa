/*
 * Hosts LicenceFragment under the same toolbar title as the licence list.
 */
package com.velnenor.hostapp.xer10.features.deviceinfo.ui;

import android.app.Fragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.FragmentHostActivity;

/**
 * Shows the text of one licence (extra LicencesListFragment.LICENCE_EXTRA, a string res-id).
 */
public class LicenceActivity extends FragmentHostActivity {

    @Override
    protected int getTitleId() {
        return R.string.host_strings_option_about_open_resource_licenses_txt;
    }

    @Override
    protected Fragment createFragment() {
        // The whole extras bundle, null when the intent carries none, is handed to
        // LicenceFragment.newInstance.
        return LicenceFragment.newInstance(getIntent().getExtras());
    }
}
