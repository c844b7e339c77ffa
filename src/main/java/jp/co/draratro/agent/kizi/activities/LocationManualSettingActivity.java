/*
 * Hosts the manual location setting screen: it sets the layout, makes the toolbar's navigation
 * icon close the activity, and on first creation places a LocationManualSettingFragment into the
 * container. On recreation the fragment manager restores the fragment itself, so the activity only
 * inserts it when there is no saved state.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LocationManualSettingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationManualSettingActivity extends BaseActivity {

    private final Logger mLogger = LoggerFactory.getLogger(LocationManualSettingActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_location_setting_activity);

        initLayout();

        if (savedInstanceState == null) {
            changeFragment(new LocationManualSettingFragment());
        }

    }

    private void initLayout() {
        mLogger.debug("initLayout is called.");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.sagent_search_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Uses replace rather than add, so any fragment already in the container is removed before
        // the new one goes in.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

}
