/*
 * Holds one SMS message: its id, date, sender name and address, body and read flag, plus first and
 * last name fields that only the setters fill in. compareTo orders items by date alone, so sorting
 * a list of them puts smaller date values first. clone produces a new item carrying every field,
 * including the name parts set after construction.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public final class SmsReadItem implements
        Comparable<SmsReadItem>,
        Cloneable,
        Transportable,
        Serializable {

    private String mFirstName;

    private String mLastName;

    private String mName;

    private String mAddress;

    private int mId;

    private long mDate;

    private String mBody;

    private boolean mIsRead;

    /**
     * mFirstName and mLastName are not parameters here and stay null until setFirstName or
     * setLastName is called.
     */
    public SmsReadItem(final int id, final long date, final String name, final String address,
            final String body, final boolean isRead) {
        this.mId = id;
        this.mDate = date;
        this.mName = name;
        this.mAddress = address;
        this.mBody = body;
        this.mIsRead = isRead;
    }

    public int getId() {
        return this.mId;
    }

    public long getDate() {
        return this.mDate;
    }

    public String getName() {
        return this.mName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setName(final String name) {
        this.mName = name;
    }

    public void setFirstName(final String firstName) {
        this.mFirstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.mLastName = lastName;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public String getBody() {
        return this.mBody;
    }

    public boolean isRead() {
        return this.mIsRead;
    }

    /**
     * Compares the two long dates directly instead of subtracting them, so large values cannot
     * overflow an int result; for example dates 5 and 9 give -1, 9 and 5 give 1, and equal dates
     * give 0 whatever the other fields hold.
     */
    @Override
    public int compareTo(final SmsReadItem another) {
        if (another.mDate < this.mDate) {
            return 1;
        } else if (this.mDate < another.mDate) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Create a new object with the same values.
     */
    @Override
    public SmsReadItem clone() {
        try {
            // super.clone creates the new instance. The assignments below then set each field to
            // this item's value, so the clone shares the same String references rather than
            // holding copies of them.
            final SmsReadItem newItem = this.getClass().cast(super.clone());
            newItem.mId = this.mId;
            newItem.mDate = this.mDate;
            newItem.mName = this.mName;
            newItem.mFirstName = this.mFirstName;
            newItem.mLastName = this.mLastName;
            newItem.mAddress = this.mAddress;
            newItem.mBody = this.mBody;
            newItem.mIsRead = this.mIsRead;
            return newItem;
        } catch (final CloneNotSupportedException e) {
            // This must never happen
            throw new RuntimeException(e);
        }
    }
}
