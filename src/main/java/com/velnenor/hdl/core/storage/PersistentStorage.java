/*
 * Declares typed put and get pairs over string keys, plus SharedPreferences' change listener for
 * watching writes. Each getter takes a default alongside the key.
 */
package com.velnenor.hdl.core.storage;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Key-value storage that outlives the process.
 */
public interface PersistentStorage {

    void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener);

    void putString(String key, String value);

    /**
     * Unlike the overload below, this one takes the default as a resource id rather than as the
     * string itself.
     */
    String getString(String key, int defaultValueResourceId);

    String getString(String key, String defaultValue);

    void putStringSet(String key, Set<String> value);

    Set<String> getStringSet(String key, Set<String> defaultValue);

    void putInt(String key, int value);

    int getInt(String key, int defaultValue);

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);

    /**
     * Int counterpart of the resource-id default; getInt above takes the default value directly.
     */
    int getIntWithResourceDefault(String key, int defaultValueResourceId);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Removes the key.
     */
    void clear(String key);

    boolean contains(String key);
}
