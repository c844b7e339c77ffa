/*
 * Keeps one boolean per first-run card in the app's default shared preferences and passes changes
 * to that boolean on to a single listener. The constructor turns the card type into a preference
 * key taken from string resources. setDisplayFirstRunCard and isDisplayFirstRunCard then write and
 * read that key. Between registerFirstCardListener and unregisterFirstCardListener the manager
 * watches the whole preference file, keeps only the callbacks for its own key and forwards them
 * through notifyCardStateChange. The register calls and the callback path share the listener
 * field, so every access to it goes through mLock.
 */
package com.velnenor.hostapp.xer10.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;

/**
 * This class manages switching first run card settings.
 */
public class FirstRunCardPreferenceManager
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A class object is passed to HostAppLog in place of a string tag.
     */
    private static final Class<FirstRunCardPreferenceManager> LOG_TAG =
            FirstRunCardPreferenceManager.class;

    /**
     * Enum of first run card preference.
     */
    public enum FirstRunCardType {
        ANYTIME_TALK,
        VOICE_COMMAND,
        VOICE_NOTIFICATION,
        GREETING_VOICE_MESSAGE,
        KEY_BEHAVIORS,
        HEAD_GESTURE,
        POLITE_INTERACTION_MODE
    }

    /**
     * Preference key for this manager's card, set once in the constructor and used by every read,
     * write and change filter.
     */
    private String mKey;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Holds at most one listener, and a second registration replaces the first; guarded by mLock.
     */
    private FirstRunCardListener mFirstRunCardListener;
    private final Object mLock = new Object();

    /**
     * Constructor.
     *
     * @param context Context used to access the preferences.
     * @param type Type of the first run card.
     */
    public FirstRunCardPreferenceManager(Context context, FirstRunCardType type) {
        mContext = context;
        // This is the process-wide default preference file, so managers for different card types
        // share one file and each one receives change callbacks for the other cards' keys.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        setFirstRunCardPreferenceKey(type);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Change callbacks arrive for any key in the shared file, and only this card's key is
        // forwarded. The null check also skips the callback Android delivers with a null key when
        // the preferences are cleared.
        if (key != null && key.equals(mKey)) {
            notifyCardStateChange();
        }
    }

    /**
     * Register listener to manage Preference change.
     *
     * @param listener FirstRunCardListener to register.
     */
    public void registerFirstCardListener(final FirstRunCardListener listener) {
        // The listener is stored before registering for callbacks, so the first forwarded change
        // already finds it set.
        synchronized (mLock) {
            mFirstRunCardListener = listener;
        }
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregister Listener to manage Preference change.
     */
    public void unregisterFirstCardListener() {
        // The listener is cleared before unregistering, so a change that arrives in between is
        // logged instead of delivered.
        synchronized (mLock) {
            mFirstRunCardListener = null;
        }
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Set whether First run card should be displayed.
     *
     * @param isDisplayed to set
     */
    public void setDisplayFirstRunCard(boolean isDisplayed) {
        // apply() updates the in-memory value at once and writes to disk asynchronously, and any
        // manager registered on this key is then notified through onSharedPreferenceChanged.
        mSharedPreferences.edit().putBoolean(mKey, isDisplayed).apply();
    }

    /**
     * Check if First run card should be displayed.
     *
     * @return true if it should be displayed otherwise false.
     */
    public boolean isDisplayFirstRunCard() {
        // The default is true, so a card whose key has never been written counts as one to
        // display.
        return mSharedPreferences.getBoolean(mKey, true);
    }

    private void setFirstRunCardPreferenceKey(FirstRunCardType type) {
        // A null type makes this switch throw NullPointerException, and every current constant has
        // its own case.
        switch(type) {
            case ANYTIME_TALK:
                mKey = mContext.getString(R.string.first_run_card_preference_key_anytime_talk);
                break;
            case VOICE_COMMAND:
                mKey = mContext.getString(R.string.first_run_card_preference_key_voice_command);
                break;
            case VOICE_NOTIFICATION:
                mKey = mContext.getString(R.string.first_run_card_preference_key_voice_notification);
                break;
            case GREETING_VOICE_MESSAGE:
                mKey = mContext.getString(R.string.first_run_card_preference_key_greeting_message);
                break;
            case KEY_BEHAVIORS:
                mKey = mContext.getString(R.string.first_run_card_preference_key_key_behaviors);
                break;
            case HEAD_GESTURE:
                mKey = mContext.getString(R.string.first_run_card_preference_key_head_gesture);
                break;
            case POLITE_INTERACTION_MODE:
                mKey = mContext.getString(R.string.first_run_card_preference_key_polite_interaction);
                break;
        }
    }

    private void notifyCardStateChange() {
        // Holding mLock across the callback makes unregisterFirstCardListener wait until a
        // delivery in progress has finished.
        synchronized (mLock) {
            if (mFirstRunCardListener != null) {
                mFirstRunCardListener.onCardStateChanged();
            } else {
                HostAppLog.e(LOG_TAG, "FirstRunCardListener is not set.");
            }
        }
    }
}
