/*
 * Abstract base that keeps a table of registered settings, each a key with a typed default, and
 * stores their values through a PreferenceDao under the given preference name. Settings must be
 * registered with registerSetting before use. The typed setters write only registered keys and
 * then notify Observers with the key as the argument. The typed getters return the stored value,
 * or the registered default when nothing is stored, and read unregistered keys as 0, false or an
 * empty string.
 */
package com.draratro.csx.sagent.util.preference;

import android.content.Context;

import com.draratro.csx.sagent.common.util.Permanent;

import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

public abstract class Preference extends Observable implements Permanent {

    private PreferenceDao mDao;

    /**
     * Registered settings keyed by PreferenceSetting key; TreeMap rejects a null key, and
     * registering the same key twice keeps only the later setting.
     */
    private Map<String, PreferenceSetting<?>> mPreferenceMap;

    /**
     * コンストラクタ
     * @param preferenceName Preference保存名
     * @param context コンテキスト
     */
    public Preference(String preferenceName, Context context) {
        this.mDao = new PreferenceDao(preferenceName, context);
        this.mPreferenceMap = new TreeMap<String, PreferenceSetting<?>>();
    }

    /**
     * Preferenceに登録するためのメソッド
     * @param setting
     */
    public void registerSetting(PreferenceSetting<?> setting) {
        this.mPreferenceMap.put(setting.getKey(), setting);
    }

    /**
     * Observable.notifyObservers notifies only when the changed flag is set, so setChanged must
     * come first; observers receive the changed key.
     */
    private void notifyChange(String key) {
        this.setChanged();
        super.notifyObservers(key);
        this.clearChanged();
    }
	

	/* value setter start */
    public void setIntValue(String key, int value) {
    	// For an unregistered key nothing is written and no notification is sent; the same rule
    	// holds for every setter below.
    	PreferenceSetting<?> pref = this.mPreferenceMap.get(key);
        if (pref != null) {
            this.mDao.setInt(key, value);
            notifyChange(key);
        }
    }

    public void setLongValue(String key, long value) {
    	PreferenceSetting<?> pref = this.mPreferenceMap.get(key);
        if (pref != null) {
            this.mDao.setLong(key, value);
            notifyChange(key);
        }
    }

    public void setFloatValue(String key, float value) {
    	PreferenceSetting<?> pref = this.mPreferenceMap.get(key);
        if (pref != null) {
            this.mDao.setFloat(key, value);
            notifyChange(key);
        }
    }

    public void setBooleanValue(String key, boolean value) {
    	PreferenceSetting<?> pref = this.mPreferenceMap.get(key);
        if (pref != null) {
            this.mDao.setBoolean(key, value);
            notifyChange(key);
        }
    }

    public void setStringValue(String key, String value) {
    	PreferenceSetting<?> pref = this.mPreferenceMap.get(key);
        if (pref != null) {
            this.mDao.setString(key, value);
            notifyChange(key);
        }
    }
    /*end*/

    /* value getter start */
    public int getIntValue(String key) {
    	// Example: with PreferenceSetting("count", 5) registered and nothing stored, this returns
    	// 5; after setIntValue("count", 7) it returns 7; for an unregistered key it returns 0.
    	int result = 0;
    	@SuppressWarnings("unchecked")
		PreferenceSetting<Integer> pref = (PreferenceSetting<Integer>) this.mPreferenceMap.get(key);
    	if(pref != null) {
    		// Unboxing requires the registered default to be a non-null Integer; a null default
    		// throws NullPointerException here, and a default of another type throws
    		// ClassCastException.
    		int defaultValue = pref.getDefaultValue();
    		result = this.mDao.getInt(key, defaultValue);
    	}
        return result;
    }

    public long getLongValue(String key) {
    	long result = 0;
    	@SuppressWarnings("unchecked")
		PreferenceSetting<Long> pref = (PreferenceSetting<Long>) this.mPreferenceMap.get(key);
    	if(pref != null) {
    		long defaultValue = pref.getDefaultValue();
    		result = this.mDao.getLong(key, defaultValue);
    	}
        return result;
    }

    public float getFloatValue(String key) {
    	float result = 0;
    	@SuppressWarnings("unchecked")
		PreferenceSetting<Float> pref = (PreferenceSetting<Float>) this.mPreferenceMap.get(key);
    	if(pref != null) {
    		float defaultValue = pref.getDefaultValue();
    		result = this.mDao.getFloat(key, defaultValue);
    	}
        return result;
    }

    public boolean getBooleanValue(String key) {
    	boolean result = false;
    	@SuppressWarnings("unchecked")
		PreferenceSetting<Boolean> pref = (PreferenceSetting<Boolean>) this.mPreferenceMap.get(key);
    	if(pref != null) {
    		boolean defaultValue = pref.getDefaultValue();
    		result = this.mDao.getBoolean(key, defaultValue);
    	}
        return result;
    }

    public String getStringValue(String key) {
    	// An unregistered key gives an empty string rather than null, while a registered null
    	// default is passed to the DAO unchanged.
    	String result = "";
    	@SuppressWarnings("unchecked")
		PreferenceSetting<String> pref = (PreferenceSetting<String>) this.mPreferenceMap.get(key);
    	if(pref != null) {
    		String defaultValue = pref.getDefaultValue();
    		result = this.mDao.getString(key, defaultValue);
    	}
        return result;
    }
    /*end*/
    
    /**
     * Preference設定用クラス.
     * @param <T>
     */
    public static class PreferenceSetting<T> {
        /**
         * Default the getters fall back to when no value is stored for mKey.
         */
        private T mDefaultValue;
        private String mKey;

        /**
         * コンストラクタ
         * @param key
         * @param value
         */
        public PreferenceSetting(String key, T value) {
            this.mKey = key;
            this.mDefaultValue = value;
        }

        /**
         * デフォルト値を取得します.
         * @return デフォルト値
         */
        public T getDefaultValue() {
            return this.mDefaultValue;
        }

        /**
         * キーを取得します.
         * @return キー
         */
        public String getKey() {
            return this.mKey;
        }

    }
}
