/*
 * Stores one recipe's history items in a SQLite database file of their own, one row per item
 * holding the recipe id, the save time in milliseconds, the item type and the item serialized as
 * SIMPLEJSON_1 text. A caller calls initialize, then open, which starts a transaction and retries
 * for up to a minute while the database can't be opened. create, deleteRecordOverMaxCount,
 * getRecordOrderByDateDesc and clear then work inside that transaction; with no open database they
 * log an error and return without touching it. closeDb commits or rolls back and releases the
 * database. The writing methods set a flag that hasChanged reports until the next open or closeDb.
 */
package com.draratro.csx.sagent.client.lib.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.container.HistoryItemContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one recipe: initialize binds its recipe id and database file.
 */
public class HistoryDao {

    private final Logger mLogger = LoggerFactory.getLogger(HistoryDao.class);

    /**
     * Total retry budget for beginTransaction: the loop stops once SLEEP_MILLIS times the failed
     * attempts reaches it, so 60000 / 100 allows at most 600 attempts.
     */
    private static final long WAITING_MILLIS = 60000;

    /**
     * 待ち合わせ間の休憩
     */
    private static final long SLEEP_MILLIS = 100;

    /**
     * Suffix of the database file name; DatabaseHelper puts the recipe id and "_" in front, so
     * recipe "abc" uses "abc_history.db".
     */
    private static final String DATABASE_NAME = "history.db";

    /**
     * Raising this makes onUpgrade drop the table and recreate it, discarding all stored history.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TABLE_NAME = "table_recipe_history";

    private static final String COL_ID = "_id";

    private static final String COL_RECIPE_ID = "recipe_history_recipe_id";

    /** 保存日 */
    private static final String COL_SAVED_DATE = "recipe_history_saved_date";

    /** データタイプ */
    private static final String COL_HISTORY_ITEM_TYPE = "recipe_history_history_item_type";

    /** データ */
    private static final String COL_HISTORY_ITEM = "recipe_history_history_item";

    /**
     * The format's placeholders take, in order, the table name and then the id, recipe id, saved
     * date, item type and item columns, matching the arguments in DatabaseHelper.onCreate.
     */
    private static final String CREATE_TABLE_FORMAT = "CREATE TABLE %s ("
            + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "%s TEXT NOT NULL,"
            + "%s INTEGER NOT NULL,"
            + "%s INTEGER NOT NULL,"
            + "%s TEXT NOT NULL"
            + ");";

    /**
     * DBハンドラ
     */
    private SQLiteDatabase mDataBase;

    /**
     * データベースヘルパー
     */
    private DatabaseHelper mDataBaseHelper;

    /**
     * DB上にデータ変更があった場合はtrueとする。
     */
    private boolean mDbDataChanged;

    /**
     * トランザクション状態
     */
    private boolean mStarted;

    /**
     * Written into every row and used as the filter of every query.
     */
    private String mRecipeId;

    /**
     * Must run before open; it only builds the helper and does not open the database.
     */
    public void initialize(final Context context, final String recipeId) {
        Preconditions.checkNotNull(context);

        mDataBaseHelper = new DatabaseHelper(context, recipeId);

        mRecipeId = Preconditions.checkNotNull(recipeId);
    }

    /**
     * The record's id is ignored because SQLite assigns the AUTOINCREMENT key; the date is stored
     * as milliseconds via getTime.
     */
    public void create(final Record record) {
        if (mDataBase == null) {
            mLogger.error("Database is not opened.");
            return;
        }

        // Set before the insert, so hasChanged reports true even if the insert adds no row.
        mDbDataChanged = true;

        String json = toJson(record.getHistoryItem());

        ContentValues values = new ContentValues();
        values.put(COL_RECIPE_ID, mRecipeId);
        values.put(COL_SAVED_DATE, record.getSavedDate().getTime());
        values.put(COL_HISTORY_ITEM, json);
        values.put(COL_HISTORY_ITEM_TYPE, record.getHistoryItemType());

        mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * A new serializer is built for each call, and the item's runtime class is passed rather than
     * HistoryItemContainer.
     */
    private String toJson(final HistoryItemContainer item) {
        final SAgentCharacterBasedSerializer serializer = SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
        return serializer.serializeToString(item, item.getClass());
    }

    /**
     * Returns null when the text can't be parsed, so a row with bad text yields a Record whose
     * history item is null instead of ending the read.
     */
    private HistoryItemContainer fromJson(final String json) {
        final SAgentCharacterBasedSerializer serializer = SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);

        HistoryItemContainer container = null;
        try {
            container = serializer.deserialize(json, HistoryItemContainer.class);
        }
        catch (SAgentSerializationParseException e) {
            mLogger.error("HistoryItemContainer, can not deserialize()");
        }

        return container;
    }

