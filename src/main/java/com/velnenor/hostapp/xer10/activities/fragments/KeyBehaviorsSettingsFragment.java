/*
 * Preference screen with short-press and long-press entries that open their own settings
 * activities. The entries are enabled only while the primary connection is enabled, no resolve is
 * in progress and the connection state is CONNECTED. Their summaries are refreshed from
 * ShortPressSettings and LongPressSettings. onCreate fetches the controllers through Feature.get,
 * and onResume needs them, so the call order matters. Listeners for connection state, connection
 * mode, resolve state and shared preferences are registered in onResume and removed in onPause.
 * Each of them funnels into updatePreferenceItem.
 */
package com.velnenor.hostapp.xer10.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.LongPressSettingsActivity;
import com.velnenor.hostapp.xer10.activities.ShortPressSettingsActivity;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.connection.ui.ConnectionUtils;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

public class KeyBehaviorsSettingsFragment extends PreferenceFragment {

    private Preference mShortPressPreference;
    private Preference mLongPressPreference;

    private ShortPressSettings mShortPressSettings;
    private LongPressSettings mLongPressSettings;
    private ConnectionController mConnectionController;
    private VoiceEngineController mVoiceEngineController;

    private final ConnectionController.ConnectionModeChangeListener mConnectionModeChangeListener = new ConnectionController.ConnectionModeChangeListener() {
        @Override
        public void onConnectionModeChange(boolean isPluggedIn) {
            updatePreferenceItem();
        }
    };

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(ConnectionController.ConnectionState oldState,
                                            ConnectionController.ConnectionState newState) {
            updatePreferenceItem();
        }
    };

    /**
     * All three resolve callbacks refresh the items. A failed resolve of type ASSISTANT_DISABLED
     * also shows the primary connection error dialog.
     */
    private ConnectionController.ResolveStateListener mResolveStateListener =
            new ConnectionController.ResolveStateListener() {
                @Override
                public void onResolving(ConnectionController.ResolveType type) {
                    updatePreferenceItem();
                }

                @Override
                public void onResolved(ConnectionController.ResolveType type) {
                    updatePreferenceItem();
                }

                @Override
                public void onNotResolved(ConnectionController.ResolveType type) {
                    updatePreferenceItem();
                    if (type == ConnectionController.ResolveType.ASSISTANT_DISABLED) {
                        ConnectionUtils.showPrimaryConnectionErrorDialog(getActivity());
                    }
                }
            };

    // short press and long press
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Compared by identity with the instances found in onCreate, so only those two
            // preference objects match.
            if (mShortPressPreference == preference) {
                Intent intent = new Intent(getActivity(), ShortPressSettingsActivity.class);
                startActivity(intent);
                return true;
            } else if (mLongPressPreference == preference) {
                Intent intent = new Intent(getActivity(), LongPressSettingsActivity.class);
                startActivity(intent);
                return true;
            }
            // For any other preference this returns false, leaving the click to the default
            // handling.
            return false;
        }
    };

    /**
     * Reacts to every key in the default preferences, not only the press settings, so any change
     * recomputes enablement and summaries.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updatePreferenceItem();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.key_behaviors_settings_preference);

        // These keys must exist in key_behaviors_settings_preference; a missing one gives null and
        // the listener calls below would fail.
        mShortPressPreference = findPreference(getString(R.string.preference_key_short_press));
        mLongPressPreference = findPreference(getString(R.string.preference_key_long_press));
        mShortPressPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mLongPressPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        mShortPressSettings = new ShortPressSettings(getActivity());
        mLongPressSettings = new LongPressSettings(getActivity());
        // Both controllers come from Feature.get by string name and are cast; every later method
        // assumes they were set here.
        mConnectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", getActivity());
        mVoiceEngineController = (VoiceEngineController) Feature.get("hostapp_feature_voice_engine",
                getActivity());
    }

    @Override
    public void onResume()  {
        super.onResume();
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        mConnectionController.registerConnectionModeChangeListener(mConnectionModeChangeListener);
        mConnectionController.registerResolveStateListener(mResolveStateListener);
        // Re-checks a failure that may have happened while paused, since the resolve listener was
        // not registered then to show the dialog.
        if (mConnectionController.isResolveFailed(ConnectionController.ResolveType.ASSISTANT_DISABLED)) {
            ConnectionUtils.showPrimaryConnectionErrorDialog(getActivity());
        }
        // Refreshes once now, because the listeners only fire on later changes.
        updatePreferenceItem();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(
                mOnSharedPreferenceChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering mirrors onResume, so no callback touches the preferences while the
        // fragment is paused.
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
        mConnectionController.unregisterConnectionModeChangeListener(mConnectionModeChangeListener);
        mConnectionController.unregisterResolveStateListener(mResolveStateListener);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(
                mOnSharedPreferenceChangeListener);
    }

    private void updatePreferenceItem() {
        // Example: the state is CONNECTED but a resolve is still running, so isAnyResolving is
        // true and both items are disabled until onResolved triggers another refresh.
        if (mConnectionController.isPrimaryConnectionEnabled()
                && !mConnectionController.isAnyResolving()
                && mConnectionController.getConnectionState() == ConnectionController.ConnectionState.CONNECTED) {
            setPreferenceItemsEnable(true);
        } else {
            setPreferenceItemsEnable(false);
        }

        // Summaries are updated in both cases; the short-press summary depends on the currently
        // active voice engine.
        mShortPressPreference.setSummary(mShortPressSettings
            .getShortPressPreferenceSummary(mVoiceEngineController.getActiveVoiceEngine()));
        mLongPressPreference.setSummary(mLongPressSettings.getLongPressPreferenceSummary());
    }

    private void setPreferenceItemsEnable(final boolean isEnable) {
        // The enable change is posted to the UI thread, so it is applied whichever thread the
        // listener callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShortPressPreference.setEnabled(isEnable);
                mLongPressPreference.setEnabled(isEnable);
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // When the fragment is detached getActivity returns null and the runnable is silently
        // dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
