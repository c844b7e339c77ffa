/*
 * Describes one calendar event: start and end times in epoch milliseconds, an all-day flag, place,
 * content, title, an event id, alarm settings and a list of attendees. A new item has zero times,
 * empty strings, the unregistered event id, an alarm that is on five minutes before the start, and
 * an empty attendee list. hasEventId tells whether an id has been set by comparing it with the -1
 * marker. The copy constructor shares the attendee list with its source, whereas clone() builds a
 * new list of cloned attendees.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleItem
        implements Cloneable, Serializable, Transportable {

    /**
     * default value for EventId; -1 means the id is not registered.
     */
    private static final long INVALID_EVENT_ID = -1;

    /**
     * Initial alarm setting.
     */
    private static final int INITIAL_ALARM_MINUTES = 5;

    /**
     * Start and end time are stored in the form of epoch milliseconds.
     */
    private long mStartDateInMillis;
    private long mEndDateInMillis;

    private boolean mAlldateFlag;

    private String mPlace;

    private String mContent;

    private String mTitle;

    /**
     * INVALID_EVENT_ID if not registered.
     */
    private long mEventId;

    private boolean mAlarmOn;

    /**
     * Kept even when mAlarmOn is false; the setter accepts any int without a range check.
     */
    private int mAlarmBeforeMinutes;

    private List<ScheduleAttendee> mAttendeeList;

    public ScheduleItem() {
        // Zero is the epoch instant, so an unset item prints as 1970-01-01 00:00 UTC, shown in the
        // default time zone.
        mStartDateInMillis = 0;
        mEndDateInMillis = 0;
        mAlldateFlag = false;
        mPlace = "";
        mContent = "";
        mTitle = "";
        mEventId = INVALID_EVENT_ID;
        mAlarmOn = true;
        mAlarmBeforeMinutes = INITIAL_ALARM_MINUTES;
        mAttendeeList = new ArrayList<>();
    }

    public ScheduleItem(ScheduleItem other) {
        mStartDateInMillis = other.mStartDateInMillis;
        mEndDateInMillis = other.mEndDateInMillis;
        mAlldateFlag = other.mAlldateFlag;
        mPlace = other.mPlace;
        mContent = other.mContent;
        mTitle = other.mTitle;
        mEventId = other.mEventId;
        mAlarmOn = other.mAlarmOn;
        mAlarmBeforeMinutes = other.mAlarmBeforeMinutes;
        // Shares the list object, so attendee changes made through either item show in both.
        mAttendeeList = other.mAttendeeList;
    }

    @Override
    public ScheduleItem clone() {
        try {
            // super.clone copies the primitives and String references, and Strings are immutable,
            // so only the attendee list needs a new copy.
            ScheduleItem cloned = (ScheduleItem) super.clone();

            cloned.mAttendeeList = new ArrayList<>();
            // Throws NullPointerException if setAttendeeList(null) was called; each attendee is
            // copied through its own clone().
            for (ScheduleAttendee attendee : mAttendeeList) {
                cloned.mAttendeeList.add(attendee.clone());
            }

            return cloned;
        } catch (CloneNotSupportedException e) {
            // should never happen
            throw new RuntimeException(e);
        }
    }

    public long getStartDateInMillis() {
        return mStartDateInMillis;
    }

    public long getEndDateInMillis() {
        return mEndDateInMillis;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getAlldateFlag() {
        return mAlldateFlag;
    }

    public String getPlace() {
        return mPlace;
    }

    public String getContent() {
        return mContent;
    }

    public void setStartDate(Date date) {
        // Keeps only the epoch milliseconds of the Date, so later changes to that Date do not
        // reach this item; a null Date throws NullPointerException.
        mStartDateInMillis = date.getTime();
    }

    public void setStartDateInMillis(long dateInMillis) {
        mStartDateInMillis = dateInMillis;
    }

    public void setEndDate(Date date) {
        mEndDateInMillis = date.getTime();
    }

    public void setEndDateInMillis(long dateInMillis) {
        mEndDateInMillis = dateInMillis;
    }

    public void setAlldateFlag(boolean flag) {
        mAlldateFlag = flag;
    }

    public void setPlace(String place) {
        mPlace = place;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

    public boolean hasEventId() {
        // True for any id other than -1, so setEventId(42) or even setEventId(0) gives true, while
        // a new item or setEventId(-1) gives false.
        return !(mEventId == INVALID_EVENT_ID);
    }

    public boolean isAlarmOn() {
        return mAlarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        mAlarmOn = alarmOn;
    }

    @Override
    public String toString() {
        Calendar.getInstance(Locale.getDefault());

        // Times are printed through Date.toString(), so the output depends on the default time
        // zone. A null attendee list throws NullPointerException here.
        return String.format(Locale.getDefault(),
                "{mStartDateInMillis:%s,"
                + "mEndDateInMillis:%s,"
                + "mAlldateFlag:%s,"
                + "mPlace:%s,"
                + "mContent:%s,"
                + "mTitle:%s,"
                + "mEventId:%s,"
                + "mAlarmOn:%s,"
                + "mAlarmBeforeMinutes:%s,"
                + "mAttendeeList:%s}",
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

    public int getAlarmBeforeMinutes() {
        return mAlarmBeforeMinutes;
    }

    public void setAlarmBeforeMinutes(int minutes) {
        mAlarmBeforeMinutes = minutes;
    }

    public List<ScheduleAttendee> getAttendeeList() {
        // Returns the live list rather than a copy, so callers can add or remove attendees in
        // place.
        return mAttendeeList;
    }

    public void setAttendeeList(List<ScheduleAttendee> attendeeList) {
        mAttendeeList = attendeeList;
    }
}
