package com.draratro.csx.sagent.recipe.schedule.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data structure sent to the schedule String parser.
 * 
 */
public class ScheduleApiBox implements Cloneable, Transportable {
    /**
     * Indicates whether calendar event can be editable or not.
     */
    private boolean mIsEditable;

    /**
     * Schedule items list.
     * This list includes schedule items whose allDay flag is specified false.
     */
    private List<ScheduleItem> mScheduleNormalItems;

    /**
     * Number of schedule items.
     * This value is not necessarily the same as the number of elements in mScheduleNormalItems.
     */
    private int mScheduleNormalItemsNum;

    /**
     * Additional information that indicates if the appropriate schedule exists after the presentation schedule
     * includes in mScheduleNormalItems.
     */
    private int mScheduleNormalItemsAfterNum;

    /**
     * Additional information that indicates if the appropriate schedule exists before the presentation schedule
     * includes in mScheduleNormalItems.
     */
    private int mScheduleNormalItemsBeforeNum;

    /**
     * Schedule items list.
     * This list includes schedule items whose allDay flag is specified true.
     */
    private List<ScheduleItem> mScheduleAllDayItems;

    /**
     * Number of schedule items.
     * This value is not necessarily the same as the number of elements in mScheduleAllDayItems.
     */
    private int mScheduleAllDayItemsNum;

    /**
     * Additional information that indicates if the appropriate schedule exists after the presentation schedule
     * includes in the mScheduleAllDayItems.
     */
    private int mScheduleAllDayItemsAfterNum;

    /**
     * Additional information that indicates if the appropriate schedule exists before the presentation schedule
     * includes in mScheduleAllDayItems.
     */
    private int mScheduleAllDayItemsBeforeNum;

    /**
     * Indicates the category that schedule items in this class belong to.
     */
    private PresentationScheduleType mPresentationScheduleType;

    /**
     * Whether this schedule, which is registered once by a user, is confirmed or not.
     */
    private boolean mConfirmed;

    /**
     * The start date on which the data check is performed.
     */
    private long mCheckStartDateInMillis;

    /**
     * Default constructor.
     */
    public ScheduleApiBox() {
    }

    /**
     * Copies every field, but both item lists are shared with the source rather than duplicated,
     * so adding to or clearing a list through either box changes both. Use clone() when the copy
     * needs lists of its own.
     */
    public ScheduleApiBox(final ScheduleApiBox scheduleParserParam) {
        mIsEditable = scheduleParserParam.mIsEditable;
        mScheduleNormalItems = scheduleParserParam.mScheduleNormalItems;
        mScheduleNormalItemsNum = scheduleParserParam.mScheduleNormalItemsNum;
        mScheduleNormalItemsAfterNum = scheduleParserParam.mScheduleNormalItemsAfterNum;
        mScheduleNormalItemsBeforeNum = scheduleParserParam.mScheduleNormalItemsBeforeNum;

        mScheduleAllDayItems = scheduleParserParam.mScheduleAllDayItems;
        mScheduleAllDayItemsNum = scheduleParserParam.mScheduleAllDayItemsNum;
        mScheduleAllDayItemsAfterNum = scheduleParserParam.mScheduleAllDayItemsAfterNum;
        mScheduleAllDayItemsBeforeNum = scheduleParserParam.mScheduleAllDayItemsBeforeNum;
        mPresentationScheduleType = scheduleParserParam.mPresentationScheduleType;
        mConfirmed = scheduleParserParam.mConfirmed;
        mCheckStartDateInMillis = scheduleParserParam.mCheckStartDateInMillis;
    }

