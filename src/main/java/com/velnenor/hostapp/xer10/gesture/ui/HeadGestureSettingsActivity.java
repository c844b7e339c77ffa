package com.velnenor.hostapp.xer10.gesture.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.BaseSwitchSettingsActivity;

/**
 * Head gesture settings: the main switch turns head gestures on or off, and the list below
 * chooses what the gestures answer.
 */
public class HeadGestureSettingsActivity extends BaseSwitchSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new HeadGestureSettingsFragment()).commit();
        }
    }

    @Override
    protected String getSwitchPreferenceKey() {
        return getString(R.string.head_gesture_pref_key);
    }

    @Override
    protected int getSwitchPreferenceId() {
        return R.id.switch_id_head_gesture;
    }

    @Override
    protected int getHeaderImageId(boolean isOn) {
        return R.drawable.host_head_gesture_image;
    }

    @Override
    protected int getHeaderTextId(boolean isOn) {
        return R.string.host_strings_head_gesture_description_txt;
    }

    /**
     * The rows of the head gesture uses, each a HeadGestureCheckBoxPreference.
     */
    public static class HeadGestureSettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.host_head_gesture_settings_preference);
        }
    }
}
