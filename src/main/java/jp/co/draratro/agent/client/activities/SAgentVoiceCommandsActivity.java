/*
 * Shows the voice commands fragment inside a scroll view under a toolbar whose back button
 * finishes the activity. The scroll view is reset to the top each time the screen starts.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.kizi.fragments.VoiceCommandsFragment;

/**
 * Activity showing the voice commands.
 */
public class SAgentVoiceCommandsActivity extends BaseActivity {
    private ScrollView mScrollView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sagent_voice_commands_activity);

        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView actionBarTitle = (TextView) this.mToolbar.findViewById(R.id.title);
        actionBarTitle.setText(getResources().getString(R.string.sagent_howto_title));

        this.mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, new VoiceCommandsFragment());
            transaction.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The scroll is posted to the view's queue rather than run at once, so each start shows
        // the top of the list.
        this.mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
    }
}
