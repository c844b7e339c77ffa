/*
 * Shows the license screen. It inflates the layout, gives the toolbar a fixed title and a
 * navigation button that closes the activity, and puts an AboutLicenseFragment into the container
 * view on a fresh start only.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.kizi.fragments.setting.AboutLicenseFragment;

/**
 * Activity for License page.
 *
 */
public class AboutLicenseActivity extends BaseActivity {

    // <editor-fold desc="Fields">
    private Toolbar mToolbar;
    // </editor-fold>

    // <editor-fold desc="Overrides">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_about_license_activity);

        // Header
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.title)).setText(getResources().getString(R.string.sagent_menu_license));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation does nothing but finish, so the user leaves this screen with no
                // result set.
                finish();
            }
        });

        // Add the fragment only when there is no saved state. After recreation the fragment
        // manager restores the earlier fragment, and adding it again would stack a second copy in
        // the container.
        if (savedInstanceState == null) {
            // Add a fragment for License
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new AboutLicenseFragment());
            transaction.commit();
        }
    }
    // </editor-fold>
}
