/*
 * Reads and writes device calendar data through a ContentResolver: instance queries over a time
 * range, event insert and delete with attendees, and creation and removal of a local calendar. The
 * constructor picks one of three URI families by SDK level and, on API 14 and above, reloads the
 * column names from CalendarContract, so every later call depends on that setup. The query methods
 * share convertCursor, which turns each cursor row into a ScheduleItemCommon, runs one more
 * attendee query per row and closes the cursor. setNewSchedule loads the matching calendar ids
 * lazily and inserts into the first one.
 */
package com.draratro.csx.sagent.recipe.common.schedule;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleAttendeeCommon;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 * 端末スケジュール情報操作クラス.
 * </pre>
 *
 */
public class ScheduleHandlerCommon {

    /* Logger */
    private final Logger mLogger = LoggerFactory.getLogger(ScheduleHandlerCommon.class
            .getSimpleName());

    /** ContentResolver */
    private ContentResolver mContResol;

    /** 端末で指定可能なカレンダーリスト */
    private int[] mCalIds;

    /** 端末で指定可能なカレンダー名前リスト */
    private String[] mCalNames;

    /** 端末で設定されているスケジュールURI(CalendarContract) */
    private Uri mInstancesUri;

    private Uri mCalendarsUri;

    private Uri mEventUri;

    private Uri mAttendeeUri;

    /** Android version */
    private final int ANDROID_11 = 30;

    /**
     * Column names default to the string literals used with the pre-CalendarContract providers;
     * initParameterAfterAndroid40 replaces them with CalendarContract constants on API 14 and
     * above.
     */
    private String mColumnId = "_id";

    private String mColumnColendarId = "calendar_id";

    private String mColumnEventId = "event_id";

    private String mColumnAllDay = "allDay";

    private String mColumnBegin = "begin";

    private String mColumnDescription = "description";

    private String mColumnEnd = "end";

    private String mColumnLocation = "eventLocation";

    private String mColumnTitle = "title";

    private String mColumnDtStart = "dtstart";

    private String mColumnDtEnd = "dtend";

    private String mColumnEventTimeZone = "eventTimezone";

    private String mColumnEventEndTimeZone = "eventEndTimezone";

    private String mColumnName = "name";

    private String mColumnAttendeeName = "attendeeName";

    private String mColumnAttendeeEMail = "attendeeEmail";

    private String mColumnAccountName = "account_name";

    private String mColumnAccountType = "account_type";

    /**
     * Holds the same column name as mColumnName: this one is written when creating a calendar,
     * while mColumnName is read when listing calendars.
     */
    private String mColumnCalendarName = "name";

    private String mColumnCalendarDisplayName = "calendar_displayName";

    private String mColumnCalendarColor = "calendar_color";

    private String mColumnCalendarAccessLevel = "access_level";

    private String mColumnOwnerAccount = "ownerAccount";

    private String mColumnVisible = "visible";

    private String mColumnSyncEvent = "sync_events";

    private String mColumnsCallerIsSyncAdapter = "caller_is_syncadapter";

    /**
     * Set to true only by initUri on API 14 and above; it gates the event time zone columns in
     * setNewSchedule and the access-level column chosen in getMycalendar.
     */
    private boolean mAfterAndroid40Flag;

