/*
 * Test helpers that fill Robolectric's content providers and location service with a phone's own
 * data. They add contact rows, the name, phone and other Data rows linked to a contact by its id,
 * call log entries, and a current network position. Each helper inserts one row or one location
 * fix and returns nothing, so tests see the result only through the code under test.
 */
package com.draratro.csx.sagent;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

/** The phone's own data the recipe tests set up: contacts and call log rows, and its position. */
public final class PhoneData {
    private PhoneData() {
    }

    /**
     * The id is written explicitly so that Data rows added by name, phone or data can point at
     * this contact; starred is stored as 1 or 0.
     */
    public static void contact(Context context, long id, String displayName, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts._ID, id);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
        values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    public static void name(Context context, long contactId, String display, String given, String family) {
        // row supplies the contact id and mime type, which tie this Data row to its contact and
        // mark it as a structured name.
        ContentValues values = row(contactId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, display);
        values.put(CommonDataKinds.StructuredName.GIVEN_NAME, given);
        values.put(CommonDataKinds.StructuredName.FAMILY_NAME, family);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    public static void phone(Context context, long contactId, String number, int type) {
        ContentValues values = row(contactId, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(CommonDataKinds.Phone.NUMBER, number);
        values.put(CommonDataKinds.Phone.TYPE, type);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * For any other kind of Data row only DATA1 is filled, under the mime type the caller gives.
     */
    public static void data(Context context, long contactId, String mimeType, String data1) {
        ContentValues values = row(contactId, mimeType);
        values.put(ContactsContract.Data.DATA1, data1);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static ContentValues row(long contactId, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        return values;
    }

    /**
     * date is stored as given; the call log expects epoch milliseconds.
     */
    public static void call(Context context, String number, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** The network provider reports the phone at this position now. */
    public static void location(Context context, double latitude, double longitude, float accuracy) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(accuracy);
        // The fix carries the current time as its timestamp, so it reads as just taken.
        here.setTime(System.currentTimeMillis());
        // The network provider is enabled on the shadow manager before the fix is simulated, so
        // the position is reported through an enabled provider.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }
}
