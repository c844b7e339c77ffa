package com.velnenor.hdl.uicomponents.switchtoolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.R;

/**
 * This base Activity is responsible for building and managing the toolbar main on/off switch.
 * It grants support for persisting the state(on/off) of the main toggle.
 */
public abstract class BaseToolbarSwitchActivity extends AppCompatActivity {

    private SwitchCompat mOnSwitch;
    private Toolbar mSwitchToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate layout (must be done before accessing toolbar)
        setContentView(getLayoutId());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Setup switch toolbar
        mSwitchToolbar = (Toolbar) findViewById(R.id.toolbar_switch);

        Context context = this;
        int switchStyle = getSwitchStyle();
        // Zero means no custom style, so the switch uses the activity's own theme.
        if (switchStyle != 0) {
            context = new ContextThemeWrapper(this, switchStyle);
        }
        // Create Switch and initiate with persisted value
        mOnSwitch = new SwitchCompat(context);
        mOnSwitch.setSwitchMinWidth(getResources().getDimensionPixelSize(R.dimen.toolbar_switch_width));
        // A view id lets the framework save and restore the checked state when the activity is
        // recreated.
        mOnSwitch.setId(getSwitchPreferenceId());
        // Falls back to getDefaultSwitchState() when nothing has been stored yet.
        boolean isOn = preferences.getBoolean(getSwitchPreferenceKey(), getDefaultSwitchState());
        mOnSwitch.setChecked(isOn);
        // The listener is not attached yet, so setChecked does not report this value. The subclass
        // gets the initial state through this direct call instead.
        onSwitchChanged(isOn);

        // Attach on checked listener to catch toggle change and persist state
        mOnSwitch.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every change is persisted here, whether it comes from the user, a toolbar
                    // click or checkMainSwitch. The title and the subclass callback are kept in
                    // step.
                    preferences.edit().putBoolean(getSwitchPreferenceKey(), isChecked).apply();
                    mSwitchToolbar.setTitle(isChecked ? R.string.uc_toolbar_switch_on : R.string.uc_toolbar_switch_off);
                    BaseToolbarSwitchActivity.this.onSwitchChanged(isChecked);
                }
            });
        // Add switch to toolbar
        final Toolbar.LayoutParams lps = new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL);
        mOnSwitch.setLayoutParams(lps);
        mSwitchToolbar.addView(mOnSwitch);
        // Set title according to the switch state
        mSwitchToolbar.setTitle(mOnSwitch.isChecked() ? R.string.uc_toolbar_switch_on : R.string.uc_toolbar_switch_off);

        // Toolbar onclick listener (toggle switch when toolbar is clicked on)
        mSwitchToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through setChecked, so the listener persists the new state.
                checkMainSwitch(!mOnSwitch.isChecked());
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Picks up a value stored elsewhere while this activity was stopped. The listener fires
        // only when the state actually differs, so an unchanged value triggers no callback.
        final boolean isOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getSwitchPreferenceKey(), getDefaultSwitchState());
        checkMainSwitch(isOn);

        AnalyticsController analyticsController =
            (AnalyticsController) Feature.get("hostapp_feature_analytics", getApplicationContext());
        // The analytics feature may be unavailable, in which case no view is reported.
        if (analyticsController != null) {
            analyticsController.pushAppView(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract int getLayoutId();

    protected abstract String getSwitchPreferenceKey();

    protected boolean getDefaultSwitchState() {
        return false;
    }

    protected abstract int getSwitchStyle();

    protected abstract int getSwitchPreferenceId();

    protected abstract void onSwitchChanged(boolean on);

    /**
     * Check Switch in Toolbar
     *
     * @param on state to apply - true = On
     */
    protected void checkMainSwitch(boolean on) {
        mOnSwitch.setChecked(on);
    }
}
