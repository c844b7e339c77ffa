/*
 * Hosts ServiceStatusFragment in the FragmentHostActivity frame, whose toolbar Up button finishes
 * the screen.
 */
package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.ServiceStatusFragment;

/**
 * Shows the service status dashboard page.
 */
public class ServiceStatusActivity extends FragmentHostActivity {

    @Override
    protected int getTitleId() {
        return R.string.host_strings_option_about_service_status_txt;
    }

    @Override
    protected Fragment createFragment() {
        // Called by the base onCreate only without saved state; after recreation the fragment
        // manager restores the existing one.
        return new ServiceStatusFragment();
    }
}
