/*
 * Shows a list of device settings entries, opens a settings activity when one is tapped, and keeps
 * each entry's summary and enabled state in step with connection state and stored settings.
 * onCreate inflates the XML screen, looks up eight entries by key, attaches one shared click
 * listener and fetches the controllers. onResume registers the connection and shared-preference
 * listeners and refreshes the list, and onPause unregisters them. Each connection and
 * preference-change callback ignores its arguments and calls updatePreferenceItem, which re-reads
 * all state from the controllers and settings objects. Tapping some entries also hides the
 * matching first-run card.
 */
package com.velnenor.hostapp.xer10.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.BatteryCareSettingsActivity;
import com.velnenor.hostapp.xer10.activities.LongPressSettingsActivity;
import com.velnenor.hostapp.xer10.activities.ShortPressSettingsActivity;
import com.velnenor.hostapp.xer10.cards.FirstRunCardPreferenceManager;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.connection.ui.ConnectionSettingsActivity;
import com.velnenor.hostapp.xer10.connection.ui.ConnectionUtils;
import com.velnenor.hostapp.xer10.gesture.ui.HeadGestureSettingsActivity;
import com.velnenor.hostapp.xer10.settings.BatteryCareSettings;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.kizi.activities.SettingActivity;
import jp.co.draratro.agent.service.SAgentContract;

/**
 * Xer10 settings fragment.
 */
public class Xer10SettingsFragment extends PreferenceFragment {
    /**
     * Stored value of the voice_notification_all row that means on; any other value, or no row at
     * all, reads as off.
     */
    private static final int VOICE_NOTIFICATION_ENABLE = 1;
    /**
     * Fetched in onCreate and used unguarded in onResume, onPause and every refresh, so those
     * calls rely on onCreate having run first.
     */
    private ConnectionController mConnectionController;
    private VoiceEngineController mVoiceEngineController;
    /**
     * Built once in onCreate and used only to produce the short-press summary text.
     */
    private ShortPressSettings mShortPressSettings;
    private LongPressSettings mLongPressSettings;
    /**
     * The Preference fields are filled by findPreference in onCreate; a key absent from the XML
     * yields null and the listener setup there fails.
     */
    private Preference mVoiceCommandPreference;
    private Preference mVoiceNotificationPreference;
    private Preference mGreetingMessagePreference;
    private Preference mShortPressPreference;
    private Preference mLongPressPreference;
    private Preference mHeadGesturePreference;
    private Preference mBatteryCarePreference;
    private Preference mMultiPointPreference;

    /**
     * The mode flag is ignored; the refresh reads the current connection state from the controller
     * instead.
     */
    private final ConnectionController.ConnectionModeChangeListener
            mConnectionModeChangeListener = new ConnectionController.ConnectionModeChangeListener() {

        @Override
        public void onConnectionModeChange(boolean bothProfilesConnected) {
            updatePreferenceItem();
        }
    };

