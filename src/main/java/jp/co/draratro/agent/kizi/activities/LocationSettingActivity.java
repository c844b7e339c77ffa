/*
 * Shows the location setting screen. onCreate inflates the layout, titles the toolbar, makes its
 * navigation button close the activity, and puts a LocationSettingFragment into the container
 * view.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LocationSettingFragment;

/**
 * Activity for the location (weather area) setting page.
 */
public class LocationSettingActivity extends BaseActivity {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_location_setting_activity);

        // Header
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.title)).setText(
                getResources().getString(R.string.sagent_setting_location_title));
        // Navigation only finishes the activity, so the user goes back to the screen that started
        // it; no result is set.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            // Add a fragment for Location setting
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new LocationSettingFragment());
            transaction.commit();
        }
    }
}
