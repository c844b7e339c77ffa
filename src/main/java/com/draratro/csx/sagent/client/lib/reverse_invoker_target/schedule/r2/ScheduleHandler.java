/*
 * Reads, counts, inserts and deletes calendar data through the Android calendar content provider,
 * using ScheduleItem and ScheduleAttendee objects. The constructor picks provider URIs and column
 * names once from the running API level, and every later query or insert builds its selection from
 * those fields. Read paths query the instances table for a time window and filter by title or
 * location keyword and by all-day state. They then either count the rows or turn each row into a
 * ScheduleItem, fetching its attendees with a second query per row. Write paths insert an event
 * into the first owned calendar, which is found lazily and cached, followed by its reminder and
 * attendees. Other write paths create or remove a local calendar for a fixed account.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule.r2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleAttendee;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps only the resolver, the URIs and column names fixed at construction, and the owned-calendar
 * ids cached on the first insert; it does no locking of its own.
 */
public class ScheduleHandler {

    /**
     * API level at and above which sort orders carry no appended limit clause; row limits are then
     * applied only while reading the cursor in convertCursor.
     */
    private final int ANDROID_11 = 30;

    // Logger
    private final Logger mLogger = LoggerFactory.getLogger(ScheduleHandler.class.getSimpleName());

    /**
     * Every provider call in the class goes through this resolver, which the constructor supplies
     * once.
     */
    private ContentResolver mContResol;

    // Uri
    private Uri mInstancesUri;
    /**
     * Like mInstancesUri, set once in initUri for the running API level.
     */
    private Uri mCalendarsUri;
    /**
     * Used both to insert new events and, with an id appended, to delete them.
     */
    private Uri mEventUri;
    /**
     * Used for reading attendees in getAttendee and for writing them in setAttendee.
     */
    private Uri mAttendeeUri;
    private Uri mReminderUri;

    // Instances cloumn
    private String mColumnId = "_id";
    /**
     * These literal names serve API levels below 14; initParameterAfterAndroid40 overwrites them
     * with the CalendarContract constants on API 14 and above, so they hold their final values
     * only after construction.
     */
    private String mColumnCalendarId = "calendar_id";
    private String mColumnEventId = "event_id";
    private String mColumnAllDay = "allDay";
    private String mColumnBegin = "begin";
    private String mColumnDescription = "description";
    private String mColumnEnd = "end";
    private String mColumnLocation = "eventLocation";
    private String mColumnTitle = "title";

    /**
     * Event-table columns, written only by setNewSchedule when an event is inserted.
     */
    private String mColumnDtStart = "dtstart";
    private String mColumnDtEnd = "dtend";
    private String mColumnEventTimeZone = "eventTimezone";
    private String mColumnEventEndTimeZone = "eventEndTimezone";

    // Attendee column
    private String mColumnName = "name";
    /**
     * Attendee columns read by getAttendee and written by setAttendee.
     */
    private String mColumnAttendeeName = "attendeeName";
    private String mColumnAttendeeEMail = "attendeeEmail";

    // Local Columns
    private String mColumnAccountName = "account_name";
    /**
     * Calendar-table columns used when creating, listing and deleting the local calendar.
     */
    private String mColumnAccountType = "account_type";
    private String mColumnCalendarName = "name";
    private String mColumnCalendarDisplayName = "calendar_displayName";
    private String mColumnCalendarColor = "calendar_color";
    private String mColumnCalendarAccessLevel = "access_level";
    private String mColumnOwnerAccount = "ownerAccount";
    private String mColumnVisible = "visible";
    private String mColumnSyncEvent = "sync_events";

    // Local Extra Columns
    private String mColumnsCallerIsSyncAdapter = "caller_is_syncadapter";

    // Reminders columns
    private String mColumnReminderHasAlarm = "hasAlarm";
    /**
     * hasAlarm sits on the event row, while these three go on the separate reminder row that
     * setNewSchedule inserts after the event.
     */
    private String mColumnReminderEventId = "event_id";
    private String mColumnReminderMethod = "method";
    private String mColumnReminderMinutes = "minutes";

    // My Calendar(Can input)
    private int[] mCalIds;
    /**
     * Ids and names of calendars with owner access, filled by getMycalendar on the first
     * setNewSchedule call; both arrays have the same length and order, and only the first id is
     * used.
     */
    private String[] mCalNames;

    /**
     * True only when initUri took the API 14 branch; it decides whether event time zones are
     * written and which access-level column name getMycalendar uses.
     */
    private boolean mAfterAndroid40Flag;

