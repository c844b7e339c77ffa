package com.draratro.csx.sagent.recipe.schedule.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A schedule item.
 * 
 */
public class ScheduleItem implements Cloneable, Serializable, Transportable {

    /**
     * A new item has its alarm on, set to fire 5 minutes before the start time.
     */
    private static final int  INITIAL_ALARM_MINUTES = 5;

    /**
     * Marks an item with no event ID. hasEventId() tests against this value, so setEventId(-1)
     * makes an item count as having none.
     */
    private static final long INVALID_EVENT_ID      = -1L;

    private long              mStartDateInMillis;
    private long              mEndDateInMillis;
    private String            mTitle;
    private boolean           mAlldateFlag;
    private String            mPlace;
    private String            mContent;
    private long              mEventId;
    private boolean           mAlarmOn;
    private int               mAlarmBeforeMinutes;

    private List<ScheduleAttendee> mAttendeeList;

    /**
     * Constructor.
     */
    public ScheduleItem() {

        // Start and end default to 0, which is the epoch. The string fields start empty rather
        // than null, though the setters accept null.
        mStartDateInMillis = 0L;
        mEndDateInMillis = 0L;
        mTitle = "";
        mAlldateFlag = false;
        mPlace = "";
        mContent = "";
        mEventId = INVALID_EVENT_ID;
        mAlarmOn = true;
        mAlarmBeforeMinutes = INITIAL_ALARM_MINUTES;

        mAttendeeList = new ArrayList<ScheduleAttendee>();
    }

    /**
     * Shallow copy: the attendee list is shared with the source item. Use clone() for a separate
     * list.
     */
    public ScheduleItem(final ScheduleItem item) {

        mStartDateInMillis = item.mStartDateInMillis;
        mEndDateInMillis = item.mEndDateInMillis;
        mTitle = item.mTitle;
        mAlldateFlag = item.mAlldateFlag;
        mPlace = item.mPlace;
        mContent = item.mContent;
        mEventId = item.mEventId;
        mAlarmOn = item.mAlarmOn;
        mAlarmBeforeMinutes = item.mAlarmBeforeMinutes;
        mAttendeeList = item.mAttendeeList;
    }

    /**
     * Needs a non-null attendee list with no null entries; otherwise it throws
     * NullPointerException.
     */
    @Override
    public ScheduleItem clone() {

        try {

            final ScheduleItem cloneItem = (ScheduleItem)super.clone();

            // The other members are copied by super.clone(); only the attendee list is deep-copied.
            cloneItem.mAttendeeList = new ArrayList<ScheduleAttendee>();
            for (final ScheduleAttendee attendee : mAttendeeList) {
                cloneItem.mAttendeeList.add(attendee.clone());
            }

            return cloneItem;

        } catch (CloneNotSupportedException exception) {
            // cannot happen
            throw new RuntimeException(exception);
        }
    }

    /**
     * Get the start date in millis.
     * 
     * @return start date in millis.
     */
    public long getStartDateInMillis() {
        return mStartDateInMillis;
    }

    /**
     * Get the end date in millis.
     * 
     * @return end date in millis.
     */
    public long getEndDateInMillis() {
        return mEndDateInMillis;
    }

    /**
     * Get title.
     * 
     * @return title of this item.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Whether or not the item is an all-day item.
     * 
     * @return true for all day item, otherwise false.
     */
    public boolean getAlldateFlag() {
        return mAlldateFlag;
    }

    /**
     * Get a place information.
     * 
     * @return place information.
     */
    public String getPlace() {
        return mPlace;
    }

    /**
     * Get content text.
     * 
     * @return content text.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Set the start date.
     * 
     * @param date start date.
     */
    public void setStartDate(final Date date) {
        // A null date throws NullPointerException. Stores milliseconds since the epoch, as
        // returned by Date.getTime().
        mStartDateInMillis = date.getTime();
    }

    /**
     * Set the start date in millis.
     * 
     * @param startDateInMillis Start date in millis.
     */
    public void setStartDateInMillis(final long startDateInMillis) {
        mStartDateInMillis = startDateInMillis;
    }

    /**
     * Set the end date.
     * 
     * @param date end date.
     */
    public void setEndDate(final Date date) {
        mEndDateInMillis = date.getTime();
    }

