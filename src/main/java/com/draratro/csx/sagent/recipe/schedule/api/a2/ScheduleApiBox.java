package com.draratro.csx.sagent.recipe.schedule.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds normal and all-day schedule items together with their counts and the
 * presentation type.
 */
public class ScheduleApiBox implements Cloneable, Transportable {

    private boolean                   mIsEditable;

    /**
     * The item lists and the counts are independent. Adding items never changes any Num field, so
     * callers must keep the counts in step with the lists themselves.
     */
    private List<ScheduleItem>        mScheduleNormalItems;
    private int                       mScheduleNormalItemsNum;
    private int                       mScheduleNormalItemsAfterNum;
    private int                       mScheduleNormalItemsBeforeNum;

    private List<ScheduleItem>        mScheduleAllDayItems;
    private int                       mScheduleAllDayItemsNum;
    private int                       mScheduleAllDayItemsAfterNum;
    private int                       mScheduleAllDayItemsBeforeNum;

    private PresentationScheduleType  mPresentationScheduleType;

    private boolean                   mConfirmed;

    /**
     * Leaves both lists and the presentation type null. The add methods create the lists on
     * demand, but clone() needs both lists non-null and toString() needs the presentation type
     * set.
     */
    public ScheduleApiBox() {

    }

    /**
     * Shallow copy: both boxes share the same item lists, so adding to one shows in the other. Use
     * clone() when the lists must be independent.
     */
    public ScheduleApiBox(final ScheduleApiBox box) {
        mIsEditable = box.mIsEditable;

        mScheduleNormalItems = box.mScheduleNormalItems;
        mScheduleNormalItemsNum = box.mScheduleNormalItemsNum;
        mScheduleNormalItemsAfterNum = box.mScheduleNormalItemsAfterNum;
        mScheduleNormalItemsBeforeNum = box.mScheduleNormalItemsBeforeNum;

        mScheduleAllDayItems = box.mScheduleAllDayItems;
        mScheduleAllDayItemsNum = box.mScheduleAllDayItemsNum;
        mScheduleAllDayItemsAfterNum = box.mScheduleAllDayItemsAfterNum;
        mScheduleAllDayItemsBeforeNum = box.mScheduleAllDayItemsBeforeNum;

        mPresentationScheduleType = box.mPresentationScheduleType;
        
        mConfirmed = box.mConfirmed;
    }

    /**
     * Constructor.
     * 
     * @param isEditable if edit of items is allowed.
     * @param presentationScheduleType presentation type for schedule.
     */
    public ScheduleApiBox(final boolean isEditable, final PresentationScheduleType presentationScheduleType) {
        // Starts with empty lists, all counts zero and mConfirmed false.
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
    }

    /**
     * Whether or not edit of items is allowed.
     * 
     * @return if edit of items are allowed.
     */
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Set whether or not edit of items is allowed.
     * 
     * @param isEditable if edit of items is allowed.
     */
    public void setEditable(final boolean isEditable) {
        mIsEditable = isEditable;
    }

    /**
     * Get the list of normal items.
     * 
     * @return normal schedule item list.
     */
    public List<ScheduleItem> getScheduleNormalItems() {
        // Returns the live list, not a copy, so changes made through it change this box.
        return mScheduleNormalItems;
    }

    /**
     * Set the list of normal items.
     * 
     * @param scheduleNormalItems normal schedule item list.
     */
    public void setScheduleNormalItems(final List<ScheduleItem> scheduleNormalItems) {
        // Keeps the given list itself, so later add calls modify the caller's list. A null list is
        // tolerated by the add methods and toString(), but clone() then throws
        // NullPointerException.
        mScheduleNormalItems = scheduleNormalItems;
    }

    /**
     * Add an item to the list for normal items.
     * 
     * @param normalItem normal schedule item.
     */
    public void addScheduleNormalItem(final ScheduleItem normalItem) {
        // The list can be null after the default constructor or a null setter call, so it is
        // created on first use.
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }

