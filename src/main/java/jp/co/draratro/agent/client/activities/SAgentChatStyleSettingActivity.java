/*
 * Shows the chat style setting screen: a toolbar with a fixed title and a back arrow that simply
 * finishes the activity, above a container that holds one ChatStyleSettingFragment. BaseActivity's
 * onCreate runs first, so the activity is registered with the application controller before the
 * layout is set.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.kizi.fragments.setting.ChatStyleSettingFragment;

/**
 * chat style setting
 */
public class SAgentChatStyleSettingActivity extends BaseActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sagent_chatstyle_setting_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) mToolbar.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.sagent_setting_convstyle_title));
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on a fresh start, because the fragment manager restores it
        // after recreation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new ChatStyleSettingFragment());
            transaction.commit();
        }
    }
}
