/*
 * Drives ScheduleHandlerCommon against the calendar provider that
 * CalendarProviderStandIn.install() sets up before each test, through the application's
 * ContentResolver. The tests create a local calendar, write timed and all-day events with
 * attendees, read them back by time range, by event id and as all-day events only, and delete
 * them. setUp fixes the JVM default zone to UTC and tearDown restores it, because the expected
 * stored zone id and the all-day range boundaries are checked against the default zone.
 */
package com.draratro.csx.sagent.recipe.common.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleAttendeeCommon;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import device.provider.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calendar events written and read through the calendar provider (the device's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleHandlerCommonTest {

    /**
     * Durations in milliseconds; with the L suffix the products are long values.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    /** 2024-05-10 00:00 UTC */
    private static final long MAY_10 = 1715299200000L;

    /**
     * The default zone found before the test, put back in tearDown so the UTC or Berlin setting
     * does not carry into later tests.
     */
    private TimeZone mDefaultZone;
    private ScheduleHandlerCommon mHandler;

    @Before
    public void setUp() {
        mDefaultZone = TimeZone.getDefault();
        // In UTC, MAY_10 plus whole hours falls on exact local hours, which the expected start,
        // end and range values rely on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        CalendarProviderStandIn.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        mHandler = new ScheduleHandlerCommon(resolver);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
    }

    @Test
    public void createdEventIsReadBackWithItsAttendees() {
        // With no calendar yet the handler cannot store the event and returns -1 instead of an
        // event id.
        assertEquals("no calendar yet", -1, mHandler.setNewSchedule(item("Lunch", MAY_10 + 12 * HOUR, false)));
        long calendarId = mHandler.createLocalCalendar();
        assertTrue(calendarId > 0);

        ScheduleItemCommon lunch = item("Lunch", MAY_10 + 12 * HOUR, false);
        ScheduleAttendeeCommon hanako = new ScheduleAttendeeCommon();
        hanako.setName("Hanako");
        hanako.setEMail("hanako@example.com");
        // The second attendee has neither name nor address; the read-back below expects only the
        // filled one.
        lunch.setAttendeeList(Arrays.asList(hanako, new ScheduleAttendeeCommon()));
        long eventId = mHandler.setNewSchedule(lunch);
        assertTrue(eventId > 0);
        // An all-day event on the same day, which getScheduleDataRange must leave out of its
        // result.
        mHandler.setNewSchedule(item("Holiday", MAY_10, true));

        List<ScheduleItemCommon> read = mHandler.getScheduleDataRange(MAY_10, MAY_10 + DAY, 5);
        assertEquals("the all-day event is left out", 1, read.size());
        ScheduleItemCommon back = read.get(0);
        assertEquals("Lunch", back.getTitle());
        assertEquals("Cafe", back.getPlace());
        assertEquals(MAY_10 + 12 * HOUR, back.getStartDateInMillis());
        // item() makes timed events one HOUR long, so noon start gives a 13:00 end.
        assertEquals(MAY_10 + 13 * HOUR, back.getEndDateInMillis());
        assertEquals(eventId, back.getEventId());
        assertFalse(back.getAlldateFlag());
        assertEquals("the empty attendee is dropped", 1, back.getAttendeeList().size());
        assertEquals("hanako@example.com", back.getAttendeeList().get(0).getEMail());

        assertEquals(1, mHandler.getTargetScheduleDataEventId(MAY_10, MAY_10 + DAY, eventId).size());
        // The range starts exactly at the lunch's end, so an event that ends at the range start
        // does not count as inside it.
        assertTrue(mHandler.getScheduleDataRange(MAY_10 + 13 * HOUR, MAY_10 + DAY, 5).isEmpty());

        // Both deletions are expected to report 1 for the single event and the single calendar.
        assertEquals(1, mHandler.deleteSchedule(eventId));
        assertTrue(mHandler.getScheduleDataRange(MAY_10, MAY_10 + DAY, 5).isEmpty());
        assertEquals(1, mHandler.deleteCalendar(calendarId));
    }

    @Test
    public void allDayRangeKeepsTheDayAndDropsThePreviousOne() {
        mHandler.createLocalCalendar();
        mHandler.setNewSchedule(item("Yesterday", MAY_10 - DAY, true));
        mHandler.setNewSchedule(item("Holiday", MAY_10, true));
        mHandler.setNewSchedule(item("Lunch", MAY_10 + 12 * HOUR, false));

        // The range covers 09:00 to the last millisecond of the day. The previous day's all-day
        // event ends exactly at MAY_10 midnight, so it only touches the day and must not be
        // returned; the timed lunch is excluded because only all-day events are read.
        List<ScheduleItemCommon> read = mHandler.getScheduleDataRangeAllDay(MAY_10 + 9 * HOUR, MAY_10 + DAY - 1, 5);
        assertEquals(1, read.size());
        assertEquals("Holiday", read.get(0).getTitle());
        assertTrue(read.get(0).getAlldateFlag());
    }

    @Test
    public void allDayRangeInSummerTimeDropsThePreviousDay() {
        // Set after setUp, so it overrides the UTC default for this test only; tearDown still
        // restores the original.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        mHandler.createLocalCalendar();
        // The previous day's event spans one UTC midnight to the next, which in Berlin ends at
        // 02:00 local on the queried day; a window widened to the local day's start would overlap
        // it, and the single expected result excludes it.
        mHandler.setNewSchedule(item("Yesterday", MAY_10 - DAY, true));
        mHandler.setNewSchedule(item("Holiday", MAY_10, true));

        // 10 May 08:00 to 23:59:59 in Berlin (UTC+2 in May)
        List<ScheduleItemCommon> read = mHandler.getScheduleDataRangeAllDay(MAY_10 + 6 * HOUR, MAY_10 + DAY - 2 * HOUR - 1, 5);
        assertEquals(1, read.size());
        assertEquals("Holiday", read.get(0).getTitle());
    }

    @Test
    public void eventKeepsTheZoneIdAndTheCalendarItsOwnerAccount() {
        mHandler.createLocalCalendar();
        mHandler.setNewSchedule(item("Lunch", MAY_10 + 12 * HOUR, false));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Reads the raw event row; both start and end zone columns are expected to hold the
        // default zone id, UTC here.
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {
                CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.EVENT_END_TIMEZONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("UTC", c.getString(0));
            assertEquals("UTC", c.getString(1));
        }
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[] {
                CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.OWNER_ACCOUNT}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The created calendar's owner account must equal its account name, whatever that name
            // is.
            assertEquals(c.getString(0), c.getString(1));
        }
    }

    @Test
    public void rangeStopsAtMaxCount() {
        mHandler.createLocalCalendar();
        // Four one-hour meetings starting at 08:00, 09:00, 10:00 and 11:00, inserted in start
        // order.
        for (int i = 0; i < 4; i++) {
            mHandler.setNewSchedule(item("Meeting " + i, MAY_10 + (8 + i) * HOUR, false));
        }
        // A maxCount of 3 caps the four matches at three, and Meeting 0 coming first shows the
        // earliest event is kept.
        List<ScheduleItemCommon> read = mHandler.getScheduleDataRange(MAY_10, MAY_10 + DAY, 3);
        assertEquals(3, read.size());
        assertEquals("Meeting 0", read.get(0).getTitle());
    }

    /**
     * Builds an event with a fixed place and note; all-day items last one DAY from the start and
     * timed ones one HOUR, e.g. a start at MAY_10 + 12h ends at MAY_10 + 13h.
     */
    private static ScheduleItemCommon item(String title, long start, boolean allDay) {
        ScheduleItemCommon item = new ScheduleItemCommon();
        item.setTitle(title);
        item.setPlace("Cafe");
        item.setContent("note");
        item.setStartDateInMillis(start);
        item.setEndDateInMillis(start + (allDay ? DAY : HOUR));
        item.setAlldateFlag(allDay);
        return item;
    }
}