    /**
     * Constructor.
     * Initialize each member variable.
     * 
     * @param isEditable
     *            Indicates whether calendar event can be editable or not.
     * @param presentationScheduleType
     *            Indicates the category that schedule items in this class belong to.
     */
    public ScheduleApiBox(final boolean isEditable, final PresentationScheduleType presentationScheduleType) {
        // Starts with empty lists and zero counts. mCheckStartDateInMillis starts at 0, the epoch,
        // and mConfirmed starts false.
        mIsEditable = isEditable;
        mScheduleNormalItems = new ArrayList<ScheduleItem>();
        mScheduleNormalItemsNum = 0;
        mScheduleNormalItemsAfterNum = 0;
        mScheduleNormalItemsBeforeNum = 0;
        mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        mScheduleAllDayItemsNum = 0;
        mScheduleAllDayItemsAfterNum = 0;
        mScheduleAllDayItemsBeforeNum = 0;
        mPresentationScheduleType = presentationScheduleType;
        mConfirmed = false;
        mCheckStartDateInMillis = 0;
    }

    /**
     * Get whether calendar event can be editable or not.
     * 
     * @return Indicates whether calendar event can be editable or not.
     */
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Set whether calendar event can be editable or not.
     * 
     * @param isEditable
     *            Indicates whether calendar event can be editable or not.
     */
    public void setEditable(final boolean isEditable) {
        mIsEditable = isEditable;
    }

    /**
     * Get schedule items whose allDay flag is specified false.
     * 
     * @return Schedule items whose allDay flag is specified false.
     */
    public List<ScheduleItem> getScheduleNormalItems() {
        return mScheduleNormalItems;
    }

    /**
     * Set schedule items whose allDay flag is specified false.
     * 
     * @param scheduleItem
     *            Schedule items whose allDay flag is specified false.
     */
    public void setScheduleNormalItems(final List<ScheduleItem> scheduleItem) {
        // Stores the caller's list by reference, so later changes to that list show up here.
        // Passing null is allowed by the add methods, which recreate the list, but clone() will
        // then throw.
        mScheduleNormalItems = scheduleItem;
    }

    /**
     * Add a schedule item whose allDay flag is specified false.
     * 
     * @param scheduleItem
     *            A schedule item whose allDay flag is specified false.
     */
    public void addScheduleNormalItem(final ScheduleItem scheduleItem) {
        // Creates the list lazily, because the default constructor and the setter can leave it
        // null.
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        // Does not touch mScheduleNormalItemsNum; the count is maintained separately from the
        // list.
        mScheduleNormalItems.add(scheduleItem);
    }

    /**
     * Add some schedule items whose allDay flag is specified false.
     * 
     * @param scheduleItems
     *            Some schedule items whose allDay flag is specified false.
     */
    public void addScheduleNormalItems(final List<ScheduleItem> scheduleItems) {
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        // Passing a null list throws NullPointerException. The count field is not updated.
        mScheduleNormalItems.addAll(scheduleItems);
    }

    /**
     * Get the number of schedule items whose allDay flag is specified false.
     * 
     * @return The number of schedule items whose allDay flag is specified false.
     */
    public int getScheduleNormalItemsNum() {
        return mScheduleNormalItemsNum;
    }

    /**
     * Set the number of schedule items whose allDay flag is specified false.
     * 
     * @param scheduleNormalItemsNum
     *            The number of schedule items whose allDay flag is specified false.
     */
    public void setScheduleNormalItemsNum(final int scheduleNormalItemsNum) {
        mScheduleNormalItemsNum = scheduleNormalItemsNum;
    }

    /**
     * Add the number of schedule items whose allDay flag is specified false.
     * 
     * @param scheduleNormalItemsNum
     *            The number of schedule items whose allDay flag is specified false.
     */
    public void addScheduleNormalItemsNum(final int scheduleNormalItemsNum) {
        // Accumulates rather than replaces. For example, a count of 3 plus 2 gives 5, and a
        // negative argument lowers the count. No range check is made, so int overflow wraps.
        mScheduleNormalItemsNum += scheduleNormalItemsNum;
    }

    /**
     * Get the number of appropriate schedule items existing after the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleNormalItems.
     * 
     * @return The number of appropriate schedule items existing after the presentation schedule.
     */
    public int getScheduleNormalItemsAfterNum() {
        return mScheduleNormalItemsAfterNum;
    }

