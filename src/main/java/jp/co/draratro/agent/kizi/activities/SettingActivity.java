/*
 * Hosts the settings screen by adding a SettingPlaceholderFragment on first creation. It keeps the
 * launching intent's extras so that isStartHostApp can answer from them later.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.kizi.fragments.SAgentPlaceholderFragment;
import jp.co.draratro.agent.kizi.fragments.setting.SettingPlaceholderFragment;

public class SettingActivity extends BaseActivity {

    public static final String EXTRA_SAGENT_SETTING_START = "jp.co.draratro.agent.kizi.activities.EXTRA_SAGENT_SETTING_START";

    private Bundle mBundleExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_setting_activity);
        // Null when the activity is launched without extras; isStartHostApp treats that case as
        // true.
        mBundleExtras = getIntent().getExtras();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new SettingPlaceholderFragment());
            transaction.commit();
        }
    }

    /**
     * Returns false only when EXTRA_SAGENT_SETTING_START holds the class name of
     * SAgentPlaceholderFragment; no extras, an empty bundle, a missing key or any other value all
     * give true.
     */
    public boolean isStartHostApp() {
        if (mBundleExtras == null || mBundleExtras.isEmpty()) {
            return true;
        } else {
            String extra = mBundleExtras.getString(EXTRA_SAGENT_SETTING_START);
            if (SAgentPlaceholderFragment.class.getName().equals(extra)) {
                return false;
            }
        }
        return true;
    }
}
