package com.draratro.csx.sagent.recipe.schedule.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Schedule information for one schedule item.
 * Datetime related member variable is based on UTC time.
 */
public class ScheduleItem implements Cloneable, Serializable, Transportable {

    /**
     * Marks an item with no calendar event. hasEventId() compares against this value, so a real id
     * of -1 would read as absent.
     */
    private static final long INVALID_EVENT_ID = -1;

    /**
     * Alarm lead time, in minutes, given to every item made by the default constructor.
     */
    private static final int INITIAL_ALARM_MINUTES = 5;

    /**
     * Start datetime in UTC. (milliseconds from January 1, 1970, 00:00:00 UTC)
     */
    private long mStartDateInMillis;

    /**
     * End datetime in UTC. (milliseconds from January 1, 1970, 00:00:00 UTC)
     */
    private long mEndDateInMillis;

    /**
     * The schedule title.
     */
    private String mTitle;

    /**
     * Holds the flag for all-day calendar event.
     */
    private boolean mAlldateFlag;

    /**
     * Place of the schedule.
     */
    private String mPlace;

    /**
     * Content of the schedule.
     */
    private String mContent;

    /**
     * Calendar Event Id.
     */
    private long mEventId;

    /**
     * Whether the alarm is on or off for the schedule event.
     */
    private boolean mAlarmOn;

    /**
     * Minutes of alarm start timings before start of the schedule event.
     */
    private int mAlarmBeforeMinutes;

    /**
     * List of attendees which a calendar event has.
     */
    private List<ScheduleAttendee> mAttendeeList;

    /**
     * Default constructor.
     * Initialize each member variable.
     */
    public ScheduleItem() {
        // Times start at 0, the epoch. Text fields start empty rather than null, and the alarm
        // starts on.
        mStartDateInMillis = 0;
        mEndDateInMillis = 0;
        mTitle = "";
        mAlldateFlag = false;
        mPlace = "";
        mContent = "";
        mEventId = INVALID_EVENT_ID;
        mAlarmOn = true;
        mAlarmBeforeMinutes = INITIAL_ALARM_MINUTES;
        mAttendeeList = new ArrayList<ScheduleAttendee>();
    }

    /** Shallow copy constructor; the attendee list is shared. */
    public ScheduleItem(final ScheduleItem item) {
        this.mStartDateInMillis = item.mStartDateInMillis;
        this.mEndDateInMillis = item.mEndDateInMillis;
        this.mTitle = item.mTitle;
        this.mAlldateFlag = item.mAlldateFlag;
        this.mPlace = item.mPlace;
        this.mContent = item.mContent;
        this.mEventId = item.mEventId;
        this.mAlarmOn = item.mAlarmOn;
        this.mAlarmBeforeMinutes = item.mAlarmBeforeMinutes;
        // Shares the same attendee list object; use clone() for an independent list.
        this.mAttendeeList = item.mAttendeeList;
    }

    @Override
    public ScheduleItem clone() {
        ScheduleItem copy;
        try {
            // super.clone() copies primitives and String references, and Strings are immutable.
            // Only the attendee list needs rebuilding, and a null list throws NullPointerException
            // here.
            copy = (ScheduleItem) super.clone();
            copy.mAttendeeList = new ArrayList<ScheduleAttendee>();
            for (final ScheduleAttendee item : mAttendeeList) {
                copy.mAttendeeList.add(item.clone());
            }
        } catch (final CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable.
            throw new RuntimeException(e);
        }
        return copy;
    }

    /**
     * Get the start date time.
     *
     * @return Start date time (mills)
     */
    public long getStartDateInMillis() {
        return mStartDateInMillis;
    }

    /**
     * Get the end date.
     *
     * @return End date time (mills)
     */
    public long getEndDateInMillis() {
        return mEndDateInMillis;
    }

    /**
     * The schedule title.
     *
     * @return Schedule title.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Get flag for all-day.
     *
     * @return Whether all-day flag.
     */
    public boolean getAlldateFlag() {
        return mAlldateFlag;
    }

    /**
     * Place of the schedule.
     *
     * @return Place of the schedule.
     */
    public String getPlace() {
        return mPlace;
    }

    /**
     * Content of the schedule.
     *
     * @return Content of the schedule.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Set the start date and time.
     *
     * @param date
     *            Start date and time.
     */
    public void setStartDate(final Date date) {
        // A null date throws NullPointerException. Date.getTime() is milliseconds since the epoch,
        // matching the UTC field.
        mStartDateInMillis = date.getTime();
    }

