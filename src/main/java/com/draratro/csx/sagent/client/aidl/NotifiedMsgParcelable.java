/*
 * Carries one NotifiedMsgItem through a Parcel. The layout is its two flags as a two-element
 * boolean array, then id, date as a long, name, body, provider and provider name. mHasMsg is true
 * only when the instance is built from an item. An instance from the empty constructor therefore
 * parcels with false, and its getNotifiedMsgItem returns null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

public final class NotifiedMsgParcelable implements Parcelable {
    /**
     * Marks the instance as holding a message and copies each field once; a null item throws
     * NullPointerException.
     */
    public NotifiedMsgParcelable(final NotifiedMsgItem item) {
        mHasMsg = true;
        mId = item.getId();
        mDate = item.getDate();
        mName = item.getName();
        mBody = item.getBody();
        mProvider = item.getProvider();
        mProviderName = item.getProviderName();
        mIsRead = item.isRead();
    }

    public NotifiedMsgParcelable() {
        super();
    }

    private NotifiedMsgParcelable(final Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(final Parcel source) {
        final boolean[] arrayBool = new boolean[2];
        // readBooleanArray fills a caller-supplied array and throws if its length differs from the
        // written one. The writer always sends exactly two entries, has-message then is-read, so
        // the size 2 here must change along with that array.
        source.readBooleanArray(arrayBool);

        mHasMsg = arrayBool[0];
        mIsRead = arrayBool[1];
        // The remaining fields are read in the order writeToParcel wrote them, and the date is
        // read as a long. Changing the order on one side only misaligns every later field.
        mId = source.readString();
        mDate = source.readLong();
        mName = source.readString();
        mBody = source.readString();
        mProvider = source.readString();
        mProviderName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Flags: has message, is read
        final boolean[] arrayBool = {
                mHasMsg,
                mIsRead
        };
        dest.writeBooleanArray(arrayBool);
        dest.writeString(mId);
        dest.writeLong(mDate);
        dest.writeString(mName);
        dest.writeString(mBody);
        dest.writeString(mProvider);
        dest.writeString(mProviderName);
    }

    /**
     * The has-message flag, which crosses the parcel along with the data, decides whether an item
     * is rebuilt or null is returned.
     */
    public NotifiedMsgItem getNotifiedMsgItem() {
        if (mHasMsg) {
            return new NotifiedMsgItem(mId, mDate, mName, mBody, mProvider, mProviderName, mIsRead);
        }
        return null;
    }

    public static final Creator<NotifiedMsgParcelable> CREATOR = new Creator<NotifiedMsgParcelable>() {
        @Override
        public NotifiedMsgParcelable createFromParcel(final Parcel source) {
            return new NotifiedMsgParcelable(source);
        }

        @Override
        public NotifiedMsgParcelable[] newArray(final int size) {
            return new NotifiedMsgParcelable[size];
        }
    };

    private boolean mHasMsg;
    private String mId;
    private long mDate;
    private String mName;
    private String mBody;
    private String mProvider;
    private String mProviderName;
    private boolean mIsRead;
}