    /**
     * Stores the resolver and selects URIs and columns for the running API level, so the instance
     * is ready for any query once it exists.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public ScheduleHandler(ContentResolver contentResolver) {
        mContResol = contentResolver;
        // The flag is cleared before initUri runs because initUri may set it to true; swapping
        // these two lines would always leave it false.
        mAfterAndroid40Flag = false;
        initUri(Build.VERSION.SDK_INT);
    }

    //==========================================
    // initialize
    //==========================================
    @SuppressLint("NewApi")
    private void initUri(int apiVersion) {
        // Three URI sets: API 7 and below use the "calendar" authority, API 8 to 13 use
        // "com.android.calendar", and API 14 and above take the CalendarContract constants and
        // also switch the column names.
        if (apiVersion <= 7) {  // ~ 2.1
            mInstancesUri = Uri.parse("content://calendar/instances/when");
            mCalendarsUri = Uri.parse("content://calendar/calendars");
            mEventUri = Uri.parse("content://calendar/events");
            mAttendeeUri = Uri.parse("content://calendar/attendees");
            mReminderUri = Uri.parse("content://calendar/reminders");
        } else if (apiVersion >= 14) { // 4.0~
            mAfterAndroid40Flag = true;
            mInstancesUri = Instances.CONTENT_URI;
            mCalendarsUri = Calendars.CONTENT_URI;
            mEventUri = Events.CONTENT_URI;
            mAttendeeUri = Attendees.CONTENT_URI;
            mReminderUri = Reminders.CONTENT_URI;
            // Runs only in the API 14 branch, matching the ICE_CREAM_SANDWICH target on the method
            // it calls.
            initParameterAfterAndroid40();
        } else {  // 2.2~3.x+
            mInstancesUri = Uri.parse("content://com.android.calendar/instances/when");
            mCalendarsUri = Uri.parse("content://com.android.calendar/calendars");
            mEventUri = Uri.parse("content://com.android.calendar/events");
            mAttendeeUri = Uri.parse("content://com.android.calendar/attendees");
            mReminderUri = Uri.parse("content://com.android.calendar/reminders");
        }
    }

    /**
     * Replaces each literal column name with its CalendarContract constant; it only reassigns
     * fields, touches no provider, and runs once from initUri.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initParameterAfterAndroid40() {
        // Calendars column
        mColumnAccountName = Calendars.ACCOUNT_NAME;
        mColumnAccountType = Calendars.ACCOUNT_TYPE;
        mColumnCalendarName = Calendars.NAME;
        mColumnCalendarDisplayName = Calendars.CALENDAR_DISPLAY_NAME;
        mColumnCalendarColor = Calendars.CALENDAR_COLOR;
        mColumnCalendarAccessLevel = Calendars.CALENDAR_ACCESS_LEVEL;
        mColumnOwnerAccount = Calendars.OWNER_ACCOUNT;
        mColumnVisible = Calendars.VISIBLE;
        mColumnSyncEvent = Calendars.SYNC_EVENTS;

        // Calendars extra column
        mColumnsCallerIsSyncAdapter = android.provider.CalendarContract.CALLER_IS_SYNCADAPTER;

        // Instances column
        mColumnId = Instances._ID;
        mColumnCalendarId = Instances.CALENDAR_ID;
        mColumnEventId = Instances.EVENT_ID;
        mColumnAllDay = Instances.ALL_DAY;
        mColumnBegin = Instances.BEGIN;
        mColumnDescription = Instances.DESCRIPTION;
        mColumnEnd = Instances.END;
        mColumnLocation = Instances.EVENT_LOCATION;
        mColumnTitle = Instances.TITLE;

        // Events column
        mColumnDtStart = Events.DTSTART;
        mColumnDtEnd = Events.DTEND;
        mColumnEventTimeZone = Events.EVENT_TIMEZONE;
        mColumnEventEndTimeZone = Events.EVENT_END_TIMEZONE;

        // Attendees Column
        mColumnName = Calendars.NAME;
        mColumnAttendeeName = Attendees.ATTENDEE_NAME;
        mColumnAttendeeEMail = Attendees.ATTENDEE_EMAIL;

        // Reminders columns
        mColumnReminderHasAlarm = Events.HAS_ALARM;
        mColumnReminderEventId = Reminders.EVENT_ID;
        mColumnReminderMethod = Reminders.METHOD;
        mColumnReminderMinutes = Reminders.MINUTES;
    }

    //==============================================
    // for Schedule Item
    //==============================================
    public int getScheduleCountAfter(Long begin, Long end, String pKeyWord,
            boolean exactMatchFlag, boolean alldayflag)
    {
        // Passes max 0 and getCountOnly true, so the query fetches only the id column with an
        // empty sort order, and convertCursorCount returns the row count, or 0 when the resolver
        // returns null.
        return convertCursorCount(getCursorScheduleAfter(begin, end, 0, pKeyWord, exactMatchFlag,
                alldayflag, true));
    }

    /**
     * Returns up to max items whose begin falls in the window, earliest first; convertCursor
     * closes the cursor.
     */
    public List<ScheduleItem> getScheduleDataAfter(Long begin, Long end, int max, String pKeyWord,
            boolean exactMatchFlag, boolean alldayflag)
    {
        return convertCursor(getCursorScheduleAfter(begin, end, max, pKeyWord, exactMatchFlag,
                alldayflag, false), max);
    }