    /**
     *
     * <pre>
     * コンストラクタ.
     * </pre>
     *
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public ScheduleHandlerCommon(ContentResolver contResol) {
        mContResol = contResol;
        mAfterAndroid40Flag = false;
        // initUri runs after the flag is reset because it is the only place that sets the flag and
        // the URIs every other method uses.
        this.initUri(Build.VERSION.SDK_INT);
    }

    @SuppressLint("NewApi")
    private void initUri(int version) {
        // API 7 and below use the legacy calendar authority, and API 14 and above use the
        // CalendarContract URIs; the versions in between fall to the com.android.calendar
        // authority in the else branch.
        if (version <= Build.VERSION_CODES.ECLAIR_MR1) {
            mInstancesUri = Uri.parse("content://calendar/instances/when");
            mCalendarsUri = Uri.parse("content://calendar/calendars");
            mEventUri = Uri.parse("content://calendar/events");
            mAttendeeUri = Uri.parse("content://calendar/attendees");
        } else if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mAfterAndroid40Flag = true;
            mInstancesUri = CalendarContract.Instances.CONTENT_URI;
            mCalendarsUri = CalendarContract.Calendars.CONTENT_URI;
            mEventUri = CalendarContract.Events.CONTENT_URI;
            mAttendeeUri = CalendarContract.Attendees.CONTENT_URI;
            // Column names are switched only on this branch; the other two branches keep the
            // literal defaults.
            this.initParameterAfterAndroid40();
        } else {
            mInstancesUri = Uri.parse("content://com.android.calendar/instances/when");
            mCalendarsUri = Uri.parse("content://com.android.calendar/calendars");
            mEventUri = Uri.parse("content://com.android.calendar/events");
            mAttendeeUri = Uri.parse("content://com.android.calendar/attendees");
        }
    }

    /**
     * CalendarContractから情報を取得する際のパラメータを設定
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initParameterAfterAndroid40() {
        mColumnAccountName = "account_name";
        mColumnAccountType = "account_type";
        mColumnCalendarName = "name";
        mColumnCalendarDisplayName = "calendar_displayName";
        mColumnCalendarColor = "calendar_color";
        mColumnCalendarAccessLevel = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
        mColumnOwnerAccount = CalendarContract.Calendars.OWNER_ACCOUNT;
        mColumnVisible = CalendarContract.Calendars.VISIBLE;
        mColumnSyncEvent = CalendarContract.Calendars.SYNC_EVENTS;
        mColumnsCallerIsSyncAdapter = CalendarContract.CALLER_IS_SYNCADAPTER;

        mColumnId = CalendarContract.Events._ID;
        mColumnColendarId = CalendarContract.Events.CALENDAR_ID;
        mColumnEventId = CalendarContract.Instances.EVENT_ID;

        mColumnAllDay = CalendarContract.Events.ALL_DAY;
        mColumnBegin = CalendarContract.Instances.BEGIN;
        mColumnDescription = CalendarContract.Events.DESCRIPTION;
        mColumnEnd = CalendarContract.Instances.END;
        mColumnLocation = CalendarContract.Events.EVENT_LOCATION;
        mColumnTitle = CalendarContract.Events.TITLE;

        mColumnDtStart = CalendarContract.Events.DTSTART;
        mColumnDtEnd = CalendarContract.Events.DTEND;
        mColumnEventTimeZone = CalendarContract.Events.EVENT_TIMEZONE;
        mColumnEventEndTimeZone = CalendarContract.Events.EVENT_END_TIMEZONE;

        mColumnName = CalendarContract.Calendars.NAME;
        mColumnAttendeeName = CalendarContract.Attendees.ATTENDEE_NAME;
        mColumnAttendeeEMail = CalendarContract.Attendees.ATTENDEE_EMAIL;
    }

    /**
     * スケジュールデータ取得(終日以外)
     *
     * @param startDate Long 開始日付
     * @param endDate Long 終了日付
     * @param maxCount int 取得最大数
     * @return List<ScheduleItemCommon> 取得結果
     */
    public List<ScheduleItemCommon> getScheduleDataRange(Long startDate, Long endDate, int maxCount) {
        // The instances URI takes the range as two appended path ids, begin then end in
        // milliseconds, so the provider expands recurring events into instances within that
        // window.
        Uri.Builder builder = mInstancesUri.buildUpon();
        ContentUris.appendId(builder, startDate);
        ContentUris.appendId(builder, endDate);

        String sortOrder;
        // Below API 30 the row cap is added to the sort order as a SQL limit clause. From API 30
        // on only the sort is sent, and the cap rests on convertCursor, which stops once the
        // cursor position reaches maxCount.
        if (Build.VERSION.SDK_INT >= ANDROID_11) {
            sortOrder = mColumnBegin + " asc";
        } else {
            sortOrder = mColumnBegin + " asc limit " + maxCount;
        }
        // Keeps timed instances that overlap the range: they must end strictly after startDate and
        // begin at or before endDate, and all-day rows are excluded. For a range 1000 to 2000, an
        // instance 500 to 1000 is dropped and one 1500 to 2500 is kept.
        Cursor cursor = mContResol.query(builder.build(), null, mColumnEnd + " > ? and "
                + mColumnBegin + " <= ? and " + mColumnAllDay + " <> '1'", new String[] {
                String.valueOf(startDate), String.valueOf(endDate)
        }, sortOrder);

        List<ScheduleItemCommon> dataItems = convertCursor(cursor, maxCount);

        return dataItems;
    }

