/*
 * Mutable calendar-event value that holds start and end times as epoch milliseconds, title, place
 * and content text, an event id, alarm settings and an attendee list. Defaults are zero times,
 * empty strings, an id of -1 meaning none, and an alarm that is on at five minutes. The two copy
 * paths differ: the copy constructor shares the source's attendee list, while clone builds a new
 * list of cloned attendees.
 */
package com.draratro.csx.sagent.recipe.common.api.schedule;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleItemCommon implements Cloneable, Serializable, Transportable {

    /**
     * hasEventId compares against this sentinel, so any other id, including 0, counts as set.
     */
    private static final long INVALID_EVENT_ID = -1;

    /** Default number of minutes the alarm goes off before the start date. */
    private static final int INITIAL_ALARM_MINUTES = 5;

    private long mStartDateInMillis = 0L;

    private long mEndDateInMillis = 0L;

    private String mTitle = "";

    private boolean mAlldateFlag = false;

    private String mPlace = "";

    private String mContent = "";

    private long mEventId = INVALID_EVENT_ID;

    private boolean mAlarmOn = true;

    private int mAlarmBeforeMinutes = INITIAL_ALARM_MINUTES;

    private List<ScheduleAttendeeCommon> mAttendeeList = new ArrayList<ScheduleAttendeeCommon>();

    public ScheduleItemCommon() {
    }

    /**
     * Copies every field, but mAttendeeList ends up as the same list object as the source's.
     * Adding to or removing from one item's list therefore changes the other, whereas clone gives
     * a separate list.
     */
    public ScheduleItemCommon(ScheduleItemCommon source) {
        this.mStartDateInMillis = source.mStartDateInMillis;
        this.mEndDateInMillis = source.mEndDateInMillis;
        this.mTitle = source.mTitle;
        this.mAlldateFlag = source.mAlldateFlag;
        this.mPlace = source.mPlace;
        this.mContent = source.mContent;
        this.mEventId = source.mEventId;
        this.mAlarmOn = source.mAlarmOn;
        this.mAlarmBeforeMinutes = source.mAlarmBeforeMinutes;
        this.mAttendeeList = source.mAttendeeList;
    }

    @Override
    public ScheduleItemCommon clone() {
        try {
            ScheduleItemCommon newScheduleItem = (ScheduleItemCommon)super.clone();
            // Replaces the list reference that super.clone copied shallowly, so the clone does not
            // share it. Each attendee is cloned and added in the original order. A null
            // mAttendeeList, which setAttendeeList accepts, throws NullPointerException in this
            // loop.
            newScheduleItem.mAttendeeList = new ArrayList<ScheduleAttendeeCommon>();
            for (ScheduleAttendeeCommon attendee : mAttendeeList) {
                newScheduleItem.mAttendeeList.add(attendee.clone());
            }
            return newScheduleItem;
        } catch (CloneNotSupportedException e) {
            // Cannot happen since this class implements Cloneable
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

    /**
     * Calls getTime directly, so a null Date throws NullPointerException. The same holds for
     * setEndDate.
     */
    public void setStartDate(Date startDate) {
        mStartDateInMillis = startDate.getTime();
    }

    public void setStartDateInMillis(long startDateInMillis) {
        mStartDateInMillis = startDateInMillis;
    }

    public void setEndDate(Date endDate) {
        mEndDateInMillis = endDate.getTime();
    }

    public void setEndDateInMillis(long endDateInMillis) {
        mEndDateInMillis = endDateInMillis;
    }

    public void setAlldateFlag(boolean alldateFlag) {
        mAlldateFlag = alldateFlag;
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
        return mEventId != INVALID_EVENT_ID;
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
        // Dates are rendered with Date.toString, which uses the default time zone; for example, a
        // start of 0 prints the epoch instant in local time. String.valueOf turns a null text
        // field into "null" instead of throwing, but a null attendee list throws here.
        return String
                .format(Locale.getDefault(),
                        "{mStartDateInMillis:%s,mEndDateInMillis:%s,mAlldateFlag:%s,mPlace:%s,mContent:%s,mTitle:%s,mEventId:%s,mAlarmOn:%s,mAlarmBeforeMinutes:%s,mAttendeeList:%s}",
                        new Date(mStartDateInMillis).toString(), new Date(mEndDateInMillis).toString(), String.valueOf(mAlldateFlag),
                        String.valueOf(mPlace), String.valueOf(mContent), String.valueOf(mTitle), String.valueOf(mEventId), String.valueOf(mAlarmOn),
                        String.valueOf(mAlarmBeforeMinutes), mAttendeeList.toString());
    }

    public int getAlarmBeforeMinutes() {
        return mAlarmBeforeMinutes;
    }

    /**
     * No range check is made, so zero or negative minutes are stored as given.
     */
    public void setAlarmBeforeMinutes(int alarmBeforeMinutes) {
        this.mAlarmBeforeMinutes = alarmBeforeMinutes;
    }

    public List<ScheduleAttendeeCommon> getAttendeeList() {
        return mAttendeeList;
    }

    /**
     * Stores the given list itself, not a copy, and accepts null. Later changes by the caller
     * therefore show through getAttendeeList and affect clone.
     */
    public void setAttendeeList(List<ScheduleAttendeeCommon> attendeeList) {
        this.mAttendeeList = attendeeList;
    }
}
