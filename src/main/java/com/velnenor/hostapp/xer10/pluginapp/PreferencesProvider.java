/*
 * Serves read-only lookups of default shared preferences through a content provider query, limited
 * to keys on a whitelist. query passes the selection to createCursor. createCursor parses a key
 * out of text shaped like key = 'name', checks it against the whitelist filled in onCreate, and
 * returns a key/value cursor with at most one row. Rejected lookups return an empty cursor.
 * insert, getType, delete and update return null or zero.
 */
package com.velnenor.hostapp.xer10.pluginapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea10.R;

import java.util.ArrayList;
import java.util.Map;

public class PreferencesProvider extends ContentProvider {

    private static final String COLUMN_NAME_KEY = "key";
    private static final String COLUMN_NAME_VALUE = "value";

    /**
     * Keys that may be read. onCreate adds one string resource, and any other key gets an empty
     * cursor.
     */
    ArrayList<String> mWhiteList = new ArrayList<>();

    @Override
    public boolean onCreate() {
        mWhiteList.add(getContext().getString(R.string.tutorial_progress_preference_key));
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return createCursor(uri, selection);
    }

    private Cursor createCursor(Uri uri, String selection) {
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_NAME_KEY, COLUMN_NAME_VALUE});
        // Only the selection text is parsed. Projection, selectionArgs and sortOrder are ignored,
        // so a ? placeholder is never filled in.
        if (selection == null || !selection.startsWith(COLUMN_NAME_KEY)) {
            return cursor;
        }

        String key = getKeyFromSelection(selection);
        if (key == null) {
            return cursor;
        }

        if (!mWhiteList.contains(key)) {
            return cursor;
        }

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        Object value = getPreferenceValue(preferences, key);

        if (value == null) {
            return cursor;
        }

        MatrixCursor.RowBuilder builder = cursor.newRow();
        builder.add(COLUMN_NAME_KEY, key);
        builder.add(COLUMN_NAME_VALUE, value);
        return cursor;
    }

    private String getKeyFromSelection(String selection) {
        // Example: "key = 'abc'" splits into "key " and " 'abc'". The first part trims to key. The
        // second loses its leading spaces and quote, then its trailing quote, giving abc. A value
        // that holds another = splits into three parts and gives null.
        String[] dataArray = selection.split("=");
        if (dataArray.length != 2) {
            return null;
        }
        if (!dataArray[0].trim().equals(COLUMN_NAME_KEY)) {
            return null;
        }
        return dataArray[1].replaceAll("^[ ]*'", "").replaceAll("'[ ]*$", "");
    }

    private Object getPreferenceValue(SharedPreferences preferences, String key) {
        // The type comes from getAll, then the value is read again with the matching typed getter.
        // A Boolean becomes the text true or false. A type outside the five checked is returned as
        // the map held it. A missing key gives null, which createCursor turns into an empty
        // cursor.
        Map<String, ?> preferenceMap = preferences.getAll();

        Object value = null;
        if (preferenceMap.containsKey(key)) {
            value = preferenceMap.get(key);
            Class dataType = value.getClass();
            if (dataType.equals(String.class)) {
                value = preferences.getString(key, null);
            } else if (dataType.equals(Integer.class)) {
                value = preferences.getInt(key, 0);
            } else if (dataType.equals(Long.class)) {
                value = preferences.getLong(key, 0);
            } else if (dataType.equals(Float.class)) {
                value = preferences.getFloat(key, 0);
            } else if (dataType.equals(Boolean.class)) {
                value = String.valueOf(preferences.getBoolean(key, false));
            }
        }

        return value;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
