/*
 * Hosts the voice notification screen and switches between a notification list fragment and a
 * settings fragment. changeFragment swaps the fragment in sagent_container and keeps the two
 * fields matched to what is shown. addPreferenceFragment relies on the settings fragment field
 * that changeFragment sets, and updateVoiceNotificationAdapter passes setting changes to the list
 * fragment while it is held.
 */
package jp.co.draratro.agent.client.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.kizi.fragments.setting.SettingVoiceNotificationFragment;
import jp.co.draratro.agent.kizi.fragments.setting.VoiceNotificationFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for Display a Voice notification setting Screen
 */
public class SAgentVoiceNotificationActivity extends BaseActivity {
    // initialize logger
    private final Logger mLogger = LoggerFactory.getLogger(SAgentVoiceNotificationActivity.class);

    /**
     * Set to a fresh instance each time the list fragment is shown; null after any other fragment
     * is shown or after onDestroy.
     */
    private SettingVoiceNotificationFragment mSettingVoiceNotificationFragment;
    /**
     * Holds the list fragment only while it is the one shown, so updates can reach it.
     */
    private VoiceNotificationFragment mVoiceNotificationFragment;

    @Override
    protected void onResume() {
        mLogger.debug("onResume() is called.");
        super.onResume();
    }

    @Override
    @SuppressLint("PrivateResource")
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sagent_voice_notification_activity);

        mSettingVoiceNotificationFragment = new SettingVoiceNotificationFragment();
        mVoiceNotificationFragment = new VoiceNotificationFragment();

        // The list fragment is shown first; this call also replaces the settings fragment created
        // just above with another new instance.
        changeFragment(mVoiceNotificationFragment);
    }

    @Override
    protected void onDestroy() {
        mLogger.debug("onDestroy is called.");
        super.onDestroy();

        // Both references are cleared so that later calls skip the list update and no fragment is
        // held past destroy.
        mVoiceNotificationFragment = null;
        mSettingVoiceNotificationFragment = null;
    }

    /**
     * Change to display.
     *
     * @param fragment fragment displayed.
     */
    public void changeFragment(Fragment fragment) {
        mLogger.debug("changeFragment is called. fragment={}", fragment.getClass().getSimpleName());
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sagent_container, fragment);
        // Showing the list fragment prepares a new settings fragment for addPreferenceFragment.
        // Any other fragment removes the current settings fragment in the same transaction and
        // clears both references.
        if (fragment instanceof VoiceNotificationFragment) {
            mSettingVoiceNotificationFragment = new SettingVoiceNotificationFragment();
            mVoiceNotificationFragment = (VoiceNotificationFragment) fragment;
        } else {
            transaction.remove(mSettingVoiceNotificationFragment);
            mVoiceNotificationFragment = null;
            mSettingVoiceNotificationFragment = null;
        }
        transaction.commit();
    }

    /**
     * Add PreferenceFragment.
     */
    public void addPreferenceFragment() {
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Expects mSettingVoiceNotificationFragment to be set, which holds only after
        // changeFragment last showed a VoiceNotificationFragment. The fragment goes into
        // R.id.container, not sagent_container.
        transaction.replace(R.id.container, mSettingVoiceNotificationFragment);
        transaction.commit();
    }

    /**
     * update VoiceNotificationAdapter
     *
     * @param isChecked is Voice Notification setting value checked.
     */
    public void updateVoiceNotificationAdapter(boolean isChecked) {
        // The list fragment is null after another fragment is shown or after onDestroy, and then
        // the setting change is not passed on.
        if (mVoiceNotificationFragment != null) {
            mVoiceNotificationFragment.updateListView(isChecked);
        }
    }
}
