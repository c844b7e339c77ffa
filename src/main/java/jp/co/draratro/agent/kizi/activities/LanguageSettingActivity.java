/*
 * Shows the language setting screen after checking who opened it. When the activity is started for
 * a result, the caller's package must pass PartnerAppChecker.checkPartner or checkPlugin, or the
 * activity finishes at once. When it is started without a result, getCallingActivity returns null
 * and no check is made. A permitted start gets a toolbar with a back button and, on first
 * creation, a LanguageSettingFragment given the NotificationUtil instance.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LanguageSettingFragment;
import jp.co.draratro.agent.kizi.utils.NotificationUtil;
import jp.co.draratro.agent.service.security.PartnerAppChecker;

/**
 * Activity for Language setting page.
 */
public class LanguageSettingActivity extends BaseActivity {

    // <editor-fold desc="Fields">

    private Toolbar mToolbar;

    // </editor-fold>

    // <editor-fold desc="Overrides">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_language_setting_activity);

        // check partner app
        ComponentName componentName = getCallingActivity();
        // Passing either check is enough. The return after finish skips the toolbar and fragment
        // setup, which would otherwise still run on a finishing activity.
        if (componentName != null && !PartnerAppChecker.checkPartner(this, componentName.getPackageName())
                && !PartnerAppChecker.checkPlugin(this, componentName.getPackageName())) {
            finish();
            return;
        }

        // Set up ActionBar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.title)).setText(
                getResources().getString(R.string.sagent_setting_language_title));
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Add the fragment on a fresh start only; on recreation the restored fragment stays in the
        // container.
        if (savedInstanceState == null) {
            // Add a fragment for Language setting
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            LanguageSettingFragment fragment = new LanguageSettingFragment();
            // The fragment receives the NotificationUtil singleton before it is added to the
            // container.
            fragment.setNotificationRemovable(NotificationUtil.getInstance());
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }

    // </editor-fold>
}
