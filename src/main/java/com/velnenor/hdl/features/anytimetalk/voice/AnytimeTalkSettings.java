/*
 * Stores the AnytimeTalk flags and a Google account name in the app's default SharedPreferences,
 * each under a key read from string resources. The flags are feature enabled, setup completed,
 * first setup completed, Google sign-in completed and long-press tutorial opened. The constructor
 * writes false for three of these flags when they are absent, then registers one preference-change
 * listener. That listener forwards changes of the enabled and setup-completed keys to every
 * registered AnytimeTalkSettingsListener. The preference listener is registered again when the
 * first settings listener is added, unregistered when the last one is removed, and unregistered by
 * close().
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for AnytimeTalk is feature enabled and setup completed.
 */

public class AnytimeTalkSettings implements AutoCloseable {

    /**
     * A CopyOnWriteArrayList, so the change callback can iterate while listeners are added or
     * removed without a ConcurrentModificationException.
     */
    private List<AnytimeTalkSettingsListener> mAnytimeTalkSettingsListeners;

    /**
     * Cached in the constructor; the enabled, tutorial and account accessors use it, while the
     * setup and sign-in accessors go through getDefaultPreferences(), which reads the same default
     * preferences file.
     */
    private SharedPreferences mPreferences;

    /**
     * Needed on every access, because each preference key is resolved from a string resource.
     */
    private Context mContext;

    /**
     * Kept in a final field because SharedPreferences holds registered change listeners only
     * weakly, and register and unregister must see the same instance.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the enabled and setup-completed keys are forwarded; changes to any other key,
            // including the tutorial, first-setup and account keys, are ignored here.
            if (AnytimeTalkSettings.this.mContext.getString(R.string.anytime_talk_feature_enabled_pref_key).equals(key)) {
                // If the key was removed, getBoolean returns the default, so listeners receive
                // false.
                boolean isEnabled = sharedPreferences.getBoolean(key, DEFAULT_IS_ANYTIME_TALK_ENABLED);
                for (AnytimeTalkSettingsListener listener : mAnytimeTalkSettingsListeners) {
                    listener.onAnytimeTalkFeatureEnabled(isEnabled);
                }
            } else if (AnytimeTalkSettings.this.mContext.getString(R.string.anytime_talk_setup_completed_pref_key).equals(key)) {
                // Same pattern as the enabled key, but it calls onAnytimeTalkSetupStateChanged
                // instead.
                boolean setupCompleted = sharedPreferences.getBoolean(key, DEFAULT_ANYTIME_TALK_SETUP_STATE);
                for (AnytimeTalkSettingsListener listener : mAnytimeTalkSettingsListeners) {
                    listener.onAnytimeTalkSetupStateChanged(setupCompleted);
                }
            }
        }
    };

    /**
     * Listener for settings state changed.
     */
    public interface AnytimeTalkSettingsListener {
        /**
         * Called when the Feature has changed its setting state.
         * @param isEnabled true when the feature is enabled, else false;
         */
        void onAnytimeTalkFeatureEnabled(boolean isEnabled);

        /**
         * Called when the Setup has changed its state.
         * @param setupCompleted true when the setup is completed, else false;
         */
        void onAnytimeTalkSetupStateChanged(boolean setupCompleted);
    }

    private static final boolean DEFAULT_IS_ANYTIME_TALK_ENABLED = false;

    private static final boolean DEFAULT_ANYTIME_TALK_SETUP_STATE = false;

    /**
     * This default is used only on read; unlike the other three defaults, the constructor never
     * seeds it.
     */
    private static final boolean DEFAULT_ANYTIME_TALK_GOOGLE_SIGN_IN_STATE = false;

    private static final boolean DEFAULT_ANYTIME_TALK_LONG_PRESS_TUTORIAL_OPEN_STATE = false;