    /**
     * スケジュールデータ取得(終日)
     *
     * @param startDate Long 開始日付
     * @param endDate Long 終了日付
     * @param maxCount int 取得最大数
     * @return List<ScheduleItemCommon> 取得結果
     */
    public List<ScheduleItemCommon> getScheduleDataRangeAllDay(Long startDate, Long endDate,
            int maxCount) {
        final Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.clear();
        calendar.setTimeInMillis(startDate);
        // その日の0時0分0秒0ミリ秒に設定
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // グリニッジ標準時からのオフセットを算出
        long offset = TimeZone.getDefault().getOffset(calendar.getTimeInMillis());
        // グリニッジ標準時で保持されている時間に、オフセットを足すことで当日00:00:00を取得
        startDate = calendar.getTimeInMillis() + offset;
        // 終わりの時間にもオフセットを足す
        endDate = endDate + offset;

        // By this point startDate is local midnight of its day shifted by the zone offset, and
        // endDate is shifted by the same amount. For example, in a UTC+9 zone the offset is
        // 32,400,000 ms, so local midnight (15:00 UTC of the previous day) becomes 00:00 UTC of
        // the same date, lining the range up with the UTC-midnight times that all-day instances
        // carry.
        Uri.Builder builder = mInstancesUri.buildUpon();
        ContentUris.appendId(builder, startDate);
        ContentUris.appendId(builder, endDate);
        String sortOrder;
        if (Build.VERSION.SDK_INT >= ANDROID_11) {
            sortOrder = mColumnBegin + " asc";
        } else {
            sortOrder = mColumnBegin + " asc limit " + maxCount;
        }
        // 全日のスケジュールの場合、その日の同じ時間(01:00:00など)にスケジュールが登録されてしまうので、差分プラスする必要あり。
        Cursor cursor = mContResol.query(builder.build(), null, mColumnEnd + " >= ? and "
                + mColumnBegin + " <= ? and " + mColumnAllDay + " = '1'", new String[] {
                String.valueOf(startDate), String.valueOf(endDate)
        }, sortOrder);
        // Unlike the timed query, the end test here is inclusive, so an all-day instance ending
        // exactly at the shifted start, such as the previous day's event, is returned and has to
        // be filtered out afterwards.
        List<ScheduleItemCommon> dataItems = convertCursor(cursor, maxCount);
        // 終了日時が取得範囲の開始と一致するものは範囲外なので除外する。
        dataItems = this.removeOutOfRangePlan(startDate, dataItems);

        return dataItems;
    }

    /**
     * リストの中から範囲外である(開始 < 終了 かつ 終了 == startDateのもの)を削除します。
     */
    private List<ScheduleItemCommon> removeOutOfRangePlan(Long startDate,
            List<ScheduleItemCommon> dataItems) {
        // Builds a new list rather than removing entries from dataItems, so the input list is left
        // unchanged.
        List<ScheduleItemCommon> resultItems = new ArrayList<ScheduleItemCommon>();
        long start;
        // 有効な取得範囲になっているかを確認
        long end;
        for (ScheduleItemCommon item : dataItems) {
            // ミリ秒で取得
            start = item.getStartDateInMillis();

            end = item.getEndDateInMillis();
            // 終了日時が取得範囲の開始と同じ場合は対象とならないので、弾く。
            if (start < end && end == startDate) {
                continue;
            }
            resultItems.add(item);
        }

        return resultItems;
    }

