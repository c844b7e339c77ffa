/*
 * Logs the child fragment back stack depth each time it changes. The listener is added in onResume
 * and removed in onPause, so logging happens only while the fragment is resumed and no listener is
 * left on the manager after a pause.
 */
package com.velnenor.hostapp.xer10.activities.fragments;

import android.app.Fragment;
import android.app.FragmentManager;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Stepper Fragment class.
 */
public class StepperFragment extends Fragment {
    private static final Class<StepperFragment> LOG_TAG = StepperFragment.class;

    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    HostAppLog.d(LOG_TAG, "onBackStackChanged stack :" +
                            getChildFragmentManager().getBackStackEntryCount());
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }
}
