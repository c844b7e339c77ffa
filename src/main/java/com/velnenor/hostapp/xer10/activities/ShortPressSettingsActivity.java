/*
 * Shows the on/off setting for the short-press command once the tutorial is complete, and
 * otherwise sends the user to the welcome screen instead. The overrides give the switch base class
 * its preference key, switch id, header image and header text.
 */
package com.velnenor.hostapp.xer10.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;

import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.activities.fragments.ShortPressSettingsFragment;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

/**
 * Settings screen for the short press command.
 */

public class ShortPressSettingsActivity extends BaseSwitchSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(this);
        // Unfinished tutorial: the welcome screen opens and this activity finishes, and the return
        // skips starting the service and adding the fragment.
        if (!tutorialSettingsManager.isTutorialProgressCompleted()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            if (!isFinishing()) {
                finish();
            }
            return;
        } else {
            Xer10AccessoryService.startAccessoryService(this);

            ShortPressSettingsFragment fragment = new ShortPressSettingsFragment();
            // R here is the support design library's R, so R.id.content is that library's id,
            // while the app's own resources are named with the full com.velnenor.hostapp.xea10.R
            // path.
            getFragmentManager().beginTransaction().replace(R.id.content, fragment, ShortPressSettingsFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected String getSwitchPreferenceKey() {
        return getString(com.velnenor.hostapp.xea10.R.string.short_press_pref_key);
    }

    @Override
    protected int getSwitchPreferenceId() {
        return com.velnenor.hostapp.xea10.R.id.switch_id_short_press;
    }

    @Override
    protected int getHeaderImageId(boolean isChecked) {
        // The same image is returned whether the switch is on or off.
        return com.velnenor.hostapp.xea10.R.drawable.host_short_press_command_image;
    }

    @Override
    protected int getHeaderTextId(boolean isChecked) {
        // The description text does not depend on the switch state either.
        return com.velnenor.hostapp.xea10.R.string.host_strings_settings_short_press_description_txt;
    }
}
