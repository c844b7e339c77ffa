/*
 * Serves one SQLite table of text rows (key, value, initval) to other apps as a content provider,
 * reachable only at the "preferences" path under the authority that SAgentContract gives for the
 * context. Each of insert, update, query and delete first checks the calling package with
 * PartnerAppChecker, then checks the URI, then runs on the database held by DatabaseHelper. On
 * first open the helper creates the table and seeds default rows through SAgentContractInit. On a
 * version rise it passes both versions to SAgentContractInit.updateVersion. Writes notify the
 * content resolver so that cursors watching the URI can reload.
 */
package jp.co.draratro.agent.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.service.security.PartnerAppChecker;
import jp.co.draratro.agent.service.security.PkgCert;

/**
 * This class provides a way to save settings related to Character Service for other apps.
 *
 */
public class SAgentContractProvider extends ContentProvider {

    /**
     * SAgentContractInit seeds and migrates rows in this same table, so the name is public.
     */
    public static final String CONTRACT_TABLE = "contract";

    private static final String DATABASE_NAME = "data";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and
     * SAgentContractInit.updateVersion must then add the rows for keys new in that version.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * With this map set on the query builder, a null projection returns all four columns, and a
     * column name missing from the map makes the query throw IllegalArgumentException.
     */
    private static final Map<String, String> sContractProjectionMap;

    private static final int PREFERENCES = 1;

    /**
     * Built lazily in uri_check because the authority needs a Context. Two threads may each build
     * an equal matcher, and the last write is kept.
     */
    private static volatile UriMatcher URI_MATCHER;

    private String getCallingPackage(Context context) {
        // Inside a binder call this names the client app's package; outside one, the uid is this
        // process's own.
        return PkgCert.getPackageNameFromUid(context, Binder.getCallingUid());
    }

    static {

        // List of columns
        sContractProjectionMap = new HashMap<String, String>();
        sContractProjectionMap.put("_id", "_id");
        sContractProjectionMap.put("key", "key");
        sContractProjectionMap.put("value", "value");
        sContractProjectionMap.put("initval", "initval");
    }

    private DatabaseHelper mDbHelper;

    /**
     * Helper class.
     * This class manages DB related activities.
     * It extends SQLiteOpenHelper class.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Because key is unique, inserting a key that already exists fails: SQLiteDatabase.insert
         * returns -1 instead of adding a second row.
         */
        private static final String CREATE_CONTRACT_TABLE_SQL = "create table "
                + CONTRACT_TABLE + " ("
                + "_id integer primary key autoincrement, "
                + "key TEXT unique not null, "
                + "value TEXT not null, "
                + "initval TEXT not null" + ");";

        /**
         * onCreate passes this to setInitialData, so the seeded api_version row equals
         * DATABASE_VERSION.
         */
        private static int sVersion;

        /**
         * Constructor.
         *
         * @param context the context
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            sVersion = DATABASE_VERSION;

        }

        /**
         * Creates table in DB.
         *
         * @param db db
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CONTRACT_TABLE_SQL);
            SAgentContractInit.setInitialData(db, sVersion);
        }

        /**
         * Updates version of DB.
         *
         * @param db the db
         * @param oldVersion old DB version
         * @param newVersion new DB version
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                // Add the initial value of the item to be added here
                SAgentContractInit.updateVersion(db, oldVersion, newVersion);
            }
        }

    }

    @Override
    public boolean onCreate() {
        mDbHelper = new DatabaseHelper(getContext());
        // The database is opened on the first getWritableDatabase or getReadableDatabase call, so
        // table creation and upgrade run then, not here.
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        checkPartnerApp();

        uri_check(uri);

        // A null argument becomes an empty set, which violates the not-null columns, so insert
        // returns -1 and the exception below is thrown.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        long rowId = db.insert(CONTRACT_TABLE, null, values);
        // insert returns -1 on failure, for example a duplicate key or a missing value or initval.
        // Any of these falls through to the IllegalArgumentException.
        if (rowId > 0) {
            Uri prefUri = ContentUris.withAppendedId(SAgentContract.Preferences.getContentUri(getContext()), rowId);
            getContext().getContentResolver().notifyChange(prefUri, null);
            return prefUri;
        }

        throw new IllegalArgumentException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        checkPartnerApp();

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        uri_check(uri);

        // The where clause is passed through unchanged, so a null where updates every row; the
        // notification below is sent even when count is 0.
        int count = db.update(CONTRACT_TABLE, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        checkPartnerApp();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(CONTRACT_TABLE);
        qb.setProjectionMap(sContractProjectionMap);

        uri_check(uri);

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches this URI and its descendants, so the preferences/<id> URI notified by
        // insert also reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        checkPartnerApp();

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        uri_check(uri);

        int count = db.delete(CONTRACT_TABLE, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        uri_check(uri);

        return SAgentContract.getContentType(getContext());
    }

    /**
     * Checks whether URI is valid or not.
     *
     * @param uri the URI
     */
    private void uri_check(Uri uri) {
        UriMatcher matcher = URI_MATCHER;
        if (matcher == null) {
            matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI(SAgentContract.getAuthority(getContext()), "preferences",
                    PREFERENCES);
            URI_MATCHER = matcher;
        }

        // Only the bare "preferences" path matches. The preferences/<id> URI that insert returns
        // is rejected here.
        if (matcher.match(uri) != PREFERENCES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private void checkPartnerApp() {
        String callingPackage = getCallingPackage(getContext());

        if (!PartnerAppChecker.checkMyself(callingPackage)) {
            throw new SecurityException("Invalid application requests query to contract DBProvider.");
        }
    }

}
