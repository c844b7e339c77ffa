/*
 * Hosts the debug settings screen: after BaseActivity registers it with the application
 * controller, it sets its layout, keeps the soft keyboard hidden and places one
 * SAgentDebugFragment in the debug_layout container.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.WindowManager;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.debug.SAgentDebugFragment;

/**
 * debug setting activity
 */
public class DebugSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sagent_debug_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.debug_layout, new SAgentDebugFragment());
            transaction.commit();
        }
    }
}