    /**
     * Builds an instances query for the window, which goes into the URI as two path segments and
     * is repeated in the selection so that only instances starting inside the window remain. With
     * getCountOnly the projection is the id column alone and no order is given; otherwise all
     * columns come back sorted by begin ascending. The caller owns the returned cursor and must
     * close it.
     */
    public Cursor getCursorScheduleAfter(Long begin, Long end, int max, String pKeyWord,
            boolean exactMatchFlag, boolean alldayflag, boolean getCountOnly)
    {
        // Unboxing here throws NullPointerException when begin or end is null.
        long beginMillis = begin;
        long endMillis = end;
        if (alldayflag) {
            // Time zone correction
            int offset = TimeZone.getDefault().getRawOffset();
            // All-day windows are shifted by the default zone's raw offset, which excludes
            // daylight saving; with a raw offset of 32,400,000 ms, a begin of 1,700,000,000,000
            // becomes 1,700,032,400,000, and the end moves by the same amount.
            beginMillis = beginMillis + offset;
            endMillis = endMillis + offset;
        }

        Uri.Builder eventsUriBuilder = mInstancesUri.buildUpon();
        // The instances URI needs the window as two millisecond path segments, begin first and
        // then end; the provider expands recurring events only inside this range.
        ContentUris.appendId(eventsUriBuilder, beginMillis);
        ContentUris.appendId(eventsUriBuilder, endMillis);

        String[] nrwColumns = null;
        StringBuilder nrwSelection = new StringBuilder();
        List<String> nrwSelectionargs = new ArrayList<String>();
        StringBuilder nrwSortOrder = new StringBuilder();

        // Half-open range: an instance starting exactly at beginMillis is included, and one
        // starting exactly at endMillis is excluded.
        nrwSelection.append(mColumnBegin + " >= ?");
        nrwSelection.append(" and " + mColumnBegin + " < ?");
        nrwSelectionargs.add(String.valueOf(beginMillis));
        nrwSelectionargs.add(String.valueOf(endMillis));

        // When StringUtil.isNotEmpty rejects the keyword, no text filter is added and every
        // instance in the window passes this step.
        if (StringUtil.isNotEmpty(pKeyWord)) {
            // Exact mode compares the title alone. Partial mode wraps the keyword in % and matches
            // it anywhere in the title or the location, so "desk" matches a title "Help desk" and
            // a location "Front desk". Partial mode adds two arguments, one per placeholder, in
            // placeholder order.
            if (exactMatchFlag) {
                nrwSelection.append(" and " + mColumnTitle + " = ?");
                nrwSelectionargs.add(pKeyWord);
            } else {
                nrwSelection.append(" and (");
                nrwSelection.append("     " + mColumnTitle + " LIKE ?");
                nrwSelectionargs.add("%" + pKeyWord + "%");
                nrwSelection.append("     or " + mColumnLocation + " LIKE ?");
                nrwSelectionargs.add("%" + pKeyWord + "%");
                nrwSelection.append(" )");
            }
        }

        // All-day state is compared as the string '1', so all-day and timed events never appear in
        // the same result, and a caller wanting both runs two queries.
        if (alldayflag) {
            nrwSelection.append(" and " + mColumnAllDay + " = '1'");
        } else {
            nrwSelection.append(" and " + mColumnAllDay + " <> '1'");
        }

        // Count-only queries send no sort order. Below API 30 the limit is appended to the sort
        // order string, so max 5 gives "begin asc limit 5"; from API 30 only the order is sent,
        // and convertCursor stops after max rows.
        if (getCountOnly) {
            nrwColumns = new String[] {
                mColumnId
            };
        } else if (Build.VERSION.SDK_INT >= ANDROID_11) {
            // Sort, order
            nrwSortOrder.append(mColumnBegin + " asc");
        } else {
            // Sort, order limit
            nrwSortOrder.append(mColumnBegin + " asc limit " + max);
        }

        // get Cursor
        return mContResol.query(eventsUriBuilder.build(), nrwColumns, nrwSelection.toString(),
                nrwSelectionargs.toArray(new String[nrwSelectionargs.size()]),
                nrwSortOrder.toString());
    }

    /**
     * Keyword search here is always partial, because exactMatchFlag is passed as false.
     */
    public int getScheduleCountBefore(Long begin, Long end, String pKeyWord, boolean alldayflag)
    {
        return convertCursorCount(getCursorScheduleBefore(begin, end, 0, pKeyWord, false,
                alldayflag, true));
    }

