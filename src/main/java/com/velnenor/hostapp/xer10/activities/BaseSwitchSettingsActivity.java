package com.velnenor.hostapp.xer10.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.switchtoolbar.BaseToolbarSwitchActivity;
import com.velnenor.hostapp.xea10.R;

/**
 * Base activity for settings with on/off toggle switch
 *
 */

public abstract class BaseSwitchSettingsActivity extends BaseToolbarSwitchActivity {

    private SharedPreferences mSharedPreferences;

    /**
     * SharedPreference change listener.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
        new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                // Only the key backing this screen's switch is mirrored. A change made elsewhere
                // moves the switch to match, and a missing value reads as false.
                if (key.equals(getSwitchPreferenceKey())) {
                    checkMainSwitch(sharedPreferences.getBoolean(key, false));
                }
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and removed in onDestroy, so the switch keeps following the preference
        // even while the activity is stopped.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(
                mOnSharedPreferenceChangeListener);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(
                mOnSharedPreferenceChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity but still falls through, so the result comes from
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getSwitchStyle() {
        return R.style.ToolbarSwitchStyle_Switch;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_settings;
    }

    @Override
    protected void onSwitchChanged(boolean isOn) {
      //change the header elements
        ((ImageView) findViewById(R.id.settings_header_image)).setImageResource(
                getHeaderImageId(isOn));
        ((TextView) findViewById(R.id.settings_header_text)).setText(getHeaderTextId(isOn));
        //change the "disable" layer
        View disableView = findViewById(R.id.settings_disable_view);
        disableView.setBackgroundColor(
                ContextCompat.getColor(this, R.color.disabled_settings_view_mask_color));
        // The mask covers the settings only while the switch is off, which blocks interaction with
        // them.
        if (isOn) {
            disableView.setVisibility(View.GONE);
        } else {
            disableView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean getDefaultSwitchState() {
        // On by default. Subclasses override this where the feature starts disabled.
        return true;
    }

   /**
    * Returns the res-id of the header's image, which depends on the switch state.
    *
    * @param isOn true if switch is enabled, otherwise false
    * @return the res-id of the header's image
    */
   protected abstract int getHeaderImageId(boolean isOn);

   /**
    * Returns the res-id of the header's text, which depends on the switch state.
    *
    * @param isOn true if switch is enabled, otherwise false
    * @return the res-id of the header's text
    */
   protected abstract int getHeaderTextId(boolean isOn);
}
