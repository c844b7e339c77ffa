/*
 * Keeps a rolling history of the last ten client-request-to-server-return times in a
 * ContentProvider, together with their average. initialize must run first; until it sets the URI,
 * storeClientReq2ServerReturnTime returns without doing anything. Each store takes the history
 * JSON from an in-memory cache or, on first use of the key, from the row keyed by key + "_work".
 * It appends the new time, trims the history to ten entries and averages them. The JSON goes back
 * to the work row, and the average goes to the row under the plain key. Both conversions use the
 * SIMPLEJSON_1 serializer on the private HistoryData.
 */
package com.draratro.csx.sagent.util.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class SAgentGoogleAnalyticsManagerFW {
	/**
	 * Default key; initialize replaces it.
	 */
	private static String sKEY_TIME_CLIENT_REQUEST_2_SERVER_RETURN = "time_client_req2return";
	
	private static final String sDEFAULT = "initval";
	private static final String sKEY = "key";
	private static final String sVALUE = "value";
	
	private static Uri sContentUri;
	private static Context sContext;
	
	private SAgentGoogleAnalyticsManagerFW() {
	}
	
	/**
	 * Suffix that separates the history row from the row holding the average under the plain key.
	 */
	private static final String WORK_MARK = "_work";
	
	/**
	 * ContentProviderのUriと使うKeyを渡しておく。
	 * 
	 * @param key 時間を格納するキー
	 */
	public static void initialize(Context context, Uri contentUri, String key) {
		sContext = context;
		sContentUri = contentUri;
		
		sKEY_TIME_CLIENT_REQUEST_2_SERVER_RETURN = key;		
	}
	
	/**
	 * 受け取った時間を履歴に追加し、直近の履歴の平均値とともにContentProviderへ格納する。
	 * 
	 * @param timeMillis 計測した時間
	 */
	public static void storeClientReq2ServerReturnTime(long timeMillis) {
		// Only the URI is checked; the context comes from the same initialize call.
		if (sContentUri == null)
			return;
		
		final String key = sKEY_TIME_CLIENT_REQUEST_2_SERVER_RETURN;
		
		/*
		 * No.1
		 * まずは送信履歴を保持するJSONを取得 
		 */
		String json;
		
		// cacheチェック
		if (sCachedMap == null) {
			sCachedMap = new HashMap<String, String>(); 
		}
		// Once a key is cached the provider is never read again for it, so rows changed through
		// the provider elsewhere are not picked up.
		if (sCachedMap.containsKey(key)) {
			json = sCachedMap.get(key);
		}
		else {
			json = readJsonData(sContext, key);
		}
		
		HistoryData historyData = getHistoryDataFromJson(json);
		
		/*
		 * No.4
		 * ここで受け取ったミリ秒値をヒストリカルに履歴へ登録
		 */
		historyData.mArray.addLast(timeMillis);
		
		// 平均値を求めるのに使う要素は直近10個に限る
		if (historyData.mArray.size() > 10) {
			// Drops the oldest entry; adding an eleventh time removes the first, so at most ten
			// remain.
			historyData.mArray.remove(0);
		}
		
		/*
		 * No.5
		 * 平均値を求めておく
		 */
		// To calculate average value.
		double sum = 0d;
		for (int idx = 0; idx < historyData.mArray.size(); idx++) {
			sum += historyData.mArray.get(idx);
		}
		
		// The list is never empty here because a value was just added. The division is truncated
		// toward zero, e.g. 100 and 101 give 100.5, stored as 100.
		long avg = (long) (sum / historyData.mArray.size());
		
		/*
		 * No.6
		 * ここまでで登録する履歴の文字列(JSON)と平均値を得られているのでそれら二つをDBに格納すれば準備OK
		 */
		
		json = getJsonFromHistoryData(historyData);

		
		/*
		 * No.7.
		 * DBに格納し、次回用にcache用mapに格納
		 */
		writeData(sContext, key, json, avg);
		sCachedMap.put(key, json);
	}
	
	/**
	 * Returns an empty string when no work row exists. If several rows match, the last one read
	 * wins.
	 */
	private static String readJsonData(Context context, String key) {
		String projection[] = { sVALUE };

		String where = sKEY + " = ?";

		String whereArgs[] = { key + WORK_MARK };

		Cursor cursor;
		cursor = context.getContentResolver().query(sContentUri, projection, where, whereArgs, null);

		String json = "";

		// 複数行ある場合は最後の行の値を使う
		while (cursor.moveToNext()) {
			json = cursor.getString(0);
		}
		cursor.close();
		
		return json;
	}
	
	private static void writeData(Context context, String key, String json, long average) {
		
		// 履歴(JSON)文字列をSQLで登録
		{
			String selection = sKEY + " = ?";
	
			String selectionArgs[] = { key + WORK_MARK };
	
			ContentValues values = new ContentValues();
			values.put(sVALUE, json);
	
			// Update first and insert only when no row matched, so the work row is created once
			// and then rewritten. A new row also gets an empty value in the initval column.
			int updatedNum = context.getContentResolver().update(sContentUri, values, selection, selectionArgs);
	
			if (updatedNum == 0) {
				values.put(sKEY, key + WORK_MARK);
				values.put(sDEFAULT, "");
				context.getContentResolver().insert(sContentUri, values);
			}
		}

		// 平均値を登録
		{
			// avg値をSQLで登録
			String selection = sKEY + " = ?";
	
			String selectionArgs[] = { key};
	
			ContentValues values = new ContentValues();
			values.put(sVALUE, Long.toString(average));
	
			int updatedNum = context.getContentResolver().update(sContentUri, values, selection, selectionArgs);
	
			if (updatedNum == 0) {
				values.put(sKEY, key);
				// A new average row gets 0 in the initval column instead of the empty string used
				// for the history row.
				values.put(sDEFAULT, 0);
				context.getContentResolver().insert(sContentUri, values);
			}			
		}
	}
	
	/**
	 * Maps each key to the JSON last written for it; filled only after writeData returns.
	 */
	private static Map<String,String> sCachedMap = null;
	
	private static HistoryData getHistoryDataFromJson(String json) {

		// A null result from the deserializer is replaced by an empty history, so a new key starts
		// from zero entries.
		HistoryData ret = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1).deserialize(json,
				HistoryData.class);

		/*
		 * nullの場合は空の履歴を返す
		 */
		if (ret == null) {
			ret = new HistoryData();
		}

		return ret;
	}
	
	private static String getJsonFromHistoryData(HistoryData data){
		return ((SAgentCharacterBasedSerializer)SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).serializeToString(data);
	}
	
	private static class HistoryData {
		/**
		 * Times in arrival order, oldest first.
		 */
		private LinkedList<Long> mArray = new LinkedList<Long>(); 
		
		HistoryData() {}
		
		public LinkedList<Long> getArray() {
			return mArray;
		}
	}

}