    /**
     * Keeps the newest maxCount rows of the type for this recipe and deletes the rest; with
     * maxCount 10 and 13 rows, the cursor lands on the 11th row and the three oldest go. Fewer
     * than maxCount + 1 rows delete nothing, and a negative type covers all types.
     */
    public void deleteRecordOverMaxCount(final int historyItemType, final int maxCount) {
        if (mDataBase == null) {
            mLogger.error("Database is not opened.");
            return;
        }

        mDbDataChanged = true;

        // Ids are collected first and deleted only after the cursor is closed, so no rows are
        // removed while the query is still being read.
        List<Integer> deleteIds = new ArrayList<Integer>();

        Cursor cursor = getByRecipeIdOrderByDateDesc(historyItemType);

        // Move cursor to the records that have to be deleted.
        boolean success = cursor.move(maxCount + 1);
        while (success) {
            Record record = convertOneRecord(cursor);
            deleteIds.add(record.getId());

            success = cursor.moveToNext();
        }
        cursor.close();

        for (Integer id : deleteIds) {
            deleteById(id);
        }
    }

    /**
     * 履歴を降順で取得する.
     *
     * @param historyItemType タイプ
     * @param date この日時以降の履歴のみ取得 null可
     * @param maxCount 取得最大数 null可
     * @return 履歴
     */
    public List<Record> getRecordOrderByDateDesc(final int historyItemType, final Date date, final Integer maxCount) {
        // Walks rows newest first and stops at the first row saved before date, since every later
        // row is older still; a row saved exactly at date is kept. With maxCount 2, rows at 12:00,
        // 11:00 and 10:00 and date 10:30, the result is the 12:00 and 11:00 rows; maxCount 0 gives
        // an empty list.
        List<Record> records = new ArrayList<Record>();
        if (mDataBase == null) {
            mLogger.error("Database is not opened.");
            return records;
        }

        Cursor cursor = getByRecipeIdOrderByDateDesc(historyItemType);
        boolean success = cursor.moveToFirst();
        while (success) {
            Record record = convertOneRecord(cursor);
            if (date != null && date.getTime() > record.getSavedDate().getTime()) {
                break;
            }
            if (maxCount != null
                    && records.size() >= maxCount) {
                break;
            }
            records.add(record);

            success = cursor.moveToNext();
        }
        cursor.close();

        return records;
    }

    /**
     * Looks up columns by name, which needs the query to return all columns, as
     * getByRecipeIdOrderByDateDesc does by passing null for them.
     */
    private Record convertOneRecord(final Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        long savedDateMillis = cursor.getLong(cursor.getColumnIndex(COL_SAVED_DATE));
        Date savedDate = new Date(savedDateMillis);
        int historyItemType = cursor.getInt(cursor.getColumnIndex(COL_HISTORY_ITEM_TYPE));
        String json = cursor.getString(cursor.getColumnIndex(COL_HISTORY_ITEM));
        HistoryItemContainer historyItem = fromJson(json);

        Record record = new Record(id, savedDate, historyItemType, historyItem);
        return record;
    }

    /**
     * Deletes every row of the table without a recipe filter; each recipe has its own database
     * file, so this empties only this recipe's file.
     */
    public void clear() {
        if (mDataBase == null) {
            mLogger.error("Database is not opened.");
            return;
        }

        mDbDataChanged = true;

        mDataBase.delete(TABLE_NAME, null, null);
    }


    /**
     * Resets the changed flag, then reports whether a transaction started; an interrupt during the
     * wait leaves result false.
     */
    public boolean open() {
        mDbDataChanged = false;

        boolean result = false;
        try {
            result = beginTransaction();
        }
        catch (InterruptedException e) {
            // ignore
        }

        mLogger.trace("open() : ###### opened={} ######",
                result);
        return result;
    }

