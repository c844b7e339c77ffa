/*
 * Carries a list of ScheduleItem entries together with an editable flag, a confirmed flag and a
 * presentation type, for transport between components. The item list is null after the no-arg
 * constructor or setScheduleItems(null), and addScheduleItem and toString create an empty list in
 * that case. The copy constructor shares the same list, while clone() copies each item through its
 * own clone().
 */
package com.draratro.csx.sagent.recipe.schedule.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleApiBox
        implements Cloneable, Transportable {

    private boolean mIsEditable;

    private List<ScheduleItem> mScheduleItems;
    private PresentationScheduleType mPresentationScheduleType;
    private boolean mConfirmed;

    /**
     * Leaves the list and the type null and both flags false.
     */
    public ScheduleApiBox() {
    }

    public ScheduleApiBox(ScheduleApiBox other) {
        mIsEditable = other.mIsEditable;
        // The list object itself is shared, so adding an item to either box shows in both.
        mScheduleItems = other.mScheduleItems;
        mPresentationScheduleType = other.mPresentationScheduleType;
        mConfirmed = other.mConfirmed;
    }

    public ScheduleApiBox(boolean isEditable, PresentationScheduleType type) {
        mIsEditable = isEditable;
        mScheduleItems = new ArrayList<>();
        mPresentationScheduleType = type;
        mConfirmed = false;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setEditable(boolean editable) {
        mIsEditable = editable;
    }

    public List<ScheduleItem> getScheduleItems() {
        return mScheduleItems;
    }

    public void setScheduleItems(List<ScheduleItem> scheduleItems) {
        mScheduleItems = scheduleItems;
    }

    public void addScheduleItem(ScheduleItem item) {
        if (mScheduleItems == null) {
            mScheduleItems = new ArrayList<>();
        }

        mScheduleItems.add(item);
    }

    public PresentationScheduleType getPresentationScheduleType() {
        return mPresentationScheduleType;
    }

    public void setPresentationScheduleType(PresentationScheduleType presentationScheduleType) {
        mPresentationScheduleType = presentationScheduleType;
    }

    @Override
    public ScheduleApiBox clone() {
        try {
            ScheduleApiBox cloned = (ScheduleApiBox) super.clone();
            cloned.mIsEditable = mIsEditable;
            cloned.mConfirmed = mConfirmed;

            // The clone always gets a new list, empty when this box holds null, so clones never
            // share the list or its items with the original. Each item is copied with
            // ScheduleItem.clone(), which needs a non-null attendee list.
            cloned.mScheduleItems = new ArrayList<>();
            if (mScheduleItems != null) {
                for (ScheduleItem item : mScheduleItems) {
                    cloned.mScheduleItems.add(item.clone());
                }
            }

            cloned.mPresentationScheduleType = mPresentationScheduleType; // Enum, needs no deep copy

            return cloned;
        } catch (CloneNotSupportedException e) {
            // should never happen
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // A null list is replaced with an empty one, so printing a box can change its state. The
        // type must be non-null, since name() is called on it.
        if (mScheduleItems == null) {
            mScheduleItems = new ArrayList<>();
        }

        return String.format(Locale.getDefault(),
                "{mIsEditable:%s,"
                + "mConfirmed:%s,"
                + "mPresentationScheduleType:%s,"
                + "mScheduleItems:%s}",
                String.valueOf(mIsEditable),
                String.valueOf(mConfirmed),
                mPresentationScheduleType.name(),
                mScheduleItems.toString());
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        mConfirmed = confirmed;
    }
}