    /**
     * Set end date in millis.
     * 
     * @param endDateInMillis end date in millis.
     */
    public void setEndDateInMillis(final long endDateInMillis) {
        mEndDateInMillis = endDateInMillis;
    }

    /**
     * Set all-day flag.
     * 
     * @param alldateFlag true for all day item, otherwise false.
     */
    public void setAlldateFlag(final boolean alldateFlag) {
        mAlldateFlag = alldateFlag;
    }

    /**
     * Set place information.
     * 
     * @param place the place information.
     */
    public void setPlace(final String place) {
        mPlace = place;
    }

    /**
     * Set content.
     * 
     * @param content the plain text representing the contents.
     */
    public void setContent(final String content) {
        mContent = content;
    }

    /**
     * Set title.
     * 
     * @param title the title.
     */
    public void setTitle(final String title) {
        mTitle = title;
    }

    /**
     * Get event ID.
     * 
     * @return event ID
     */
    public long getEventId() {
        return mEventId;
    }

    /**
     * Set event ID.
     * 
     * @param eventId event ID to be set.
     */
    public void setEventId(final long eventId) {
        mEventId = eventId;
    }

    /**
     * Checks whether this calendar item has an event ID.
     * 
     * @return true if this calendar item has an event ID, otherwise false.
     */
    public boolean hasEventId() {
        return mEventId != INVALID_EVENT_ID;
    }

    /**
     * Check whether or not to set an alarm.
     * 
     * @return true for setting an alarm, or false for not setting it.
     */
    public boolean isAlarmOn() {
        return mAlarmOn;
    }

    /**
     * Set whether or not to set an alarm.
     * 
     * @param alarmOn true for setting an alarm, or false for not setting it.
     */
    public void setAlarmOn(final boolean alarmOn) {
        mAlarmOn = alarmOn;
    }

    @Override
    public String toString() {

        Calendar.getInstance(Locale.getDefault());

        // Dates print via Date.toString() in the JVM default time zone, so an unset start of 0
        // shows the epoch in local time. String.valueOf turns null strings into "null", but a null
        // attendee list throws.
        return String.format(
                Locale.getDefault(),
                "{mStartDateInMillis:%s,mEndDateInMillis:%s,mAlldateFlag:%s,"
                        + "mPlace:%s,mContent:%s,mTitle:%s,"
                        + "mEventId:%s,mAlarmOn:%s,mAlarmBeforeMinutes:%s,mAttendeeList:%s}",
                new Date(mStartDateInMillis).toString(),
                new Date(mEndDateInMillis).toString(),
                String.valueOf(mAlldateFlag),
                String.valueOf(mPlace),
                String.valueOf(mContent),
                String.valueOf(mTitle),
                String.valueOf(mEventId),
                String.valueOf(mAlarmOn),
                String.valueOf(mAlarmBeforeMinutes),
                mAttendeeList.toString());
    }

    /**
     * The period of time (in minutes) before the start of the event the alarm
     * should occur.
     * 
     * @return the period of time in minutes before the start of the event the
     *         alarm should occur.
     */
    public int getAlarmBeforeMinutes() {
        return mAlarmBeforeMinutes;
    }

    /**
     * Set the period of time (in minutes) before the start of the event the
     * alarm should occur.
     * 
     * @param alarmBeforeMinutes the number of minutes.
     */
    public void setAlarmBeforeMinutes(final int alarmBeforeMinutes) {
        // Any int is stored. No range check is applied, so zero or negative values pass through.
        mAlarmBeforeMinutes = alarmBeforeMinutes;
    }

    /**
     * Get the attendee list.
     * 
     * @return attendee list.
     */
   public List<ScheduleAttendee> getAttendeeList() {
        // Returns the live list, so edits made through it change this item.
        return mAttendeeList;
    }

    /**
     * Set the attendee list.
     * 
     * @param attendeeList the attendee list to be set.
     */
    public void setAttendeeList(final List<ScheduleAttendee> attendeeList) {
        // Keeps the given list itself, not a copy. With a null list, clone() and toString() throw
        // NullPointerException.
        mAttendeeList = attendeeList;
    }
}