    /**
     * Same as the overload further down with exactMatchFlag false, returning at most max items.
     */
    public List<ScheduleItem> getScheduleDataBefore(Long begin, Long end, int max, String pKeyWord,
            boolean alldayflag)
    {
        return convertCursor(getCursorScheduleBefore(begin, end, max, pKeyWord, false,
                alldayflag, false), max);
    }

    /**
     * Counts instances in progress at begin, with the keyword matched exactly or partially as
     * exactMatchFlag selects.
     */
    public int getScheduleCountBefore(Long begin, Long end, String pKeyWord,
            boolean exactMatchFlag, boolean alldayflag)
    {
        return convertCursorCount(getCursorScheduleBefore(begin, end, 0, pKeyWord, exactMatchFlag,
                alldayflag, true));
    }

    public List<ScheduleItem> getScheduleDataBefore(Long begin, Long end, int max, String pKeyWord,
            boolean exactMatchFlag, boolean alldayflag)
    {
        return convertCursor(getCursorScheduleBefore(begin, end, max, pKeyWord, exactMatchFlag,
                alldayflag, false), max);
    }

    /**
     * Finds instances in progress at beginMillis, meaning those that start before it and end after
     * it; end only bounds the URI window, not the selection. Results come latest start first, so
     * with max 2 and instances starting at 9:00, 10:00 and 11:00 that all still run at
     * beginMillis, the 11:00 and 10:00 ones are returned.
     */
    public Cursor getCursorScheduleBefore(Long begin, Long end, int max, String pKeyWord,
            boolean exactMatchFlag, boolean alldayflag, boolean getCountOnly)
    {
        long beginMillis = begin;
        long endMillis = end;
        if (alldayflag) {
            // Time zone correction
            int offset = TimeZone.getDefault().getRawOffset();
            beginMillis = beginMillis + offset;
            endMillis = endMillis + offset;
        }

        Uri.Builder eventsUriBuilder = mInstancesUri.buildUpon();
        ContentUris.appendId(eventsUriBuilder, beginMillis);
        ContentUris.appendId(eventsUriBuilder, endMillis);

        String[] nrwColumns = null;
        String nrwSelection;
        StringBuilder nrwSelection2 = new StringBuilder();
        List<String> nrwSelectionargs = new ArrayList<String>();
        StringBuilder nrwSortOrder = new StringBuilder();

        nrwSelection2.append(mColumnBegin + " < ?");
        // Both placeholders take beginMillis, so an instance that ends exactly at beginMillis, or
        // starts exactly at it, is left out.
        nrwSelection2.append(" and " + mColumnEnd + " > ?");
        nrwSelectionargs.add(String.valueOf(beginMillis));
        nrwSelectionargs.add(String.valueOf(beginMillis));

        if (StringUtil.isNotEmpty(pKeyWord)) {
            if (exactMatchFlag) {
                nrwSelection2.append(" and " + mColumnTitle + " = ?");
                nrwSelectionargs.add(pKeyWord);
            } else {
                nrwSelection2.append(" and (");
                nrwSelection2.append("     " + mColumnTitle + " LIKE ?");
                nrwSelectionargs.add("%" + pKeyWord + "%");
                nrwSelection2.append("     or " + mColumnLocation + " LIKE ?");
                nrwSelectionargs.add("%" + pKeyWord + "%");
                nrwSelection2.append(" )");
            }
        }

        // Selected items
        if (alldayflag) {
            // Same string comparison against '1' as in the query for instances after begin.
            nrwSelection2.append(" and " + mColumnAllDay + " = '1'");
        } else {
            nrwSelection2.append(" and " + mColumnAllDay + " <> '1'");
        }

        if (getCountOnly) {
            nrwColumns = new String[] {
                mColumnId
            };
        } else if (Build.VERSION.SDK_INT >= ANDROID_11) {
            // Descending order puts the most recently started instance first; below API 30 the
            // limit rides on the sort order, as in the query for instances after begin.
            nrwSortOrder.append(mColumnBegin + " desc");
        } else {
            nrwSortOrder.append(mColumnBegin + " desc limit " + max);
        }

        nrwSelection = nrwSelection2.toString();
        return mContResol.query(eventsUriBuilder.build(), nrwColumns, nrwSelection,
                nrwSelectionargs.toArray(new String[nrwSelectionargs.size()]),
                nrwSortOrder.toString());
    }

