package jp.co.draratro.agent.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;

/**
 * This class creates and inserts initial data to DB and update DB version.
 *
 */
public final class SAgentContractInit {

    // disallow construction
    private SAgentContractInit() {
    }

    /**
     * Sets initial data to DB.
     * Initial data will create by this api.
     * 
     * @param db the db
     * @param version db version
     */
    public static void setInitialData(SQLiteDatabase db, int version) {
        // Runs from DatabaseHelper.onCreate on a freshly created table. key is unique, so a key
        // listed twice here keeps its first row; the later insert returns -1 instead of throwing.
        Preconditions.checkNotNull(db);

        // api_version records the schema version the table was built with. Ints go into the TEXT
        // columns as decimal strings, so 4 is stored as "4".
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("api_version", version, version));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("language", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("plugin_archive_name", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("must_download_language_data", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("user_name", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("greeting_message_all", 1, 1));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("voice_notification_all", 1, 1));
        // To enable all greeting flags, set all flags to 1(ON).
        // If it is necessary to turn off any flag as default,
        // please set 0(OFF) to the flag.
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("greeting_message_flags", Integer.MAX_VALUE,
                        Integer.MAX_VALUE));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("notification_app", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("quick_mode", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("reply_after_read_mode", 0, 0));
        // default value is no new version available
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("new_version_available", 0, 0));

        // Google Analytics
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_end_of_speech2resut", 0, 0));
        // Each timing key has a "_work" twin that holds the JSON history.
        // SAgentGoogleAnalyticsManager averages that history into the plain key, so these names
        // must stay identical to the keys used there.
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_end_of_speech2resut_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_client_req2return", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_client_req2return_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_server_req2return", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_server_req2return_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_weather_info", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_weather_info_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_news_info", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_news_info_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_train_info", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_train_info_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_contact_info", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_contact_info_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_music_info", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_music_info_work", "", ""));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_schedule_info", 0, 0));
        db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("time_get_schedule_info_work", "", ""));
    }

    /**
     * Updates version to DB.
     *
     * @param db the db
     * @param oldVersion old DB version
     * @param newVersion new DB version
     * @return the number of rows affected by the last update
     */
    public static int updateVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade blocks are chosen by version ranges, not exact versions. A single call from 1 to
        // 4 runs every block below in order.
        Preconditions.checkNotNull(db);

        // count starts as the number of rows touched by the api_version update. The
        // new_version_available update below replaces it when that branch runs.
        int count = updateContentValues(db, "api_version", newVersion, newVersion);

        // In API version 2, reply_after_read_mode was added.
        if (oldVersion == 1 && newVersion >= 2) {
            // Only upgrades that start at 1 lack this row. Upgraded installs get value 1 with
            // initval 0, while fresh installs get 0 for both.
            db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                    createContentValues("reply_after_read_mode", 1,
                            0));
        }
        // In API version 3, new_version_available was added.
        if (oldVersion <= 2 && newVersion >= 3) {
            // From versions 1 or 2 the row does not exist yet and is inserted as 0. From version 3
            // onward the else branch resets the existing row to 0, so every upgrade clears the
            // flag.
            db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("new_version_available", 0, 0));
        // if new_version_available exists, set it to unavailable
        } else if (oldVersion < newVersion) {
            count = updateContentValues(db, "new_version_available", 0, 0);
        }
        // In API version 4, plugin_archive_name and must_download_language_data were added.
        if (oldVersion <= 3 && newVersion >= 4) {
            db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("plugin_archive_name", "", ""));
            // On upgrade the value is 1 and initval is 0, while a fresh install stores 0 for both.
            db.insert(SAgentContractProvider.CONTRACT_TABLE, null,
                createContentValues("must_download_language_data", 1, 0));
        }

        return count;
    }

    /**
     * Updates ContentValue (type of int value).
     *
     * @param db the db object
     * @param key preference key
     * @param value value of preference key
     * @param initval setting initial value
     * @return the number of rows affected
     */
    private static int updateContentValues(SQLiteDatabase db, String key, int value, int initval) {
        // Matches the row by exact key. If the key has no row, it returns 0 and inserts nothing.
        return db.update(SAgentContractProvider.CONTRACT_TABLE, createContentValues(key, value,
                initval), "key = ?", new String[] {
            key
        });
    }

    /**
     * Creates ContentValue (type of int value).
     *
     * @param key preference key
     * @param value of preference key
     * @param initval setting initial value
     * @return ContentValues object
     */
    private static ContentValues createContentValues(String key, int value, int initval) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        // value and initval are TEXT columns, so readers must parse these back into ints.
        values.put("value", Integer.toString(value));
        values.put("initval", Integer.toString(initval));
        return values;
    }

    /**
     * Creates ContentValue (type of String value).
     *
     * @param key preference key
     * @param value of preference key
     * @param initval setting initial value
     * @return ContentValues object
     */
    private static ContentValues createContentValues(String key, String value, String initval) {
        ContentValues values = new ContentValues();
        // value and initval are not-null columns, so passing a null string makes db.insert fail
        // and return -1.
        values.put("key", key);
        values.put("value", value);
        values.put("initval", initval);
        return values;
    }

}
