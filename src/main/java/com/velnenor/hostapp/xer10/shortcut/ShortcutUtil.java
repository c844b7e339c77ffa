package com.velnenor.hostapp.xer10.shortcut;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.apache.commons.io.IOUtils;

/**
 * Provides useful methods for shortcut commands.
 */
public class ShortcutUtil {

    /**
     * gets the display name of a contact.
     *
     * @param context Android context
     * @param contactUri Uri to a selected contact
     * @return The name of the contact in the form of a string
     */
    public static String getDisplayName(Context context, String contactUri) {
        // Missing input yields null rather than an exception.
        if (context == null || contactUri == null) {
            return null;
        }
        Uri uri = Uri.parse(contactUri);
        Cursor cursor = null;
        String displayName = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            // Only the first row is read. The result stays null when the query returns no cursor
            // or no rows.
            if (cursor != null && cursor.moveToFirst()) {
                // Requires that rows at this URI carry RAW_CONTACT_ID and the phone DISPLAY_NAME
                // column, as a phone data URI does.
                if (hasName(context,
                        cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)))) {
                    displayName = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                } else {
                    // Default to phone number when there is no valid display name.
                    displayName = getPhoneNumber(context, contactUri);
                }
            }
        } finally {
            // closeQuietly accepts a null cursor and swallows errors from closing it.
            IOUtils.closeQuietly(cursor);
        }

        return displayName;
    }

    /**
     * Retrieves the phone number of a contact.
     *
     * @param context Android context
     * @param contactUri Uri to a selected contact
     * @return The phone number of the contact as a string.
     */
    public static String getPhoneNumber(Context context, String contactUri) {
        if (context == null || contactUri == null) {
            return null;
        }
        Uri uri = Uri.parse(contactUri);
        Cursor cursor = null;
        String phoneNumber = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Null when the query returns no cursor or no rows.
                phoneNumber = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return phoneNumber;
    }

    /**
     * Checks if a contact has a name.
     *
     * @param context Android context
     * @param rawContactId The id for the contact, can be acquired by using a
     * ContentResolver and looking at the field ContactsContract.Data.RAW_CONTACT_ID
     * @return True if the contact has a given or family name, otherwise false.
     */
    public static boolean hasName(Context context, long rawContactId) {
        if (context == null) {
            return false;
        }

        Cursor cursor = null;
        boolean hasName = false;
        try {
            // Restricts the rows to the structured-name entry of this raw contact.
            cursor = context
                    .getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.RAW_CONTACT_ID
                                    + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{
                                    Long.toString(rawContactId),
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                            null);
            if (cursor != null && cursor.moveToFirst()) {
                String givenName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                String familyName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                // Either part alone counts as a name. An empty string is non-null and also counts.
                hasName = (givenName != null) || (familyName != null);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return hasName;
    }

}
