/*
 * Wraps the head gesture switches kept in default shared preferences: a master switch and five
 * per-action switches, each read through a getter with its own fallback default. The constructor
 * seeds the master switch and builds a map from preference key to Type. One preference change
 * listener is attached only while at least one HeadGestureSettingsListener is registered. It looks
 * each changed key up in that map and passes the new boolean, tagged with its Type, to every
 * registered listener. Listeners hear nothing until the first register call, and nothing after the
 * last unregister call.
 */
package com.velnenor.hostapp.xer10.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea10.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class handles head gesture settings.
 */
public class HeadGestureSettings {
    /** Default value for gesture settings master key */
    private static final boolean DEFAULT_IS_HEAD_GESTURE_ENABLED = true;

    /** Default values for each gesture setting */
    private static final boolean ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_ON = true;
    /**
     * Assistant response and anytime talk default to on; incoming call, cancel read-out and play
     * control default to off.
     */
    private static final boolean ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_OFF = false;

    /**
     * Each constant is paired with one preference key in mKeyTypeMap and tells a listener which
     * switch changed.
     */
    public enum Type {
        GESTURE_ENABLED, RING_ENABLED, CONFIRM_ENABLED, CANCEL_INTERACTION_ENABLED,
        PLAY_CONTROL_ENABLED, ANYTIME_TALK_ENABLED
    }

    private Context mContext;

    private SharedPreferences mPreferences;

    /**
     * Filled once in the constructor; the change listener ignores any key that is not in this map.
     */
    private Map<String, Type> mKeyTypeMap = new HashMap<String, Type>();

    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so a listener may register or unregister
     * listeners from inside its callback without a ConcurrentModificationException.
     */
    private List<HeadGestureSettingsListener> mListeners;

    /**
     * Kept in a final field so that register and unregister pass the same object, and so that it
     * stays reachable for as long as this instance does.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                    Type type = mKeyTypeMap.get(key);
                    if (type != null) {
                        // Reads with false as the fallback whatever the key's own getter default
                        // is. If a key is removed rather than changed, listeners receive false,
                        // even for switches whose getters default to true.
                        boolean enabled = mPreferences.getBoolean(key, false);
                        notifyOnHeadGestureSettingsChanged(type, enabled);
                    }
                }
            };

    public interface HeadGestureSettingsListener {
        void onHeadGestureSettingsChanged(Type type, boolean enabled);
    }

    public HeadGestureSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mListeners = new CopyOnWriteArrayList<HeadGestureSettingsListener>();
        // Only the master switch is seeded; the five per-action keys stay absent until written, so
        // their getters return their fallback defaults.
        if (!mPreferences.contains(mContext.getString(R.string.head_gesture_pref_key))) {
            mPreferences.edit()
                    .putBoolean(mContext.getString(R.string.head_gesture_pref_key),
                            DEFAULT_IS_HEAD_GESTURE_ENABLED).apply();
        }

        mKeyTypeMap.put(mContext.getString(R.string.head_gesture_pref_key), Type.GESTURE_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_response_to_assistant),
                Type.CONFIRM_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_incoming_call),
                Type.RING_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_cancel_read_out),
                Type.CANCEL_INTERACTION_ENABLED);
        mKeyTypeMap
                .put(mContext.getString(R.string.preference_key_head_gesture_response_to_anytime_talk),
                        Type.ANYTIME_TALK_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_play_audio),
                Type.PLAY_CONTROL_ENABLED);
    }

    /**
     * Adding a listener that is already present does nothing.
     */
    public void registerHeadGestureSettingsListener(HeadGestureSettingsListener listener) {
        if (!mListeners.contains(listener)) {
            // Attaches the preference listener only when the count goes from zero to one, so it is
            // never registered twice.
            if (mListeners.size() == 0) {
                mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            }
            mListeners.add(listener);
        }
    }

    public void unregisterHeadGestureSettingsListener(HeadGestureSettingsListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
            // Detaching on the last removal means no preference callbacks arrive while nobody is
            // listening.
            if (mListeners.size() == 0) {
                mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            }
        }
    }

    /**
     * Return true if head gesture is enabled.
     */
    public boolean isHeadGestureEnabled() {
        return mPreferences.getBoolean(mContext.getString(R.string.head_gesture_pref_key),
                DEFAULT_IS_HEAD_GESTURE_ENABLED);
    }

    /**
     * Get the preference to enable/disable response to assistant with head gesture
     */
    public boolean getResponseToAssistantPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_response_to_assistant),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_ON);
    }

    /**
     * Get the preference to enable/disable response to incoming call with head gesture
     */
    public boolean getResponseToIncomingCallPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_incoming_call),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_OFF);
    }

    /**
     * Get the preference to enable/disable cancelling read out with head gesture
     */
    public boolean getCancelReadoutPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_cancel_read_out),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_OFF);
    }

    /**
     * Get the preference to enable/disable to mediaplay control
     */
    public boolean getPlayPrevOrNextAudioPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_play_audio),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_OFF);
    }

    /**
     * Get the preference to enable/disable head gesture to respond to anytime talk service.
     */
    public boolean getResponseToAnytimeTalkPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_response_to_anytime_talk),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_ON);
    }

    /**
     * Put boolean preference to enable/disable head gesture to respond to anytime talk service
     */
    public void putResponseToAnytimeTalkPreference(boolean isResponseEnabled) {
        // If any listener is registered, this write reaches it through the preference listener as
        // ANYTIME_TALK_ENABLED with the new value.
        mPreferences.edit()
                .putBoolean(
                        mContext.getString(R.string.preference_key_head_gesture_response_to_anytime_talk),
                        isResponseEnabled).apply();
    }

    /**
     * Calls listeners in registration order, on whichever thread delivered the preference
     * callback.
     */
    private void notifyOnHeadGestureSettingsChanged(Type type, boolean enabled) {
        for (HeadGestureSettingsListener listener : mListeners) {
            listener.onHeadGestureSettingsChanged(type, enabled);
        }
    }

}