    /**
     * Old and new states are ignored; a full refresh recomputes everything from the controller.
     */
    private final ConnectionController.ConnectionStateChangeListener
            mConnectionStateChangeListener = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(
                ConnectionController.ConnectionState oldState,
                ConnectionController.ConnectionState newState) {
            updatePreferenceItem();
        }
    };

    /**
     * Registered in onResume and removed in onPause, so resolve events only reach the fragment
     * while it is resumed.
     */
    private ConnectionController.ResolveStateListener mResolveStateListener =
            new ConnectionController.ResolveStateListener() {
                @Override
                public void onResolving(ConnectionController.ResolveType resolveType) {
                    updatePreferenceItem();
                }

                @Override
                public void onResolved(ConnectionController.ResolveType resolveType) {
                    updatePreferenceItem();
                }

                // Only the ASSISTANT_DISABLED failure is reported to the user.
                @Override
                public void onNotResolved(ConnectionController.ResolveType resolveType) {
                    // The refresh runs for every resolve type; the dialog check mirrors the
                    // isResolveFailed check in onResume, which covers failures reported while no
                    // listener was registered.
                    updatePreferenceItem();
                    if (resolveType
                            == ConnectionController.ResolveType.ASSISTANT_DISABLED) {
                        ConnectionUtils.showPrimaryConnectionErrorDialog(getActivity());
                    }
                }
            };

    /**
     * One listener serves all eight entries and picks the target by reference comparison with the
     * stored fields; true marks the click as handled, and false leaves any other preference to
     * default handling.
     */
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mVoiceCommandPreference == preference) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                return true;
            } else if (mVoiceNotificationPreference == preference) {
                startActivity(
                        new Intent(getActivity(), SAgentVoiceNotificationActivity.class));
                // Opening this screen also turns off its first-run card; the card is only written
                // when it is still shown.
                setFirstRunCardDisable(FirstRunCardPreferenceManager.FirstRunCardType.VOICE_NOTIFICATION);
                return true;
            } else if (mGreetingMessagePreference == preference) {
                startActivity(
                        new Intent(getActivity(), SAgentGreetingMessageActivity.class));
                setFirstRunCardDisable(FirstRunCardPreferenceManager.FirstRunCardType.GREETING_VOICE_MESSAGE);
                return true;
            } else if (mShortPressPreference == preference) {
                startActivity(
                        new Intent(getActivity(), ShortPressSettingsActivity.class));
                // Short press and long press share the KEY_BEHAVIORS card, so opening either one
                // hides it; battery care and multi-point have no card.
                setFirstRunCardDisable(FirstRunCardPreferenceManager.FirstRunCardType.KEY_BEHAVIORS);
                return true;
            } else if (mLongPressPreference == preference) {
                startActivity(
                        new Intent(getActivity(), LongPressSettingsActivity.class));
                setFirstRunCardDisable(FirstRunCardPreferenceManager.FirstRunCardType.KEY_BEHAVIORS);
                return true;
            } else if (mHeadGesturePreference == preference) {
                startActivity(
                        new Intent(getActivity(), HeadGestureSettingsActivity.class));
                setFirstRunCardDisable(FirstRunCardPreferenceManager.FirstRunCardType.HEAD_GESTURE);
                return true;
            } else if (mBatteryCarePreference == preference) {
                startActivity(
                        new Intent(getActivity(), BatteryCareSettingsActivity.class));
                return true;
            } else if (mMultiPointPreference == preference) {
                startActivity(
                        new Intent(getActivity(), ConnectionSettingsActivity.class));
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Fires for any key in the default SharedPreferences; the key is not checked, so any stored
     * change triggers a full refresh.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener
            mOnSharedPreferenceChangeListener = new SharedPreferences
            .OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            updatePreferenceItem();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findPreference calls, which only find entries once the XML screen
        // has been added.
        addPreferencesFromResource(R.xml.xer10_settings_preference);

        mVoiceCommandPreference =
                findPreference(getString(R.string.preference_key_voice_command));
        mVoiceNotificationPreference =
                findPreference(getString(R.string.preference_key_voice_notification));
        mGreetingMessagePreference =
                findPreference(getString(R.string.preference_key_greeting_message));
        mShortPressPreference =
                findPreference(getString(R.string.preference_key_short_press));
        mLongPressPreference =
                findPreference(getString(R.string.preference_key_long_press));
        mHeadGesturePreference =
                findPreference(getString(R.string.preference_key_head_gesture));
        mBatteryCarePreference =
                findPreference(getString(R.string.pref_key_caring_charge_mode));
        mMultiPointPreference =
                findPreference(getString(R.string.preference_key_multi_point));
        mVoiceCommandPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mVoiceNotificationPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mGreetingMessagePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mShortPressPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mLongPressPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mHeadGesturePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mBatteryCarePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mMultiPointPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Both controllers are looked up by feature name with the Activity as context.
        mConnectionController =
                Feature.get("hostapp_feature_connection", getActivity());
        mVoiceEngineController =
                Feature.get("hostapp_feature_voice_engine", getActivity());
        mShortPressSettings = new ShortPressSettings(getActivity());
        mLongPressSettings = new LongPressSettings(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering before the first refresh lets state changes after this point arrive as
        // callbacks instead of being missed.
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        mConnectionController
                .registerConnectionModeChangeListener(mConnectionModeChangeListener);
        mConnectionController
                .registerResolveStateListener(mResolveStateListener);
        // Catches an ASSISTANT_DISABLED failure that happened while paused, when the resolve
        // listener was not registered to report it.
        if (mConnectionController.isResolveFailed(
                ConnectionController.ResolveType.ASSISTANT_DISABLED)) {
            ConnectionUtils.showPrimaryConnectionErrorDialog(getActivity());
        }
        // Refreshes all summaries once, picking up changes made in the settings activities opened
        // from this list.
        updatePreferenceItem();

        // The default SharedPreferences keep listeners only by weak reference, so the listener is
        // held in a final field to stay registered.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each registration made in onResume is undone here, so no callback reaches the fragment
        // between pause and the next resume.
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
        mConnectionController
                .unregisterConnectionModeChangeListener(mConnectionModeChangeListener);
        mConnectionController
                .unregisterResolveStateListener(mResolveStateListener);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Entries are enabled only when the primary connection is enabled and no resolve is running;
     * for example, enabled but still resolving gives disabled entries and an Off summary on
     * multi-point. The summaries are set on the calling thread, while the enable changes are
     * posted to the UI thread.
     */
    private void updatePreferenceItem() {
        if (mConnectionController.isPrimaryConnectionEnabled()
                && !mConnectionController.isAnyResolving()) {
            setPreferenceItemsEnable(true);
            mMultiPointPreference.setSummary(R.string.host_strings_on_txt);
        } else {
            setPreferenceItemsEnable(false);
            mMultiPointPreference.setSummary(R.string.host_strings_off_txt);
        }

        // The short-press summary depends on which voice engine is active, so it is recomputed on
        // every refresh.
        mShortPressPreference.setSummary(mShortPressSettings.getShortPressPreferenceSummary(
                mVoiceEngineController.getActiveVoiceEngine()));
        mLongPressPreference.setSummary(mLongPressSettings.getLongPressPreferenceSummary());

        // Reads a content provider on each refresh, so every preference change or connection event
        // triggers one query.
        if (isVoiceNotificationEnabled()) {
            mVoiceNotificationPreference.setSummary(R.string.host_strings_on_txt);
        } else {
            mVoiceNotificationPreference.setSummary(R.string.host_strings_off_txt);
        }

        // A new settings object is built on each refresh, so the summary reflects the value stored
        // at that moment.
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(getActivity());
        if (headGestureSettings.isHeadGestureEnabled()) {
            mHeadGesturePreference.setSummary(R.string.host_strings_on_txt);
        } else {
            mHeadGesturePreference.setSummary(R.string.host_strings_off_txt);
        }

        BatteryCareSettings batteryCareSettings = new BatteryCareSettings(getActivity());
        if (batteryCareSettings.isCaringChargeModeEnabled()) {
            mBatteryCarePreference.setSummary(R.string.host_strings_on_txt);
        } else {
            mBatteryCarePreference.setSummary(R.string.host_strings_off_txt);
        }
    }

    /**
     * Seven entries are switched together; the multi-point entry is left out, so connection
     * settings stay reachable while the others are disabled.
     */
    private void setPreferenceItemsEnable(final boolean isEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoiceCommandPreference.setEnabled(isEnable);
                mVoiceNotificationPreference.setEnabled(isEnable);
                mGreetingMessagePreference.setEnabled(isEnable);
                mShortPressPreference.setEnabled(isEnable);
                mLongPressPreference.setEnabled(isEnable);
                mHeadGesturePreference.setEnabled(isEnable);
                mBatteryCarePreference.setEnabled(isEnable);
            }
        });
    }

    private void setFirstRunCardDisable(FirstRunCardPreferenceManager.FirstRunCardType type) {
        FirstRunCardPreferenceManager firstRunCardPreferenceManager
                = new FirstRunCardPreferenceManager(getActivity(), type);
        // Checking first skips a repeat write when the card is already hidden.
        if (firstRunCardPreferenceManager.isDisplayFirstRunCard()) {
            firstRunCardPreferenceManager.setDisplayFirstRunCard(false);
        }
    }

    /**
     * Queries the agent preferences provider for the row keyed voice_notification_all and reads
     * the first row's value column. A null cursor, an empty result or a missing column leaves
     * value at 0, which reads as off; a stored 1 gives true and a stored 2 gives false.
     */
    private boolean isVoiceNotificationEnabled() {
        int value = 0;
        String mSelection = "key = ?";
        String mSelectionArgs[] = {"voice_notification_all"};
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(
                    SAgentContract.Preferences.getContentUri(getActivity()), null,
                    mSelection, mSelectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("value");
                if (index != -1) {
                    value = cursor.getInt(index);
                }
            }
        } finally {
            // Runs in finally, so the cursor is closed even when the query or getInt throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return value == VOICE_NOTIFICATION_ENABLE;
    }

    /**
     * Does nothing when the fragment is detached and getActivity returns null; otherwise
     * Activity.runOnUiThread runs the task at once on the UI thread or posts it there.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