    /**
     * Set the number of appropriate schedule items existing after the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleNormalItems.
     * 
     * @param scheduleItemsNumAfter
     *            The number of appropriate schedule items existing after the presentation schedule.
     */
    public void setScheduleNormalItemsAfterNum(final int scheduleItemsNumAfter) {
        mScheduleNormalItemsAfterNum = scheduleItemsNumAfter;
    }

    /**
     * Add the number of appropriate schedule items existing after the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleNormalItems.
     * 
     * @param scheduleItemsNumAfter
     *            The number of appropriate schedule items existing after the presentation schedule.
     */
    public void addScheduleNormalItemsAfterNum(final int scheduleItemsNumAfter) {
        // Accumulates like the item count, with no lower or upper bound enforced.
        mScheduleNormalItemsAfterNum += scheduleItemsNumAfter;
    }

    /**
     * Get the number of appropriate schedule items existing before the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleNormalItems.
     * 
     * @return The number of appropriate schedule items existing before the presentation schedule.
     */
    public int getScheduleNormalItemsBeforeNum() {
        return mScheduleNormalItemsBeforeNum;
    }

    /**
     * Set the number of appropriate schedule items existing before the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleNormalItems.
     * 
     * @param scheduleItemsNumBefore
     *            The number of appropriate schedule items existing before the presentation schedule.
     */
    public void setScheduleNormalItemsBeforeNum(final int scheduleItemsNumBefore) {
        mScheduleNormalItemsBeforeNum = scheduleItemsNumBefore;
    }

    /**
     * Add the number of appropriate schedule items existing before the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleNormalItems.
     * 
     * @param scheduleItemsNumBefore
     *            The number of appropriate schedule items existing before the presentation schedule.
     */
    public void addScheduleNormalItemsBeforeNum(final int scheduleItemsNumBefore) {
        // Accumulates like the item count, with no lower or upper bound enforced.
        mScheduleNormalItemsBeforeNum += scheduleItemsNumBefore;
    }

    /**
     * Get schedule items whose allDay flag is specified true.
     * 
     * @return Schedule items whose allDay flag is specified true.
     */
    public List<ScheduleItem> getScheduleAllDayItems() {
        return mScheduleAllDayItems;
    }

    /**
     * Set schedule items whose allDay flag is specified true.
     * 
     * @param scheduleItem
     *            Schedule items whose allDay flag is specified true.
     */
    public void setScheduleAllDayItems(final List<ScheduleItem> scheduleItem) {
        // Stored by reference, with the same null consequences as setScheduleNormalItems.
        mScheduleAllDayItems = scheduleItem;
    }

