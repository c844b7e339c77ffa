// Stand-in for the device's calendar provider (authority "com.android.calendar"), which Robolectric
// does not have. Calendars, events and attendees live in an in-memory SQLite database; the
// instances/when/<begin>/<end> query lists each event overlapping the window as one instance.
package device.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * An in-memory SQLite provider under the calendar authority: instances queries are answered from
 * the events table alone, and every other URI goes to the base class's table lookup.
 */
public class CalendarProviderStandIn extends SqlProviderStandIn {

    public static CalendarProviderStandIn install() {
        return Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    }

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                    + " name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                    + " calendar_access_level INTEGER, ownerAccount TEXT, visible INTEGER, sync_events INTEGER)",
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                    + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER NOT NULL DEFAULT 0,"
                    + " eventTimezone TEXT, eventEndTimezone TEXT, hasAlarm INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT)",
            "CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)",
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Recurring events are not expanded, as the schema has no recurrence columns, and each
        // instance's _id is its event's id.
        if ("instances".equals(path.get(0))) {
            String sql = "SELECT " + (projection == null ? "*" : android.text.TextUtils.join(",", projection))
                    + " FROM (SELECT _id, _id AS event_id, calendar_id, title, description, eventLocation, allDay,"
                    + " dtstart AS begin, dtend AS end FROM events WHERE dtstart <= ? AND dtend >= ?)"
                    + (android.text.TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                    + (android.text.TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
            List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList(path.get(3), path.get(2)));
            if (selectionArgs != null) {
                args.addAll(java.util.Arrays.asList(selectionArgs));
            }
            return mDb.rawQuery(sql, args.toArray(new String[0]));
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
