/*
 * Implements PersistentStorage on the application's default SharedPreferences. Every write uses
 * apply, so the change is visible in memory at once and written to disk in the background. The
 * resource-based getters resolve their default from Resources on every call, even when the key
 * exists.
 */
package com.velnenor.hdl.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesStorage implements PersistentStorage {

    private final Resources mRes;
    private final SharedPreferences mPrefs;

    public SharedPreferencesStorage(Context context) {
        mRes = context.getResources();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SharedPreferences does not keep a strong reference to the listener, so the caller must hold
     * one or callbacks may stop.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void putString(String key, String value) {
        // apply reports no success or failure; a get right after it already sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, int defaultValueResourceId) {
        // Resolving the default throws Resources.NotFoundException for an unknown resource id,
        // even if the key is stored.
        String defaultValue = mRes.getString(defaultValueResourceId);
        return mPrefs.getString(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        mPrefs.edit().putStringSet(key, value).apply();
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // With the key absent and a null default this gives null, and the HashSet copy below then
        // throws NullPointerException, so callers must pass a non-null default. The copy also
        // keeps callers from changing the set SharedPreferences holds.
        Set<String> set = mPrefs.getStringSet(key, defaultValue);

        //returned set is implementation detail of SharedPreferences that should be hidden
        return new HashSet<String>(set);
    }

    @Override
    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return mPrefs.getInt(key, defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    @Override
    public int getIntWithResourceDefault(String key , int defaultValueResourceId) {
        // getInteger reads an integer resource; other resource types under that id throw.
        int defaultValue = mRes.getInteger(defaultValueResourceId);
        return mPrefs.getInt(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    @Override
    public void clear(String key) {
        // Removing a key that is not stored leaves the preferences as they were.
        mPrefs.edit().remove(key).apply();
    }

    @Override
    public boolean contains(String key) {
        return mPrefs.contains(key);
    }
}
