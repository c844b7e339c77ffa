/*
 * Stores the primary-connection flag in the app's default SharedPreferences and turns changes to
 * that preference into connection-mode callbacks. setPrimaryConnectionEnabled writes the flag, and
 * SharedPreferences then calls onSharedPreferenceChanged, which rereads the value and passes it to
 * every registered mode listener. The provider subscribes to preference changes only while at
 * least one listener is registered, so a flag change made with no listeners produces no callback.
 */
package com.velnenor.hostapp.xer10.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea10.R;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The Default connection provider.
 */
public class ConnectionProviderImpl implements ConnectionProvider,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private final Set<ConnectionController.ConnectionModeChangeListener>
            mConnectionModeChangeListeners;

    /**
     * Guards the listener-count check together with the preference subscribe or unsubscribe, so
     * two threads cannot both see an empty set and register twice.
     */
    private final Object mLock = new Object();

    /**
     * Creates an instance.
     *
     * @param context
     *            The context used for the provider.
     */
    public ConnectionProviderImpl(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mConnectionModeChangeListeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public boolean isPrimaryConnectionEnabled() {
        // An unset preference reads as enabled.
        return mSharedPreferences
                .getBoolean(mContext.getString(R.string.primary_connection_pref_key), true);
    }

    @Override
    public void setPrimaryConnectionEnabled(boolean enabled) {
        // apply() writes to disk asynchronously, but the in-memory value is updated at once, so an
        // immediate read sees it.
        mSharedPreferences.edit()
                .putBoolean(mContext.getString(R.string.primary_connection_pref_key), enabled)
                .apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key in the shared default preferences are ignored.
        if (mContext.getString(R.string.primary_connection_pref_key).equals(key)) {
            boolean isPrimaryConnectionEnabled = sharedPreferences.getBoolean(key, true);
            notifyConnectionModeChange(isPrimaryConnectionEnabled);
        }
    }

    @Override
    public void registerConnectionModeChangeListener(
            ConnectionController.ConnectionModeChangeListener listener) {

        synchronized (mLock) {
            // Subscribes only when the set goes from empty to non-empty.
            if (mConnectionModeChangeListeners.size() == 0) {
                mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
            }

            mConnectionModeChangeListeners.add(listener);
        }
    }

    @Override
    public void unregisterConnectionModeChangeListener(
            ConnectionController.ConnectionModeChangeListener listener) {
        synchronized (mLock) {
            mConnectionModeChangeListeners.remove(listener);

            // Unsubscribes once the last listener is gone. Removing an unknown listener from an
            // already empty set also reaches this call.
            if (mConnectionModeChangeListeners.size() == 0) {
                mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    }

    /**
     * Notifies the listeners about a connection mode change.
     *
     * @param isPrimaryConnectionEnabled
     *            True if the primary connection is enabled.
     */
    private void notifyConnectionModeChange(boolean isPrimaryConnectionEnabled) {
        for (ConnectionController.ConnectionModeChangeListener listener
                : mConnectionModeChangeListeners) {
            listener.onConnectionModeChange(isPrimaryConnectionEnabled);
        }
    }
}