    //==============================================
    // for Schedule Item
    //==============================================
    public Cursor getCursorScheduleForAlerm(Long begin, Long end, String pKeyWord) {
        // Looks up the earliest instance in the half-open window whose title equals pKeyWord
        // exactly and returns every column. No all-day offset is applied, and "limit 1" is added
        // on every API level, unlike the other queries. The caller must close the cursor.
        Uri.Builder eventsUriBuilder = mInstancesUri.buildUpon();

        ContentUris.appendId(eventsUriBuilder, begin);
        ContentUris.appendId(eventsUriBuilder, end);

        List<String> nrwSelectionargs = new ArrayList<String>();
        StringBuilder nrwSortOrder = new StringBuilder();

        String nrwSelection;
        StringBuilder nrwSelection2 = new StringBuilder();
        nrwSelection2.append(mColumnBegin + " >= ?");
        nrwSelection2.append(" and " + mColumnBegin + " < ?");
        nrwSelectionargs.add(String.valueOf(begin));
        nrwSelectionargs.add(String.valueOf(end));

        // The keyword is always bound with no emptiness check, so the title must equal it exactly.
        nrwSelection2.append(" and " + mColumnTitle + " = ?");
        nrwSelectionargs.add(pKeyWord);

        nrwSortOrder.append(mColumnBegin + " asc limit 1");
        nrwSelection = nrwSelection2.toString();

        return mContResol.query(eventsUriBuilder.build(), null, nrwSelection,
                nrwSelectionargs.toArray(new String[nrwSelectionargs.size()]),
                nrwSortOrder.toString());
    }

    /**
     * Moves the start and end of every all-day item forward by the default raw offset, changing
     * the items in place and returning the same list object; timed items are untouched.
     * cutTimeZoneOffsetAllDaySchedule undoes this exactly if the default zone has not changed in
     * between.
     */
    public List<ScheduleItem> addTimeZoneOffsetAllDaySchedule(List<ScheduleItem> schedulelist) {
        int offset = TimeZone.getDefault().getRawOffset();
        for (ScheduleItem tmpitem : schedulelist) {
            if (tmpitem.getAlldateFlag()) {
                long tmpbeginms = tmpitem.getStartDateInMillis();
                long tmpend = tmpitem.getEndDateInMillis();

                tmpitem.setStartDateInMillis(tmpbeginms + offset);
                tmpitem.setEndDateInMillis(tmpend + offset);
            }
        }
        return schedulelist;
    }

    /**
     * Subtracts the raw offset from all-day items in place; with an offset of 3,600,000 ms, a
     * start of 1,700,003,600,000 goes back to 1,700,000,000,000.
     */
    public List<ScheduleItem> cutTimeZoneOffsetAllDaySchedule(List<ScheduleItem> schedulelist) {
        int offset = TimeZone.getDefault().getRawOffset();
        for (ScheduleItem tmpitem : schedulelist) {
            if (tmpitem.getAlldateFlag()) {
                long tmpbeginms = tmpitem.getStartDateInMillis();
                long tmpend = tmpitem.getEndDateInMillis();

                tmpitem.setStartDateInMillis(tmpbeginms - offset);
                tmpitem.setEndDateInMillis(tmpend - offset);
            }
        }
        return schedulelist;
    }

    /**
     * Returns every instance of one event inside the window, earliest first, with no row limit,
     * because convertCursor gets max -1; the list is empty when the provider returns no cursor.
     */
    public List<ScheduleItem> getTargetScheduleDataEventId(long begin, long end, long eventId) {
        Uri.Builder eventsUriBuilder = mInstancesUri.buildUpon();
        ContentUris.appendId(eventsUriBuilder, begin);
        ContentUris.appendId(eventsUriBuilder, end);

        List<String> nrwSelectionargs = new ArrayList<String>();
        StringBuilder nrwSortOrder = new StringBuilder();
        String nrwSelection;
        StringBuilder nrwSelection2 = new StringBuilder();

        nrwSelection2.append(mColumnEventId + " = ?");
        nrwSelectionargs.add(String.valueOf(eventId));
        nrwSortOrder.append(mColumnBegin + " asc");
        nrwSelection = nrwSelection2.toString();

        Cursor cursor =
                mContResol
                        .query(eventsUriBuilder.build(), null, nrwSelection, nrwSelectionargs
                                .toArray(new String[nrwSelectionargs.size()]),
                                nrwSortOrder.toString());

        // A max of -1 makes the limit check in convertCursor always pass.
        return convertCursor(cursor, -1);
    }