    /**
     * スケジュールデータ取得 id指定.
     *
     * @param startDate Long 開始日付
     * @param endDate Long 終了日付
     * @param eventId 取得対象のID
     * @return List<ScheduleItemCommon> 取得結果
     */
    @SuppressLint("InlinedApi")
    public List<ScheduleItemCommon> getTargetScheduleDataEventId(long startDate, long endDate,
            long eventId) {
        int maxCount;
        if (mAfterAndroid40Flag) {
        }

        Uri.Builder builder = mInstancesUri.buildUpon();

        ContentUris.appendId(builder, startDate);
        ContentUris.appendId(builder, endDate);
        // Filters instances only by event id within the given range, so a recurring event yields
        // one item per occurrence in the window.
        Cursor cursor = mContResol.query(builder.build(), null, mColumnEventId + " = ?",
                new String[] {
                    String.valueOf(eventId)
                }, mColumnBegin + " asc");

        // The cap equals the cursor's row count so that convertCursor keeps every row; a null
        // cursor gives 0 and an empty list.
        maxCount = (cursor != null) ? cursor.getCount() : 0;
        List<ScheduleItemCommon> dataItems = convertCursor(cursor, maxCount);
        return dataItems;
    }

    /**
     * Returns an empty list for a null cursor; otherwise it reads rows in cursor order until the
     * position reaches maxCount, so a maxCount of 0 or less gives an empty list. The cursor is
     * closed here, so callers must not reuse it.
     */
    private List<ScheduleItemCommon> convertCursor(Cursor cursor, int maxCount) {
        List<ScheduleItemCommon> dataItems = new ArrayList<ScheduleItemCommon>();
        if (cursor == null) {
            return dataItems;
        }

        ScheduleItemCommon tempItem;
        Long tempId = -1L;
        while (cursor.moveToNext()) {
            // Position is zero-based: with maxCount 3, rows 0, 1 and 2 are read and the loop stops
            // at position 3.
            if (cursor.getPosition() >= maxCount) {
                break;
            }

            // Each row costs one more query, because the attendee list is loaded by event id after
            // the row's own fields are read.
            tempItem = new ScheduleItemCommon();
            // タイトル
            tempItem.setTitle(cursor.getString(cursor.getColumnIndex(mColumnTitle)));

            // 開始日時
            tempId = cursor.getLong(cursor.getColumnIndex(mColumnBegin));
            tempItem.setStartDate(new Date(tempId));

            // 終了日時
            tempId = cursor.getLong(cursor.getColumnIndex(mColumnEnd));
            tempItem.setEndDate(new Date(tempId));

            // 終日設定
            int index = cursor.getColumnIndex(mColumnAllDay);
            // Only the exact string "1" marks an all-day item; null, empty or any other value
            // leaves the flag false.
            if (StringUtil.isNotEmpty(cursor.getString(index)) && "1".equals(cursor.getString(index))) {
                tempItem.setAlldateFlag(true);
            } else {
                tempItem.setAlldateFlag(false);
            }
            // 場所設定
            tempItem.setPlace(cursor.getString(cursor.getColumnIndex(mColumnLocation)));
            // 説明設定
            tempItem.setContent(cursor.getString(cursor.getColumnIndex(mColumnDescription)));
            // event_id
            tempItem.setEventId(cursor.getLong(cursor.getColumnIndex(mColumnEventId)));
            // 参加者リスト
            tempItem.setAttendeeList(this.getAttendee(tempItem.getEventId()));

            // リストに追加
            dataItems.add(tempItem);
        }
        cursor.close();

        return dataItems;
    }

