package jp.co.draratro.agent.service;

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

/**
 * This class provides some method about Google Analytics.
 *
 */
public final class SAgentGoogleAnalyticsManager {

    /**
     * Maps each key to the last JSON history written, so repeated stores skip the provider read.
     * Created on first use and cleared by clearAllProcessTime.
     */
    private static Map<String, String> sCachedMap;

    /**
     * The history lives under key + "_work", while the plain key holds the average.
     */
    private static final String WORK_MARK = "_work";

    private static class HistoryData {

        private LinkedList<Long> mArray = new LinkedList<Long>();

        HistoryData() {
        }

        public LinkedList<Long> getArray() {
            return mArray;
        }
    }

    private SAgentGoogleAnalyticsManager() {
    }

    /**
     * Stores a measured process time and the average of the last 10 measurements.
     *
     * @param context the context
     * @param key key of settings value
     * @param time history value
     */
    public static void storeProcessTime(Context context, String key, long time) {
        long init = 0;

        if (sCachedMap == null) {
            sCachedMap = new HashMap<String, String>();
        }

        // On a cache miss the history is read through the provider, which yields "" when no row
        // exists.
        String value = sCachedMap.containsKey(key) ? sCachedMap.get(key) : readJsonData(context,
                key);

        HistoryData hd = getHistoryDataFromJson(value);
        hd.mArray.addLast(time);

        if (hd.mArray.size() > 10) {
            // With an int literal this binds to remove(int index) and drops the oldest entry,
            // keeping at most 10 times with the newest last.
            hd.mArray.remove(0);
        }

        double sum = 0;
        for (int i = 0; i < hd.mArray.size(); i++) {
            sum += hd.mArray.get(i);
        }
        // The list always holds at least the time just added, so this never divides by zero.
        // Example: 100, 200 and 301 give 601/3 = 200.33, stored as 200 after truncation.
        sum = sum / hd.mArray.size();
        init = (long) sum;

        String history = getJsonFromHistoryData(hd);
        writeData(context, key, history, init);
        // The cache is updated only after writeData returns, so if the provider call throws, the
        // cache keeps the previous history.
        sCachedMap.put(key, history);
    }

    /**
     * Clears the settings of Google Analytics.
     *
     * @param context the context
     */
    public static void clearAllProcessTime(Context context) {
        // These must match the timing keys in SAgentContractInit.setInitialData. Their "_work"
        // twins are emptied too.
        String[] keys = new String[] {
                "time_end_of_speech2resut",
                "time_client_req2return",
                "time_server_req2return",
                "time_get_weather_info",
                "time_get_news_info",
                "time_get_train_info",
                "time_get_contact_info",
                "time_get_music_info",
                "time_get_schedule_info"
            };
        for (String key : keys) {
            writeData(context, key, "", 0);
        }

        if (sCachedMap != null) {
            // Clearing the cache forces the next store to reread the emptied history from the
            // provider.
            sCachedMap.clear();
        }
    }

    /**
     * Reads text string from the DB table for Google Analytics.
     *
     * @param context context
     * @param key preference key(in WORK table)
     * @return JSON text of the history data
     */
    private static String readJsonData(Context context, String key) {
        String value = "";
        String[] projection = new String[] {
            "value"
        };
        Uri prefUri = SAgentContract.Preferences.getContentUri(context);
        String where = "key = ?";
        String[] whereArgs = new String[] {
            key + WORK_MARK
        };
        Cursor preferenceCursor = context.getContentResolver().query(prefUri, projection, where,
                whereArgs, null);
        // key is unique, so at most one row comes back. With no row, value stays "".
        while (preferenceCursor.moveToNext()) {
            value = preferenceCursor.getString(0);
        }
        preferenceCursor.close();
        return value;
    }

    /**
     * Writes text string and Integer value to the DB table(settings and work table).
     *
     * @param context the context
     * @param key preference key(in WORK table)
     * @param value of preference key(in WORK table)
     * @param time of measurement
     */
    private static void writeData(Context context, String key, String value, long time) {
        Uri prefUri = SAgentContract.Preferences.getContentUri(context);

        // for Working Data
        String[] selectionArgs = {
            key + WORK_MARK
        };
        ContentValues values = new ContentValues();
        values.put("value", value);
        String selection = "key = ?";
        int count = context.getContentResolver().update(prefUri, values, selection, selectionArgs);
        // When no row matched, insert one that carries the value already in values plus key and
        // initval.
        if (count == 0) {
            values.put("key", key + WORK_MARK);
            values.put("initval", "");
            context.getContentResolver().insert(prefUri, values);
        }

        // for settings value
        values = new ContentValues();
        selectionArgs = new String[] {
            key
        };
        values.put("value", Long.toString(time));
        selection = "key = ?";
        count = context.getContentResolver().update(prefUri, values, selection, selectionArgs);
        if (count == 0) {
            values.put("key", key);
            // Stored as text, like every other value in the TEXT columns.
            values.put("initval", 0);
            context.getContentResolver().insert(prefUri, values);
        }
    }

    /**
     * Converts text string to HistoryData object.
     *
     * @param jsonText source of text string
     * @return HistoryData Object
     */
    private static HistoryData getHistoryDataFromJson(String jsonText) {

        HistoryData historyData = null;

        SAgentCharacterBasedSerializer deserializer =
            SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
        historyData = deserializer.deserialize(jsonText, HistoryData.class);

        // Falls back to an empty history when the deserializer yields null.
        if (null == historyData) {
            historyData = new HistoryData();
        }

        return historyData;
    }

    /**
     * Converts HistoryData object to text string.
     *
     * @param historyData source of HistoryData object
     * @return String text string
     */
    private static String getJsonFromHistoryData(HistoryData historyData) {
        SAgentCharacterBasedSerializer serializer =
            (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
        String jsonText = serializer.serializeToString(historyData);
        return jsonText;
    }

}