    //==========================================
    // private method
    //==========================================
    private List<ScheduleItem> convertCursor(Cursor mCursor, int max) {
        // Turns each cursor row into a ScheduleItem and closes any non-null cursor before
        // returning; a null cursor gives an empty list.
        List<ScheduleItem> scheduleData = new ArrayList<ScheduleItem>();

        if (mCursor == null) {
            return scheduleData;
        }

        // Position is checked after moving, so with max 3 rows 0, 1 and 2 are read and the loop
        // ends at position 3; with max 0 nothing is read, and a negative max reads every row.
        while (mCursor.moveToNext() && (max < 0 || mCursor.getPosition() < max)) {
            ScheduleItem scheduleItem = new ScheduleItem();

            // Get Title
            int index = mCursor.getColumnIndex(mColumnTitle);
            String title = mCursor.getString(index);
            scheduleItem.setTitle(title);

            // Start date
            index = mCursor.getColumnIndex(mColumnBegin);
            // Begin and end are epoch milliseconds from the instances table, wrapped as Date
            // values.
            Long mSDate = mCursor.getLong(index);
            scheduleItem.setStartDate(new Date(mSDate));

            // End date
            index = mCursor.getColumnIndex(mColumnEnd);
            mSDate = mCursor.getLong(index);
            scheduleItem.setEndDate(new Date(mSDate));

            // Allday event
            index = mCursor.getColumnIndex(mColumnAllDay);

            // Only the exact string "1" marks an all-day item; null, empty or any other value
            // gives false.
            if (StringUtil.isNotEmpty(mCursor.getString(index)) && "1".equals(mCursor.getString(index))) {
                scheduleItem.setAlldateFlag(true);
            } else {
                scheduleItem.setAlldateFlag(false);
            }

            // Location information
            index = mCursor.getColumnIndex(mColumnLocation);
            scheduleItem.setPlace(mCursor.getString(index));

            // Description
            index = mCursor.getColumnIndex(mColumnDescription);
            scheduleItem.setContent(mCursor.getString(index));

            // EventId
            index = mCursor.getColumnIndex(mColumnEventId);
            scheduleItem.setEventId(mCursor.getLong(index));

            // Participants information extraction
            scheduleItem.setAttendeeList(getAttendee(scheduleItem.getEventId()));
            // Each row runs its own attendee query before the item is added, so the number of
            // provider queries grows with the number of rows read.
            scheduleData.add(scheduleItem);
        }
        mCursor.close();
        return scheduleData;
    }

    /**
     * Queries the attendee table for rows whose event id column equals eventId and keeps each
     * attendee for which valid() returns true. The cursor is closed here, and a null cursor yields
     * an empty list.
     */
    private List<ScheduleAttendee> getAttendee(long eventId) {
        List<ScheduleAttendee> scheduleAttendee = new ArrayList<ScheduleAttendee>();
        Cursor attendee = null;
        String attendeeName = "";
        String EMail = "";

        List<String> whereArgs = new ArrayList<String>();
        StringBuilder sortOrder = new StringBuilder();

        String where;
        StringBuilder where2 = new StringBuilder();

        // Filters through mColumnEventId, the instances column name, which on API 14 and above is
        // the same event_id name that attendee rows use.
        where2.append(mColumnEventId + " = ?");
        whereArgs.add(String.valueOf(eventId));
        where = where2.toString();

        attendee = mContResol.query(mAttendeeUri, null, where, whereArgs
                .toArray(new String[whereArgs.size()]), sortOrder.toString()
                );

        if (attendee == null) return scheduleAttendee;

        // The participants information
        while (attendee.moveToNext()) {
            // Attendees Name  Name information
            int index = attendee.getColumnIndex(mColumnAttendeeName);
            attendeeName = attendee.getString(index);

            // Attendees EMail Email
            index = attendee.getColumnIndex(mColumnAttendeeEMail);
            EMail = attendee.getString(index);

            ScheduleAttendee tmpAttendee = new ScheduleAttendee();
            tmpAttendee.setEMail(EMail);
            tmpAttendee.setName(attendeeName);

            // Both name and e-mail are set before valid() is called, so its result can depend on
            // either.
            if (tmpAttendee.valid()) {
                scheduleAttendee.add(tmpAttendee);
            }
        }
        attendee.close();

        return scheduleAttendee;
    }

    /**
     * Reads getCount, closes the cursor and returns the count; a null cursor counts as 0.
     */
    private int convertCursorCount(Cursor mCursor) {
        if (mCursor == null) return 0;
        int mPim_count = mCursor.getCount();
        mCursor.close();

        return mPim_count;
    }