    /**
     * The resulting preference registration lasts until close() runs or the last settings listener
     * is unregistered.
     */
    public AnytimeTalkSettings(Context context) {
        mContext = context;

        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mAnytimeTalkSettingsListeners = new CopyOnWriteArrayList<>();

        // Writes the default only when the key is absent, so a value the user has already stored
        // is kept.
        if (!mPreferences.contains(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key))) {
            // Save the default value.
            mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key),
                    DEFAULT_IS_ANYTIME_TALK_ENABLED).apply();
        }

        if (!mPreferences.contains(mContext.getString(R.string.anytime_talk_setup_completed_pref_key))) {
            // Save the default value.
            mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_setup_completed_pref_key),
                    DEFAULT_ANYTIME_TALK_SETUP_STATE).apply();
        }

        // The long-press tutorial flag is seeded the same way, although the change callback never
        // reports it.
        if (!mPreferences.contains(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key))) {
            // Save the default value.
            mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key),
                    DEFAULT_ANYTIME_TALK_LONG_PRESS_TUTORIAL_OPEN_STATE).apply();
        }

        /* Register for preference changes. */
        mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Calls close() as a fallback if the object is collected without being closed; the finally
     * block ensures super.finalize() still runs if close() throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Settings listeners are not cleared here; the preference listener is registered again only
     * when a listener is added to an empty list.
     */
    @Override
    public void close() throws Exception {
        /* Unregister onSharedPreference listener. */
        mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Adding a listener that is already present does nothing, so each listener is notified at most
     * once per change.
     */
    public void registerAnytimeTalkSettingsListener(AnytimeTalkSettingsListener listener) {
        if (!mAnytimeTalkSettingsListeners.contains(listener)) {
            if (mAnytimeTalkSettingsListeners.size() == 0) {
                /* Register new shared preferences listener if this is the first settings listener added. */
                mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            }
            mAnytimeTalkSettingsListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing. Removing the last one also ends the
     * registration the constructor made.
     */
    public void unregisterAnytimeTalkSettingsListener(AnytimeTalkSettingsListener listener) {
        if (mAnytimeTalkSettingsListeners.contains(listener)) {
            mAnytimeTalkSettingsListeners.remove(listener);
            if (mAnytimeTalkSettingsListeners.size() == 0) {
                /* Unregister if all settings listeners are removed. */
                mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            }
        }
    }

    /**
     * Returns false until the key is written; the constructor seeds this key, so the default is
     * normally stored.
     */
    public boolean isAnytimeTalkSetupCompleted() {
        SharedPreferences sharedPref = getDefaultPreferences();
        return sharedPref.getBoolean(mContext.getString(R.string.anytime_talk_setup_completed_pref_key), DEFAULT_ANYTIME_TALK_SETUP_STATE);
    }

    public void setAnytimeTalkSetupState(boolean setupCompleted) {
        SharedPreferences sharedPref = getDefaultPreferences();
        sharedPref.edit().putBoolean(mContext.getString(R.string.anytime_talk_setup_completed_pref_key), setupCompleted).apply();
    }

    public boolean isGoogleSignInCompleted() {
        SharedPreferences sharedPref = getDefaultPreferences();
        return sharedPref.getBoolean(mContext.getString(R.string.anytime_talk_google_sign_in_completed_pref_key), DEFAULT_ANYTIME_TALK_GOOGLE_SIGN_IN_STATE);
    }

    /**
     * This key is never seeded, so a false result cannot tell "never set" apart from "set to
     * false"; containAnytimeTalkFirstSetupCompleted answers that.
     */
    public boolean isAnytimeTalkFirstSetupCompleted() {
        SharedPreferences sharedPref = getDefaultPreferences();
        return sharedPref.getBoolean(mContext.getString(R.string.anytime_talk_first_setup_completed_pref_key), false);
    }

    public void setAnytimeTalkFirstSetupState(boolean firstSetupCompleted) {
        SharedPreferences sharedPref = getDefaultPreferences();
        sharedPref.edit().putBoolean(mContext.getString(R.string.anytime_talk_first_setup_completed_pref_key), firstSetupCompleted).apply();
    }

    /**
     * Returns true once setAnytimeTalkFirstSetupState has been called with either value.
     */
    public boolean containAnytimeTalkFirstSetupCompleted() {
        SharedPreferences sharedPref = getDefaultPreferences();
        return sharedPref.contains(mContext.getString(R.string.anytime_talk_first_setup_completed_pref_key));
    }

    public void setAnytimeTalkGoogleSignInState(boolean googleSignInCompleted) {
        SharedPreferences sharedPref = getDefaultPreferences();
        sharedPref.edit().putBoolean(mContext.getString(R.string.anytime_talk_google_sign_in_completed_pref_key), googleSignInCompleted).apply();
    }

    public boolean isAnytimeTalkEnabled() {
        return mPreferences.getBoolean(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key), DEFAULT_IS_ANYTIME_TALK_ENABLED);
    }

    public void setAnytimeTalkEnabled(boolean isEnabled) {
        mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key), isEnabled).apply();
    }

    public boolean isLongPressTutorialOpened() {
        return mPreferences.getBoolean(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key), DEFAULT_ANYTIME_TALK_LONG_PRESS_TUTORIAL_OPEN_STATE);
    }

    public void setLongPressTutorialOpened(boolean isTutorialOpened) {
        mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key), isTutorialOpened).apply();
    }

    /**
     * Returns null when no account name has been stored.
     */
    public String getGoogleAccount() {
        return mPreferences.getString(mContext.getString(R.string.anytime_talk_google_account_pref_key), null);
    }

    public void setGoogleAccount(String googleAccountName) {
        // Passing null to putString removes the key, so getGoogleAccount then returns null again.
        mPreferences.edit().putString(mContext.getString(R.string.anytime_talk_google_account_pref_key), googleAccountName).apply();
    }

    /**
     * Looks up the preferences for mContext on every call instead of using the cached field.
     */
    public SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