    /**
     * 指定したスケジュールIDの参加者リスト取得
     *
     * @param eventId long スケジュールID
     * @return List<ScheduleAttendeeCommon> 参加者リスト
     */
    @SuppressLint("InlinedApi")
    private List<ScheduleAttendeeCommon> getAttendee(long eventId) {
        List<ScheduleAttendeeCommon> attendeeItems = new ArrayList<ScheduleAttendeeCommon>();

        if (mAfterAndroid40Flag) {
        }
        // Looks up attendees by the event-id column of the attendees table, unsorted; only entries
        // that pass valid() are kept, and a null cursor yields an empty list.
        Cursor cursor = mContResol.query(mAttendeeUri, null, mColumnEventId + " = ?",
                new String[] {
                    String.valueOf(eventId)
                }, null);
        if (cursor == null) {
            return attendeeItems;
        }
        String tempStr;
        ScheduleAttendeeCommon tempItem;
        while (cursor.moveToNext()) {
            tempStr = cursor.getString(cursor.getColumnIndex(mColumnAttendeeName));
            String EMail = cursor.getString(cursor.getColumnIndex(mColumnAttendeeEMail));
            tempItem = new ScheduleAttendeeCommon();
            tempItem.setEMail(EMail);
            tempItem.setName(tempStr);
            if (tempItem.valid()) {
                attendeeItems.add(tempItem);
            }
        }
        cursor.close();

        return attendeeItems;
    }

    /**
     * スケジュール登録
     *
     * @param setItem ScheduleItemCommon スケジュール情報
     * @return long スケジュールID
     */
    public long setNewSchedule(ScheduleItemCommon setItem) {
        ContentResolver contResol = mContResol;
        long eventId = -1;

        ContentValues values = new ContentValues();
        // Calendar ids are loaded on the first call. If no calendar was found, the array stays
        // null and the lookup is repeated on the next call.
        if (mCalIds == null) {
            this.getMycalendar();
        }
        // The event always goes into the first calendar found; when no calendar matches, nothing
        // is inserted and -1 is returned.
        if ((mCalIds != null) && (mCalIds.length > 0)) {
            values.put(mColumnColendarId, mCalIds[0]);
            // The all-day column is written only for all-day items; timed items do not set it.
            if (setItem.getAlldateFlag()) {
                values.put(mColumnAllDay, "1");
            }
            values.put(mColumnTitle, setItem.getTitle());
            values.put(mColumnDescription, setItem.getContent());
            values.put(mColumnLocation, setItem.getPlace());
            long temp = setItem.getStartDateInMillis();
            values.put(mColumnDtStart, temp);
            // The time zone columns are set only on API 14 and above, using the device's default
            // zone id for both start and end.
            if (mAfterAndroid40Flag) {
                values.put(mColumnEventTimeZone, TimeZone.getDefault().getID());

            }
            temp = setItem.getEndDateInMillis();
            values.put(mColumnDtEnd, temp);
            if (mAfterAndroid40Flag) {
                values.put(mColumnEventEndTimeZone, TimeZone.getDefault().getID());
            }

            Uri tempUri = contResol.insert(mEventUri, values);

            if (tempUri != null) {
                // The new event id is the last path segment of the returned URI. Attendees are
                // inserted one at a time, only after the event exists, and a null URI leaves the
                // id at -1.
                eventId = Long.parseLong(tempUri.getLastPathSegment());

                List<ScheduleAttendeeCommon> attendeeList = setItem.getAttendeeList();
                if (attendeeList != null) {
                    for (ScheduleAttendeeCommon item : attendeeList) {
                        this.setAttendee(eventId, item);
                    }
                }
            }
        } else {
            mLogger.debug("Not found calendar");
        }
        return eventId;
    }

    /**
     * 指定したスケジュールIDに参加者を登録する
     *
     * @param eventId long スケジュールID
     */
    private void setAttendee(long eventId, ScheduleAttendeeCommon userData) {
        // Name and email are each written only when non-empty, so an attendee may be stored with
        // just one of them; the event id is always set, linking the row to its event.
        ContentValues values = new ContentValues();
        if (StringUtil.isNotEmpty(userData.getName())) {
            values.put(mColumnAttendeeName, userData.getName());
        }
        if (StringUtil.isNotEmpty(userData.getEMail())) {
            values.put(mColumnAttendeeEMail, userData.getEMail());
        }
        values.put(mColumnEventId, eventId);

        mContResol.insert(mAttendeeUri, values);
    }