    //==========================================
    // Schedule control
    //==========================================
    public long setNewSchedule(ScheduleItem scheduleItem, Locale locale) {
        // Stays -1 when no owned calendar is found or the provider rejects the event insert.
        long tmpEventId = -1;
        ContentResolver cr = mContResol;
        ContentValues values = new ContentValues();
        // Owned calendars are looked up once and cached; if none are found the array stays null,
        // and the lookup runs again on the next call.
        if (mCalIds == null) getMycalendar();

        if (mCalIds == null || mCalIds.length <= 0) {
            mLogger.debug("Not found calendar");
            return tmpEventId;
        }

        // Every new event goes into the first calendar returned by the owner-access query.
        values.put(mColumnCalendarId, mCalIds[0]);
        values.put(mColumnTitle, scheduleItem.getTitle());
        values.put(mColumnDescription, scheduleItem.getContent());
        values.put(mColumnLocation, scheduleItem.getPlace());

        long beginMillis = scheduleItem.getStartDateInMillis();
        values.put(mColumnDtStart, beginMillis);
        if (mAfterAndroid40Flag) {
            // The stored zone is the ID of the default zone. It is
            // written only on API 14 and above.
            values.put(mColumnEventTimeZone, TimeZone.getDefault().getID());
        }

        long endMillis = scheduleItem.getEndDateInMillis();
        values.put(mColumnDtEnd, endMillis);
        if (mAfterAndroid40Flag) {
            values.put(mColumnEventEndTimeZone, TimeZone.getDefault().getID());
        }

        // hasAlarm and allDay are written only when set, and the provider default applies
        // otherwise.
        if (scheduleItem.isAlarmOn()) {
            values.put(mColumnReminderHasAlarm, 1);
        }

        if (scheduleItem.getAlldateFlag()) {
            values.put(mColumnAllDay, 1);
        }

        // The new event id is the last path segment of the returned URI; a null URI skips the
        // reminder and attendee writes and leaves the result at -1.
        Uri uri = cr.insert(mEventUri, values);

        if (uri != null) {
            tmpEventId = Long.parseLong(uri.getLastPathSegment());
            // values is cleared and reused so that the reminder row carries no event columns.
            values.clear();

            if (scheduleItem.isAlarmOn()) {
                // Reminders
                values.put(mColumnReminderEventId, tmpEventId);
                // One alert reminder is added, firing getAlarmBeforeMinutes minutes before the
                // start.
                values.put(mColumnReminderMethod, Reminders.METHOD_ALERT);
                values.put(mColumnReminderMinutes, scheduleItem.getAlarmBeforeMinutes());
                cr.insert(mReminderUri, values);
            }

            // Attendees are inserted one row at a time after the event exists, because each needs
            // the new event id; a null list adds none.
            List<ScheduleAttendee> mAttendeeList = scheduleItem.getAttendeeList();
            if (mAttendeeList != null) {
                for (ScheduleAttendee tmpattendee : mAttendeeList) {
                    setAttendee(tmpEventId, tmpattendee);
                }
            }
        }

        return tmpEventId;
    }

    /**
     * Inserts one attendee row for the event and leaves out the name or e-mail when
     * StringUtil.isNotEmpty rejects it; the event id is always written, and the insert result is
     * ignored.
     */
    private void setAttendee(long eventid, ScheduleAttendee tmpattendee) {
        ContentResolver cr = mContResol;
        ContentValues values = new ContentValues();

        if (StringUtil.isNotEmpty(tmpattendee.getName())) {
            values.put(mColumnAttendeeName, tmpattendee.getName());
        }
        if (StringUtil.isNotEmpty(tmpattendee.getEMail())) {
            values.put(mColumnAttendeeEMail, tmpattendee.getEMail());
        }

        values.put(mColumnEventId, eventid);

        cr.insert(mAttendeeUri, values);
    }

    /**
     * Deletes the event row at the event URI with eventId appended and returns the count the
     * resolver reports.
     */
    public int deleteSchedule(long eventId) {
        ContentResolver cr = mContResol;
        int retNum = -1;

        Uri uri = null;
        uri = ContentUris.withAppendedId(mEventUri, eventId);
        if (uri != null) retNum = cr.delete(uri, null, null);

        return retNum;
    }

    /**
     * Creates a local calendar for a fixed account name with account type LOCAL and returns its
     * new id, or -1 when the insert returns null.
     */
    public long createLocalCalendar() {
        Uri calendarUri = null;
        long calid = -1;
        ContentValues values = new ContentValues();

        values.put(mColumnAccountName, "SAgentScheduleAccount");
        values.put(mColumnAccountType, "LOCAL");
        values.put(mColumnCalendarName, "SAgentSchedule");
        values.put(mColumnCalendarDisplayName, "SAgentSchedule");
        // Fully opaque ARGB color value.
        values.put(mColumnCalendarColor, 0xFF008080);
        // The owner access level lets getMycalendar find this calendar.
        values.put(mColumnCalendarAccessLevel, Calendars.CAL_ACCESS_OWNER);
        values.put(mColumnOwnerAccount, true);
        values.put(mColumnVisible, 1);
        values.put(mColumnSyncEvent, 1);

        // The insert is made as a sync adapter, so the URI carries caller_is_syncadapter plus the
        // same account name and type as the values; CalendarContract requires both account
        // parameters on sync-adapter writes.
        calendarUri = mCalendarsUri.buildUpon().appendQueryParameter(
                mColumnsCallerIsSyncAdapter, "true").appendQueryParameter(mColumnAccountName,
                "SAgentScheduleAccount")
                .appendQueryParameter(mColumnAccountType, "LOCAL").build();

        Uri resultUri = mContResol.insert(calendarUri, values);

        // Get the ID
        if (resultUri != null) calid = Long.parseLong(resultUri.getLastPathSegment());
        return calid;
    }

