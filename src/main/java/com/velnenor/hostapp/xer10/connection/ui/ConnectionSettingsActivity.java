/*
 * Settings screen with one switch bound to the primary-connection preference; its header text
 * flips with the switch state. While in the foreground, it listens to the ConnectionController and
 * shows the primary-connection error dialog when an ASSISTANT_DISABLED resolve fails. onResume
 * also shows that dialog for a failure recorded while the screen was away.
 */
package com.velnenor.hostapp.xer10.connection.ui;

import android.os.Bundle;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.BaseSwitchSettingsActivity;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class ConnectionSettingsActivity extends BaseSwitchSettingsActivity {

    private ConnectionController mConnectionController;

    /**
     * Only onNotResolved acts, and only for ASSISTANT_DISABLED; other types and states are ignored
     * here.
     */
    private final ConnectionController.ResolveStateListener mResolveStateListener = new ConnectionController.ResolveStateListener() {
        @Override
        public void onResolving(ConnectionController.ResolveType type) {
            /* Do nothing */
        }

        @Override
        public void onResolved(ConnectionController.ResolveType type) {
            /* Do nothing */
        }

        @Override
        public void onNotResolved(ConnectionController.ResolveType type) {
            if (type == ConnectionController.ResolveType.ASSISTANT_DISABLED) {
                ConnectionUtils.showPrimaryConnectionErrorDialog(ConnectionSettingsActivity.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so onResume and onPause rely on it being assigned before they run.
        mConnectionController =
            (ConnectionController) Feature.get("hostapp_feature_connection", getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering first and then checking the recorded failure covers failures both before and
        // during the visible period; the dialog helper clears the recorded failure once shown.
        mConnectionController.registerResolveStateListener(mResolveStateListener);
        if (mConnectionController.isResolveFailed(ConnectionController.ResolveType.ASSISTANT_DISABLED)) {
            ConnectionUtils.showPrimaryConnectionErrorDialog(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no dialog is raised by this listener while
        // the activity is paused.
        mConnectionController.unregisterResolveStateListener(mResolveStateListener);
    }

    @Override
    protected String getSwitchPreferenceKey() {
        return getString(R.string.primary_connection_pref_key);
    }

    @Override
    protected int getHeaderImageId(boolean isChecked) {
        return R.drawable.host_voice_assistant_access_image;
    }

    /**
     * Checked shows the switch-off description and unchecked shows the switch-on one, while the
     * header image stays the same for both states.
     */
    @Override
    protected int getHeaderTextId(boolean isChecked) {
        if (isChecked) {
            return R.string.host_strings_voice_assistant_access_switch_off_description_txt;
        } else {
            return R.string.host_strings_voice_assistant_access_switch_on_description_txt;
        }
    }

    @Override
    protected int getSwitchPreferenceId() {
        return R.id.switch_id_primary_connection;
    }
}
