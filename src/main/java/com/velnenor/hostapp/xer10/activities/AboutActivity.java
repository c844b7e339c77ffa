package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.features.deviceinfo.ui.AboutFragment;

/**
 * Shows the about list: versions, terms, privacy, licences and service status.
 */
public class AboutActivity extends FragmentHostActivity {

    @Override
    protected int getTitleId() {
        return R.string.host_strings_about_title_txt;
    }

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