    /**
     * トランザクションの開始。
     * DBが他のクライアントによりオープンされている場合は待ち合わせる。最大1分以上たった場合はfalse
     *
     * @return トランザクションを開始できた場合はtrue
     * @throws InterruptedException 待ち合わせ中に割り込まれた場合
     */
    private boolean beginTransaction() throws InterruptedException {

        // A SQLiteException from getWritableDatabase or beginTransaction is taken as the database
        // being busy: sleep SLEEP_MILLIS and try again. The loop runs while 100 * trialCount <
        // 60000, so it gives up with mStarted false after 600 failures.
        int trialCount = 0;
        mStarted = false;
        do {
            try {
                mDataBase = mDataBaseHelper.getWritableDatabase();
                mDataBase.beginTransaction();
                mStarted = true;
                mLogger.trace(
                        "open() : ###### beginTransaction. mRecipeId={} ######",
                        mRecipeId);
                break;
            }
            catch (SQLiteException e) {
                mLogger.trace(
                        "open() : ###### SQLiteException count={} ######",
                        trialCount);
                // An InterruptedException here leaves the method and is absorbed by open, which
                // then returns false.
                Thread.sleep(SLEEP_MILLIS);
                trialCount++;
            }
        }
        while (SLEEP_MILLIS * trialCount < WAITING_MILLIS);
        return mStarted;
    }

    /**
     * True once any write method has run since the last open or closeDb, even if it changed no
     * row.
     */
    public boolean hasChanged() {
        return mDbDataChanged;
    }

    /**
     * Ends the transaction, then in finally clears the flag, closes the helper and drops the
     * handle, so the database is released even if ending the transaction throws; open must run
     * again before further calls.
     */
    public void closeDb(final boolean isSuccessful) {
        try {
            endTransaction(isSuccessful);
        }
        finally {
            mDbDataChanged = false;
            mDataBaseHelper.close();
            mDataBase = null;
            mLogger.trace(
                    "closeDb() : ###### endTransaction. save={}, mRecipeId={} ######",
                    isSuccessful, mRecipeId);
        }
    }

    private void endTransaction(final boolean isSuccessful) {
        // Skipped when no transaction was started, so closeDb after a failed open does not call
        // endTransaction.
        if (mDataBase != null && mStarted) {
            try {
                // Without setTransactionSuccessful, endTransaction rolls back every insert and
                // delete since open.
                if (isSuccessful) {
                    mDataBase.setTransactionSuccessful();
                }
            }
            finally {
                mDataBase.endTransaction();
            }
            mStarted = false;
        }
    }

    /**
     * True when at least one row with that id was deleted.
     */
    private boolean deleteById(final int id) {
        return (mDataBase.delete(TABLE_NAME, COL_ID + "=?", new String[] {
                String.valueOf(id)
        })) > 0;
    }

    private Cursor getByRecipeIdOrderByDateDesc(final int historyItemType) {
        String orderBy = COL_SAVED_DATE + " DESC";
        // Matches the recipe id and the item type exactly, newest saved date first. A negative
        // type (-1) matches every type of the recipe.
        String selection = COL_RECIPE_ID + " = ? AND " + COL_HISTORY_ITEM_TYPE + " = ?";
        String[] selectionArgs = new String[] {
                mRecipeId, String.valueOf(historyItemType)
        };
        if (historyItemType < 0) {
            selection = COL_RECIPE_ID + " = ?";
            selectionArgs = new String[] {
                    mRecipeId
            };
        }
        return mDataBase.query(
                TABLE_NAME, // table
                null, // all columns
                selection, // WHERE clause
                selectionArgs, // selection args
                null, // group by
                null, // having
                orderBy // order by
                );
    }

    /**
     * Creates the table the first time each recipe's file is opened.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(final Context context, final String recipeId) {
            super(context, recipeId + "_" + DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            String sql = String.format(CREATE_TABLE_FORMAT,
                    TABLE_NAME,
                    COL_ID,
                    COL_RECIPE_ID,
                    COL_SAVED_DATE,
                    COL_HISTORY_ITEM_TYPE,
                    COL_HISTORY_ITEM);

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db,
                final int oldVersion, final int newVersion) {
            // A version change discards all stored history: the table is dropped and rebuilt
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * The id is a boxed Integer so records about to be inserted can carry null, as HistoryManager
     * builds them; rows read back carry their database id.
     */
    public static class Record {

        private final Integer mId;

        private final Date mSavedDate;

        private final Integer mHistoryItemType;

        private final HistoryItemContainer mHistoryItem;

        public Record(final Integer id, final Date savedDate, final Integer historyItemType,
                final HistoryItemContainer historyItem) {
            mId = id;
            mSavedDate = savedDate;
            mHistoryItemType = historyItemType;
            mHistoryItem = historyItem;
        }

        public Integer getId() {
            return mId;
        }

        public Date getSavedDate() {
            return mSavedDate;
        }

        public HistoryItemContainer getHistoryItem() {
            return mHistoryItem;
        }

        public Integer getHistoryItemType() {
            return mHistoryItemType;
        }
    }
}
