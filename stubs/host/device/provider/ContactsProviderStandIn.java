// Stand-in for the device's contacts and call log providers (authorities "com.android.contacts" and
// "call_log"), which Robolectric does not have. Rows live in an in-memory SQLite database; tests add
// them through the ContentResolver (insert on Data, Contacts, Groups, Profile or Calls URIs).
package device.provider;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * One in-memory SQLite provider serves both contacts and call log URIs. Phone lookups are built
 * row by row from the phone data rows, and Data queries read a view that adds each row's contact
 * display name.
 */
public class ContactsProviderStandIn extends SqlProviderStandIn {

    /** Registers one instance for both authorities and returns it. */
    public static ContactsProviderStandIn install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY;
        return Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(info).get();
    }

    @Override
    protected String[] schema() {
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 10; i++) {
            data.append(", data").append(i);
        }
        return new String[] {
            data.append(")").toString(),
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0)",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)",
            "CREATE TABLE profile (_id INTEGER PRIMARY KEY, display_name TEXT)",
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER,"
                    + " name TEXT, numbertype INTEGER, numberlabel TEXT)",
            "CREATE VIEW data_view AS SELECT data.*, contacts.display_name AS display_name"
                    + " FROM data LEFT JOIN contacts ON data.contact_id = contacts._id",
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() >= 2 && "phone_lookup".equals(uri.getPathSegments().get(0))) {
            return phoneLookup(uri.getPathSegments().get(1), projection);
        }
        String table = table(uri);
        String limit = uri.getQueryParameter("limit");
        return mDb.query("data".equals(table) ? "data_view" : table, projection, selection, selectionArgs,
                null, null, sortOrder, limit);
    }

    /** The contacts' phone rows whose number matches, as PhoneLookup columns. */
    private Cursor phoneLookup(String number, String[] projection) {
        String[] columns = projection != null ? projection
                : new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER };
        MatrixCursor result = new MatrixCursor(columns);
        Cursor phones = mDb.query("data", new String[] { "contact_id", "data1", "data2", "data3" }, "mimetype = ?",
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null, null, "_id");
        while (phones.moveToNext()) {
            if (!PhoneNumberUtils.compare(number, phones.getString(1))) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case ContactsContract.PhoneLookup._ID:
                    // LOOKUP_KEY gives the numeric contact id here, while on a device it is the
                    // contact's lookup key string.
                    case ContactsContract.PhoneLookup.LOOKUP_KEY:
                        row[i] = phones.getLong(0);
                        break;
                    case ContactsContract.PhoneLookup.NUMBER:
                        row[i] = phones.getString(1);
                        break;
                    case ContactsContract.PhoneLookup.TYPE:
                        row[i] = phones.getInt(2);
                        break;
                    case ContactsContract.PhoneLookup.LABEL:
                        row[i] = phones.getString(3);
                        break;
                    // Any other column, such as DISPLAY_NAME, comes back null here, while the
                    // platform's lookup fills it from the contact.
                    default:
                        row[i] = null;
                }
            }
            result.addRow(row);
        }
        phones.close();
        return result;
    }
}
