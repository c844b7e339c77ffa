package com.draratro.csx.sagent.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * preferenceファイルへの保存部分のDao機能です。
 * 
 */
public class PreferenceDao {
	/**
	 * プリファレンス読み取り書き込み用ファイル名。
	 */
	private String mName;

	/** 該当のAndroid端末プリファレンス機能のSDKを使用するためのコンテキストクラスです */
	private Context mContext;

	/**
	 * コンストラクタ
	 * @param name プリファレンス読み取り書き込み用ファイル名
	 */
	public PreferenceDao(String name, Context context) {
		// A null context is accepted. Every setter then writes nothing, and every getter returns
		// the def_value it was given.
		mName = name;
		mContext = context;
	}

	/**
	 * int型の値をプリファレンスに保存する
	 * @param key キー
	 * @param value 値
	 */
	public synchronized void setInt(String key, int value) {
		// Methods lock only this instance. Another PreferenceDao with the same name shares the
		// file but not this lock.
		SharedPreferences preference = getWritablePreference();
		if (null == preference) {
			return;
		}
		SharedPreferences.Editor pref_editor = preference.edit();
		pref_editor.putInt(key, value);
		// commit() writes synchronously on the calling thread, and its success result is not
		// checked.
		pref_editor.commit();
	}

	/**
	 * int型の値をプリファレンスから読み取る
	 * 値が存在しない場合はdef_valueを返す
	 * @param key キー
	 * @param def_value プリファレンスに値が存在しない場合にセットする値
	 * @return キーに対応する値
	 */
	public synchronized int getInt(String key, int def_value) {
		SharedPreferences preference = getReadablePreference();
		if (null == preference) {
			return def_value;
		}
		// def_value is returned only when the key is absent. A value stored under a different type
		// makes SharedPreferences throw ClassCastException.
		return preference.getInt(key, def_value);
	}

	/**
	 * long型の値をプリファレンスに保存する
	 * @param key キー
	 * @param value 値
	 */
	public synchronized void setLong(String key, long value) {
		SharedPreferences preference = getWritablePreference();
		if (null == preference) {
			return;
		}
		SharedPreferences.Editor pref_editor = preference.edit();
		pref_editor.putLong(key, value);
		pref_editor.commit();
	}

	/**
	 * long型の値をプリファレンスから読み取る
	 * 値が存在しない場合はdef_valueを返す
	 * @param key キー
	 * @param def_value  プリファレンスに値が存在しない場合にセットする値
	 * @return キーに対応する値
	 */
	public synchronized long getLong(String key, long def_value) {
		SharedPreferences preference = getReadablePreference();
		if (null == preference) {
			return def_value;
		}
		return preference.getLong(key, def_value);
	}

	/**
	 * String型の値をプリファレンスに保存する
	 * @param key キー
	 * @param value 値
	 */
	public synchronized void setString(String key, String value) {
		SharedPreferences preference = getWritablePreference();
		if (null == preference) {
			return;
		}
		SharedPreferences.Editor pref_editor = preference.edit();
		pref_editor.putString(key, value);
		pref_editor.commit();
	}

	/**
	 * String型の値をプリファレンスから読み取る
	 * 値が存在しない場合はdef_valueを返す
	 * @param key キー
	 * @param def_value  プリファレンスに値が存在しない場合にセットする値
	 * @return キーに対応する値
	 */
	public synchronized String getString(String key, String def_value) {
		SharedPreferences preference = getReadablePreference();
		if (null == preference) {
			return def_value;
		}
		return preference.getString(key, def_value);
	}

	/**
	 * boolean型の値をプリファレンスに保存する
	 * @param key キー
	 * @param value 値
	 */
	public synchronized void setBoolean(String key, boolean value) {
		SharedPreferences preference = getWritablePreference();
		if (null == preference) {
			return;
		}
		SharedPreferences.Editor pref_editor = preference.edit();
		pref_editor.putBoolean(key, value);
		pref_editor.commit();
	}

	/**
	 * boolean型の値をプリファレンスから読み取る
	 * 値が存在しない場合はdef_valueを返す
	 * @param key キー
	 * @param def_value プリファレンスに値が存在しない場合にセットする値
	 * @return キーに対応する値
	 */
	public synchronized boolean getBoolean(String key, boolean def_value) {
		SharedPreferences preference = getReadablePreference();
		if (null == preference) {
			return def_value;
		}
		return preference.getBoolean(key, def_value);
	}

	/**
	 * float型の値をプリファレンスに保存する
	 * @param key キー
	 * @param value 値
	 */
	public synchronized void setFloat(String key, float value) {
		SharedPreferences preference = getWritablePreference();
		if (null == preference) {
			return;
		}
		SharedPreferences.Editor pref_editor = preference.edit();
		pref_editor.putFloat(key, value);
		pref_editor.commit();
	}

	/**
	 * float型の値をプリファレンスから読み取る
	 * 値が存在しない場合はdef_valueを返す
	 * @param key キー
	 * @param def_value プリファレンスに値が存在しない場合にセットする値
	 * @return キーに対応する値
	 */
	public synchronized float getFloat(String key, float def_value) {
		SharedPreferences preference = getReadablePreference();
		if (null == preference) {
			return def_value;
		}
		return preference.getFloat(key, def_value);
	}

	/**
	 * プリファレンス読み取り用のSharedPreferencesを取得する
	 */
	private SharedPreferences getReadablePreference() {
		// MODE_PRIVATE keeps the file private to this app. The readable and writable lookups are
		// identical.
		return (mContext != null) ? mContext.getSharedPreferences(mName, Context.MODE_PRIVATE) : null;
	}

	/**
	 * プリファレンス書き込み用のSharedPreferencesを取得する
	 */
	private SharedPreferences getWritablePreference() {
		return (mContext != null) ? mContext.getSharedPreferences(mName, Context.MODE_PRIVATE) : null;
	}
}