        mScheduleNormalItems.add(normalItem);
    }

    /**
     * Add items to the list of normal schedule items.
     * 
     * @param normalItems normal schedule item list.
     */
    public void addScheduleNormalItems(final List<ScheduleItem> normalItems) {
        if (mScheduleNormalItems == null) {
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        // A null argument throws NullPointerException from addAll.
        mScheduleNormalItems.addAll(normalItems);
    }

    /**
     * Get the number of normal schedule items.
     * 
     * @return number of normal schedule items.
     */
    public int getScheduleNormalItemsNum() {
        return mScheduleNormalItemsNum;
    }

    /**
     * Set the number of schedule normal items.
     * 
     * @param scheduleNormalItemsNum the number of normal schedule items
     */
    public void setScheduleNormalItemsNum(final int scheduleNormalItemsNum) {
        mScheduleNormalItemsNum = scheduleNormalItemsNum;
    }

    /**
     * Add the number of items.
     * 
     * @param scheduleNormalItemsNum the number of items to be added
     */
    public void addScheduleNormalItemsNum(final int scheduleNormalItemsNum) {
        // Accumulates without any check. The int wraps past Integer.MAX_VALUE, and negative values
        // lower the count.
        mScheduleNormalItemsNum += scheduleNormalItemsNum;
    }

    /**
     * Get the "after" count of normal items.
     * 
     * @return the "after" count of normal items.
     */
    public int getScheduleNormalItemsAfterNum() {
        return mScheduleNormalItemsAfterNum;
    }

    /**
     * Set the "after" count of normal items.
     * 
     * @param scheduleNormalItemsAfterNum the "after" count of normal items.
     */
    public void setScheduleNormalItemsAfterNum(final int scheduleNormalItemsAfterNum) {
        mScheduleNormalItemsAfterNum = scheduleNormalItemsAfterNum;
    }

    /**
     * Add to the "after" count of normal items.
     * 
     * @param scheduleNormalItemsAfterNum the number to be added.
     */
    public void addScheduleNormalItemsAfterNum(final int scheduleNormalItemsAfterNum) {
        mScheduleNormalItemsAfterNum += scheduleNormalItemsAfterNum;
    }

    /**
     * Get the "before" count of normal items.
     * 
     * @return the "before" count of normal items.
     */
    public int getScheduleNormalItemsBeforeNum() {
        return mScheduleNormalItemsBeforeNum;
    }

    /**
     * Set the "before" count of normal items.
     * 
     * @param scheduleNormalItemsBeforeNum the "before" count of normal items.
     */
    public void setScheduleNormalItemsBeforeNum(final int scheduleNormalItemsBeforeNum) {
        mScheduleNormalItemsBeforeNum = scheduleNormalItemsBeforeNum;
    }

    /**
     * Add to the "before" count of normal items.
     * 
     * @param normalItemsBeforeNum the number to be added.
     */
    public void addScheduleNormalItemsBeforeNum(final int normalItemsBeforeNum) {
        mScheduleNormalItemsBeforeNum += normalItemsBeforeNum;
    }

    /**
     * Get all-day items.
     * 
     * @return the list of all-day items.
     */
    public List<ScheduleItem> getScheduleAllDayItems() {
        return mScheduleAllDayItems;
    }

    /**
     * Set all-day items.
     * 
     * @param scheduleAllDayItems the list of all-day items.
     */
    public void setScheduleAllDayItems(final List<ScheduleItem> scheduleAllDayItems) {
        mScheduleAllDayItems = scheduleAllDayItems;
    }

    /**
     * Add a single all-day item.
     * 
     * @param allDayItem an item to be added.
     */
    public void addScheduleAllDayItem(final ScheduleItem allDayItem) {
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }

        mScheduleAllDayItems.add(allDayItem);
    }

    /**
     * Add all-day items.
     * 
     * @param allDayItems the list of all-day items to be added.
     */
    public void addScheduleAllDayItems(final List<ScheduleItem> allDayItems) {
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }

        mScheduleAllDayItems.addAll(allDayItems);
    }

    /**
     * Get the number of all-day items.
     * 
     * @return the number of all-day items.
     */
    public int getScheduleAllDayItemsNum() {
        return mScheduleAllDayItemsNum;
    }

    /**
     * Set the number of all-day items.
     * 
     * @param scheduleAllDayItemsNum the number of all-day items.
     */
    public void setScheduleAllDayItemsNum(final int scheduleAllDayItemsNum) {
        mScheduleAllDayItemsNum = scheduleAllDayItemsNum;
    }

    /**
     * Add the number of all-day items.
     * 
     * @param scheduleAllDayItemsNum the number of all-day items.
     */
    public void addScheduleAllDayItemsNum(final int scheduleAllDayItemsNum) {
        mScheduleAllDayItemsNum += scheduleAllDayItemsNum;
    }

    /**
     * Get the "after" count of all-day items.
     * 
     * @return the "after" count of all-day items.
     */
    public int getScheduleAllDayItemsAfterNum() {
        return mScheduleAllDayItemsAfterNum;
    }

    /**
     * Set the "after" count of all-day items.
     * 
     * @param scheduleAllDayItemsAfterNum the "after" count of all-day items.
     */
    public void setScheduleAllDayItemsAfterNum(final int scheduleAllDayItemsAfterNum) {
        mScheduleAllDayItemsAfterNum = scheduleAllDayItemsAfterNum;
    }

    /**
     * Add to the "after" count of all-day items.
     * 
     * @param allDayItemsAfterNum the number to be added.
     */
    public void addScheduleAllDayItemsAfterNum(final int allDayItemsAfterNum) {
        mScheduleAllDayItemsAfterNum += allDayItemsAfterNum;
    }

    /**
     * Get the "before" count of all-day items.
     * 
     * @return the "before" count of all-day items.
     */
    public int getScheduleAllDayItemsBeforeNum() {
        return mScheduleAllDayItemsBeforeNum;
    }

    /**
     * Set the "before" count of all-day items.
     * 
     * @param scheduleAllDayItemsBeforeNum the "before" count of all-day items.
     */
    public void setScheduleAllDayItemsBeforeNum(final int scheduleAllDayItemsBeforeNum) {
        mScheduleAllDayItemsBeforeNum = scheduleAllDayItemsBeforeNum;
    }

    /**
     * Add to the "before" count of all-day items.
     * 
     * @param allDayItemsBeforeNum the number to be added.
     */
    public void addScheduleAllDayItemsBeforeNum(final int allDayItemsBeforeNum) {
        mScheduleAllDayItemsBeforeNum += allDayItemsBeforeNum;
    }

    /**
     * Get presentation type for schedule.
     * 
     * @return presentation type for schedule.
     */
    public PresentationScheduleType getPresentationScheduleType() {
        return mPresentationScheduleType;
    }

    /**
     * Set presentation type for schedule.
     * 
     * @param presentationScheduleType presentation type to set
     */
    public void setPresentationScheduleType(final PresentationScheduleType presentationScheduleType) {
        mPresentationScheduleType = presentationScheduleType;
    }

    /**
     * Deep copy: the clone gets its own lists of cloned items, so edits to its items leave this
     * box untouched. Throws NullPointerException if either list is null or holds a null item. The
     * presentation type is shared by reference.
     */
    @Override
    public ScheduleApiBox clone() {

        try {

            // This cannot throw CloneNotSupportedException because this class implements
            // Cloneable.
            final ScheduleApiBox cloneBox = (ScheduleApiBox)super.clone();

            cloneBox.mIsEditable = mIsEditable;

            cloneBox.mScheduleNormalItems = new ArrayList<ScheduleItem>();
            for (final ScheduleItem item : mScheduleNormalItems) {
                cloneBox.mScheduleNormalItems.add(item.clone());
            }
            cloneBox.mScheduleNormalItemsNum = mScheduleNormalItemsNum;
            cloneBox.mScheduleNormalItemsAfterNum = mScheduleNormalItemsAfterNum;
            cloneBox.mScheduleNormalItemsBeforeNum = mScheduleNormalItemsBeforeNum;

            cloneBox.mScheduleAllDayItems = new ArrayList<ScheduleItem>();
            for (final ScheduleItem cloneItem : mScheduleAllDayItems) {
                cloneBox.mScheduleAllDayItems.add(cloneItem.clone());
            }

            cloneBox.mScheduleAllDayItemsNum = mScheduleAllDayItemsNum;
            cloneBox.mScheduleAllDayItemsAfterNum = mScheduleAllDayItemsAfterNum;
            cloneBox.mScheduleAllDayItemsBeforeNum = mScheduleAllDayItemsBeforeNum;
            cloneBox.mPresentationScheduleType = mPresentationScheduleType;
            cloneBox.mConfirmed = mConfirmed;
            
            return cloneBox;

        } catch (CloneNotSupportedException exception) {
            // cannot happen
            throw new RuntimeException(exception);
        }
    }

    @Override
    public String toString() {

        // Replace null lists so they can be formatted.
        if (mScheduleNormalItems == null) {
            // Side effect: a null list is replaced for good, so the getters return an empty list,
            // not null, after toString() has run.
            mScheduleNormalItems = new ArrayList<ScheduleItem>();
        }
        if (mScheduleAllDayItems == null) {
            mScheduleAllDayItems = new ArrayList<ScheduleItem>();
        }
        
        // mPresentationScheduleType must be non-null here, since name() is called on it. The %d
        // values are formatted with the default locale.
        return String
                .format(
                        Locale.getDefault(),
                        "{mIsEditable:%s,mConfirmed:%s,mPresentationScheduleType:%s,mScheduleNormalItems:%s,"
                                + "mScheduleNormalItemsNum:%d,mScheduleNormalItemsAfterNum:%d,mScheduleNormalItemsBeforeNum:%d,"
                                + "mScheduleAllDayItems:%s,mScheduleAllDayItemsNum:%d,mScheduleAllDayItemsAfterNum:%d,mScheduleAllDayItemsBeforeNum:%d}",
                        String.valueOf(mIsEditable),
                        String.valueOf(mConfirmed),
                        mPresentationScheduleType.name(),
                        mScheduleNormalItems.toString(),
                        mScheduleNormalItemsNum,
                        mScheduleNormalItemsAfterNum,
                        mScheduleNormalItemsBeforeNum,
                        mScheduleAllDayItems.toString(),
                        mScheduleAllDayItemsNum,
                        mScheduleAllDayItemsAfterNum,
                        mScheduleAllDayItemsBeforeNum);        
    }

	public boolean isConfirmed() {
		return mConfirmed;
	}

	/**
	 * Copied by both the copy constructor and clone(). The two-argument constructor starts it at
	 * false.
	 */
	public void setConfirmed(final boolean confirmed) {
		mConfirmed = confirmed;
	}
}