    /**
     * スケジュール削除
     *
     * @param eventId long スケジュールID
     */
    public int deleteSchedule(long eventId) {
        int rows = -1;

        ContentResolver contResol = mContResol;
        Uri tempUri;
        // Deletes the event by appending its id to the events URI and returns the provider's
        // deleted-row count; -1 is returned only if no delete runs.
        tempUri = ContentUris.withAppendedId(mEventUri, eventId);
        if (tempUri != null) {
            rows = contResol.delete(tempUri, null, null);
        }

        return rows;
    }

    /**
     * カレンダー登録
     *
     * @return long カレンダーID
     */
    public long createLocalCalendar() {
        long calId = -1;

        ContentValues values = new ContentValues();
        values.put(mColumnAccountName, "SAgentScheduleAccount");
        values.put(mColumnAccountType, "LOCAL");
        values.put(mColumnCalendarName, "SAgentSchedule");
        values.put(mColumnCalendarDisplayName, "SAgentSchedule");
        values.put(mColumnCalendarColor, 0xff008080);
        values.put(mColumnCalendarAccessLevel, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(mColumnOwnerAccount, "SAgentScheduleAccount");
        values.put(mColumnVisible, 1);
        values.put(mColumnSyncEvent, 1);

        // The insert goes through the calendars URI marked as a sync adapter call, with the
        // account name and type repeated as query parameters to match the values written above;
        // the calendar provider accepts calendar inserts only from sync adapters.
        Uri tempUri = mCalendarsUri.buildUpon()
                .appendQueryParameter(mColumnsCallerIsSyncAdapter, "true")
                .appendQueryParameter(mColumnAccountName, "SAgentScheduleAccount")
                .appendQueryParameter(mColumnAccountType, "LOCAL").build();
        tempUri = mContResol.insert(tempUri, values);

        if (tempUri != null) {
            // Returns the new calendar id parsed from the last path segment, or -1 when the insert
            // returns null.
            calId = Long.parseLong(tempUri.getLastPathSegment());
        }

        return calId;
    }

    /**
     * カレンダー削除
     *
     * @param calId long カレンダーID
     */
    public int deleteCalendar(long calId) {
        int rows = -1;

        ContentResolver contResol = mContResol;
        Uri tempUri = null;
        // Removes the calendar row with this id and returns the deleted-row count; -1 remains only
        // if no delete runs.
        tempUri = ContentUris.withAppendedId(mCalendarsUri, calId);
        if (tempUri != null) {
            rows = contResol.delete(tempUri, null, null);
        }

        return rows;
    }

    /**
     * カレンダーを所定の条件で取得する
     */
    @SuppressLint("InlinedApi")
    private void getMycalendar() {
        // Selects calendars whose access-level column equals the string "700", reading only their
        // id and name.
        String[] selectionArgs = {
                "700"
        };

        String selection;
        // The flag picks the CalendarContract column name on API 14 and above and the literal
        // access_level column otherwise.
        if (mAfterAndroid40Flag) {
            selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + "=?";
        } else {
            selection = "access_level=?";
        }
        String[] projections = {
                mColumnId, mColumnName
        };
        // get Cursor
        Cursor cursor = mContResol.query(mCalendarsUri, projections, selection, selectionArgs,
                null);
        if (cursor != null) {
            // Both arrays are sized to the row count and filled in cursor order, so mCalIds[0]
            // holds the first row returned; with no rows they stay unassigned.
            if (cursor.moveToFirst()) {
                int index = 0;
                mCalIds = new int[cursor.getCount()];
                mCalNames = new String[cursor.getCount()];
                int cNumId = cursor.getColumnIndex(mColumnId);
                int cNumName = cursor.getColumnIndex(mColumnName);
                do {
                    mCalIds[index] = cursor.getInt(cNumId);
                    mCalNames[index] = cursor.getString(cNumName);
                    index++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
}