    /**
     * Add a schedule item whose allDay flag is specified true.
     * 
     * @param scheduleItem
     *            A schedule item whose allDay flag is specified true.
     */
    public void addScheduleAllDayItem(final ScheduleItem scheduleItem) {
        // Created lazily, for the same reason as the normal list.
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }
        // Does not touch mScheduleAllDayItemsNum.
        mScheduleAllDayItems.add(scheduleItem);
    }

    /**
     * Add some schedule items whose allDay flag is specified true.
     * 
     * @param scheduleItems
     *            Some schedule items whose allDay flag is specified true.
     */
    public void addScheduleAllDayItems(final List<ScheduleItem> scheduleItems) {
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }
        // Passing a null list throws NullPointerException. The count field is not updated.
        mScheduleAllDayItems.addAll(scheduleItems);
    }

    /**
     * Get the number of schedule items whose allDay flag is specified true.
     * 
     * @return The number of schedule items whose allDay flag is specified true.
     */
    public int getScheduleAllDayItemsNum() {
        return mScheduleAllDayItemsNum;
    }

    /**
     * Set the number of schedule items whose allDay flag is specified true.
     * 
     * @param scheduleAllDayItemsNum
     *            The number of schedule items whose allDay flag is specified true.
     */
    public void setScheduleAllDayItemsNum(final int scheduleAllDayItemsNum) {
        mScheduleAllDayItemsNum = scheduleAllDayItemsNum;
    }

    /**
     * Add the number of schedule items whose allDay flag is specified true.
     * 
     * @param scheduleAllDayItemsNum
     *            The number of schedule items whose allDay flag is specified true.
     */
    public void addScheduleAllDayItemsNum(final int scheduleAllDayItemsNum) {
        // Accumulates; for example, a count of 1 plus 4 gives 5. No range check is made.
        mScheduleAllDayItemsNum += scheduleAllDayItemsNum;
    }

    /**
     * Get the number of appropriate schedule items existing after the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleAllDayItems.
     * 
     * @return The number of appropriate schedule items existing after the presentation schedule.
     */
    public int getScheduleAllDayItemsAfterNum() {
        return mScheduleAllDayItemsAfterNum;
    }

    /**
     * Set the number of appropriate schedule items existing after the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleAllDayItems.
     * 
     * @param scheduleAllDayItemsAfterNum
     *            The number of appropriate schedule items existing after the presentation schedule.
     */
    public void setScheduleAllDayItemsAfterNum(final int scheduleAllDayItemsAfterNum) {
        mScheduleAllDayItemsAfterNum = scheduleAllDayItemsAfterNum;
    }

    /**
     * Add the number of appropriate schedule items existing after the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleAllDayItems.
     * 
     * @param scheduleAllDayItemsAfterNum
     *            The number of appropriate schedule items existing after the presentation schedule.
     */
    public void addScheduleAllDayItemsAfterNum(final int scheduleAllDayItemsAfterNum) {
        mScheduleAllDayItemsAfterNum += scheduleAllDayItemsAfterNum;
    }

    /**
     * Get the number of appropriate schedule items existing before the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleAllDayItems.
     * 
     * @return The number of appropriate schedule items existing before the presentation schedule.
     */
    public int getScheduleAllDayItemsBeforeNum() {
        return mScheduleAllDayItemsBeforeNum;
    }

    /**
     * Set the number of appropriate schedule items existing before the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleAllDayItems.
     * 
     * @param scheduleAllDayItemsBeforeNum
     *            The number of appropriate schedule items existing before the presentation schedule.
     */
    public void setScheduleAllDayItemsBeforeNum(final int scheduleAllDayItemsBeforeNum) {
        mScheduleAllDayItemsBeforeNum = scheduleAllDayItemsBeforeNum;
    }

    /**
     * Add the number of appropriate schedule items existing before the presentation schedule. The "presentation
     * schedule" means the one that include in mScheduleAllDayItems.
     * 
     * @param scheduleAllDayItemsBeforeNum
     *            The number of appropriate schedule items existing before the presentation schedule.
     */
    public void addScheduleAllDayItemsBeforeNum(final int scheduleAllDayItemsBeforeNum) {
        mScheduleAllDayItemsBeforeNum += scheduleAllDayItemsBeforeNum;
    }

    /**
     * Get the presentation schedule type.
     * 
     * @return Presentation schedule type.
     */
    public PresentationScheduleType getPresentationScheduleType() {
        return mPresentationScheduleType;
    }

    /**
     * Set the presentation schedule type.
     * 
     * @param presentationSchedule
     *            Presentation schedule type.
     */
    public void setPresentationScheduleType(final PresentationScheduleType presentationSchedule) {
        // A null type is accepted here but makes toString() throw.
        mPresentationScheduleType = presentationSchedule;
    }

    /**
     * Get whether this schedule, which is registered once by a user, is confirmed or not.
     * 
     * @return true:Confirmed, false:Not comfirmed.
     */
    public boolean isConfirmed() {
        return mConfirmed;
    }

    /**
     * Set whether this schedule, which is registered once by a user, is confirmed or not.
     * 
     * @param confirmed
     *            Whether this schedule, which is registered once by a user, is confirmed or not.
     */
    public void setConfirmed(final boolean confirmed) {
        mConfirmed = confirmed;
    }

    /**
     * Get the start date in Mills on which the data check is performed.
     * 
     * @return Start date in Mills.
     */
    public long getCheckStartDateInMillis() {
        return mCheckStartDateInMillis;
    }

    /**
     * Set the start date in Mills on which the data check is performed.
     * 
     * @param checkStartDateInMillis
     *            Start date in Mills.
     */
    public void setCheckStartDateInMillis(final long checkStartDateInMillis) {
        mCheckStartDateInMillis = checkStartDateInMillis;
    }

    @Override
    public ScheduleApiBox clone() {
        ScheduleApiBox copy;
        try {
            // super.clone() already copies every field shallowly, including
            // mCheckStartDateInMillis, which is not reassigned below. The following lines replace
            // both list references with new lists, so the copy never shares a list with this box.
            copy = (ScheduleApiBox) super.clone();
            copy.mIsEditable = this.mIsEditable;
            copy.mScheduleNormalItems = new ArrayList<ScheduleItem>();
            // Requires mScheduleNormalItems to be non-null. A null list, as left by the default
            // constructor or setScheduleNormalItems(null), throws NullPointerException here.
            for (final ScheduleItem item : mScheduleNormalItems) {
                // Each item is cloned, and ScheduleItem.clone() also rebuilds its attendee list,
                // so the copy shares no mutable item state with this box. A null element in the
                // list throws NullPointerException.
                copy.mScheduleNormalItems.add(item.clone());
            }
            copy.mScheduleNormalItemsNum = this.mScheduleNormalItemsNum;
            copy.mScheduleNormalItemsAfterNum = this.mScheduleNormalItemsAfterNum;
            copy.mScheduleNormalItemsBeforeNum = this.mScheduleNormalItemsBeforeNum;

            copy.mScheduleAllDayItems = new ArrayList<ScheduleItem>();
            // Has the same non-null requirement as the normal list; the add methods create the
            // list lazily, but nothing here does.
            for (final ScheduleItem item : mScheduleAllDayItems) {
                copy.mScheduleAllDayItems.add(item.clone());
            }
            copy.mScheduleAllDayItemsNum = this.mScheduleAllDayItemsNum;
            copy.mScheduleAllDayItemsAfterNum = this.mScheduleAllDayItemsAfterNum;
            copy.mScheduleAllDayItemsBeforeNum = this.mScheduleAllDayItemsBeforeNum;
            // The type is an enum constant, so sharing the reference is enough.
            copy.mPresentationScheduleType = this.mPresentationScheduleType;
            copy.mConfirmed = this.mConfirmed;
        } catch (final CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable. Wrapping it in an unchecked
            // exception keeps the checked exception out of clone()'s signature.
            throw new RuntimeException(e);
        }
        return copy;
    }

    @Override
    public String toString() {
        // Null lists are replaced with empty ones before formatting, so calling toString() changes
        // the box. Afterwards the getters return empty lists instead of null.
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }

        // mPresentationScheduleType must be non-null or name() throws. The %d counts are formatted
        // with the default locale, so their digits can differ between locales. The counts are
        // printed as stored and may not equal the list sizes shown beside them.
        return String.format(
                Locale.getDefault(),
                "{mIsEditable:%s,mConfirmed:%s,mPresentationScheduleType:%s,"
                        + "mScheduleNormalItems:%s,mScheduleNormalItemsNum:%d,"
                        + "mScheduleNormalItemsAfterNum:%d,mScheduleNormalItemsBeforeNum:%d,"
                        + "mScheduleAllDayItems:%s,mScheduleAllDayItemsNum:%d,"
                        + "mScheduleAllDayItemsAfterNum:%d,mScheduleAllDayItemsBeforeNum:%d}",
                String.valueOf(mIsEditable),
                String.valueOf(mConfirmed),
                mPresentationScheduleType.name(),
                mScheduleNormalItems.toString(), mScheduleNormalItemsNum,
                mScheduleNormalItemsAfterNum, mScheduleNormalItemsBeforeNum,
                mScheduleAllDayItems.toString(), mScheduleAllDayItemsNum,
                mScheduleAllDayItemsAfterNum, mScheduleAllDayItemsBeforeNum);
    }
}