    /**
     * Set the start date and time(mills).
     *
     * @param startDateInMillis
     *            Start date and time(mills).
     */
    public void setStartDateInMillis(final long startDateInMillis) {
        mStartDateInMillis = startDateInMillis;
    }

    /**
     * Set the end date and time.
     *
     * @param date
     *            End date and time.
     */
    public void setEndDate(final Date date) {
        mEndDateInMillis = date.getTime();
    }

    /**
     * Set the end date and time(mills).
     *
     * @param endDateInMillis
     *            End date and time(mills)
     */
    public void setEndDateInMillis(final long endDateInMillis) {
        mEndDateInMillis = endDateInMillis;
    }

    /**
     * Set flag for all-day.
     *
     * @param alldateFlag
     *            Whether all-day flag.
     */
    public void setAlldateFlag(final boolean alldateFlag) {
        mAlldateFlag = alldateFlag;
    }

    /**
     * Set place of the schedule.
     *
     * @param place
     *            Place of the schedule.
     */
    public void setPlace(final String place) {
        mPlace = place;
    }

    /**
     * Set content of the schedule.
     *
     * @param content
     *            Content of the schedule.
     */
    public void setContent(final String content) {
        mContent = content;
    }

    /**
     * Set the schedule title.
     *
     * @param title
     *            Title of the schedule.
     */
    public void setTitle(final String title) {
        mTitle = title;
    }

    /**
     * Get the calendar event id.
     *
     * @return Calendar event id.
     */
    public long getEventId() {
        return mEventId;
    }

    /**
     * Set calendar event id.
     * @param eventId calendar event id.
     */
    public void setEventId(final long eventId) {
        mEventId = eventId;
    }

    /**
     * check if the ScheduleItem it set event Id or not.
     * @return true if the event idis not -1.
     */
    public boolean hasEventId() {
        // Only the sentinel counts as unset; 0 and other negatives count as set.
        return (mEventId != INVALID_EVENT_ID);
    }

    /**
     * Get whether the alarm is on or off.
     *
     * @return true:alarm on, false:alarm off.
     */
    public boolean isAlarmOn() {
        return mAlarmOn;
    }

    /**
     * Set the alarm is on or off.
     *
     * @param alarmOn
     *            Whether the alarm is on or off.
     */
    public void setAlarmOn(final boolean alarmOn) {
        mAlarmOn = alarmOn;
    }

    @Override
    public String toString() {
        Calendar.getInstance(Locale.getDefault());

        // Date.toString() renders the UTC millis in the default time zone. String.valueOf prints
        // null text fields as "null". mAttendeeList must be non-null.
        return String.format(
                Locale.getDefault(),
                "{mStartDateInMillis:%s,mEndDateInMillis:%s,mAlldateFlag:%s,mPlace:%s,"
                        + "mContent:%s,mTitle:%s,mEventId:%s,mAlarmOn:%s,mAlarmBeforeMinutes:%s,mAttendeeList:%s}",

                new Date(mStartDateInMillis).toString(), new Date(mEndDateInMillis).toString(),
                String.valueOf(mAlldateFlag),
                String.valueOf(mPlace), String.valueOf(mContent), String.valueOf(mTitle),
                String.valueOf(mEventId), String.valueOf(mAlarmOn), String.valueOf(mAlarmBeforeMinutes),
                mAttendeeList.toString());

    }

    /**
     * Get alarm start timings before start of the schedule event.
     * @return Alarm start timings before start of the schedule event.
     */
    public int getAlarmBeforeMinutes() {
        return mAlarmBeforeMinutes;
    }

    /**
     * Set alarm start timings before start of the schedule event.
     * @param alarmBeforeMinutes Alarm start timings before start of the schedule event.
     */
    public void setAlarmBeforeMinutes(final int alarmBeforeMinutes) {
        // No range check is made; zero or negative values are stored as given.
        mAlarmBeforeMinutes = alarmBeforeMinutes;
    }

    /**
     * Get the list of attendees which a calendar event has.
     * @return List of attendees.
     */
    public List<ScheduleAttendee> getAttendeeList() {
        return mAttendeeList;
    }

    /**
     * Set the list of attendees which a calendar event has.
     * @param attendeeList List of attendees.
     */
    public void setAttendeeList(final List<ScheduleAttendee> attendeeList) {
        // Stored by reference. A null list makes clone() and toString() throw.
        mAttendeeList = attendeeList;
    }
}