    /**
     * Finds every calendar whose account name matches the one createLocalCalendar uses, logs each
     * row's columns at debug level, and deletes that calendar by id. The row count goes to
     * standard output first, and nothing happens when the query returns null.
     */
    public void clearLocalCalendar() {
        Uri.Builder calendarUri = mCalendarsUri
                .buildUpon();
        List<String> whereArgs = new ArrayList<String>();
        StringBuilder sortOrder = new StringBuilder();
        String where;
        StringBuilder where2 = new StringBuilder();

        where2.append(mColumnAccountName + " = ?");
        whereArgs.add("SAgentScheduleAccount");
        where = where2.toString();

        Cursor calendar = mContResol.query(calendarUri.build(), null,
                where,
                whereArgs.toArray(new String[whereArgs.size()]), sortOrder.toString());

        if (calendar == null) return;
        int mCarendar_count = calendar.getCount();
        System.out.println(mCarendar_count);

        while (calendar.moveToNext()) {
            int index = calendar.getColumnIndex(mColumnId);
            String columnId = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnAccountName);
            String columnAccountName = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnAccountType);
            String columnAccountType = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnCalendarName);
            String columnCalendarName = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnCalendarDisplayName);
            String columnCalendarDisplayName = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnCalendarColor);
            String columnCalendarColor = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnCalendarAccessLevel);
            String columnCalendarAccessLevel = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnOwnerAccount);
            String columnOwnerAccount = calendar.getString(index);
            index = calendar.getColumnIndex(mColumnVisible);
            int columnVisible = calendar.getInt(index);
            index = calendar.getColumnIndex(mColumnSyncEvent);
            int columnSyncEvent = calendar.getInt(index);
            mLogger.debug("----------------\n"
                    + "columnId = " + columnId + "\n"
                    + "columnAccountName = " + columnAccountName + "\n"
                    + "columnAccountType = " + columnAccountType + "\n"
                    + "columnCalendarName = " + columnCalendarName + "\n"
                    + "columnCalendarDisplayName = " + columnCalendarDisplayName + "\n"
                    + "columnCalendarColor = " + columnCalendarColor + "\n"
                    + "columnCalendarAccessLevel = " + columnCalendarAccessLevel + "\n"
                    + "columnOwnerAccount = " + columnOwnerAccount + "\n"
                    + "columnVisible = " + columnVisible + "\n"
                    + "columnSyncEvent = " + columnSyncEvent + "\n"
                    + "----------------\n");
            // The id is read as text and parsed, so a non-numeric value would throw
            // NumberFormatException.
            deleteCalendar(Long.parseLong(columnId));
        }
        // The cursor is closed only after every row has been deleted, because the loop reads from
        // it throughout.
        calendar.close();
    }

    /**
     * Deletes one calendar row by id and returns the count the resolver reports.
     */
    public int deleteCalendar(long calendarId) {
        ContentResolver cr = mContResol;
        int retNum = -1;

        Uri uri = null;
        uri = ContentUris.withAppendedId(mCalendarsUri, calendarId);
        if (uri != null) retNum = cr.delete(uri, null, null);
        return retNum;
    }

    /**
     * Fills mCalIds and mCalNames from calendars whose access level equals CAL_ACCESS_OWNER, with
     * the access-level column name chosen by mAfterAndroid40Flag. When the query returns null or
     * no rows, both arrays keep their earlier values, which are null on the first call from
     * setNewSchedule.
     */
    @SuppressLint("InlinedApi")
    private void getMycalendar() {
        // Get Calendar.
        Cursor managedCursor = mContResol.query(mCalendarsUri, new String[] {
                mColumnId, mColumnName
        },
                (mAfterAndroid40Flag ? Calendars.CALENDAR_ACCESS_LEVEL : "access_level")
                        + "=?", new String[] {
                Calendars.CAL_ACCESS_OWNER + ""
        }, null);
        if (managedCursor != null) {
            if (managedCursor.moveToFirst()) {
                int i = 0;
                // Arrays are sized from the row count, and the do-while fills one slot per row in
                // cursor order, so index i in both arrays refers to the same calendar.
                mCalIds = new int[managedCursor.getCount()];
                mCalNames = new String[managedCursor.getCount()];
                int id_index = managedCursor.getColumnIndex(mColumnId);
                int myaccount_index = managedCursor.getColumnIndex(mColumnName);
                do {
                    mCalIds[i] = managedCursor.getInt(id_index);
                    mCalNames[i] = managedCursor.getString(myaccount_index);
                    i++;
                } while (managedCursor.moveToNext());
            }
            managedCursor.close();
        }
    }
}
