/*
 * Turns a list of NotifiedMsgItem into NotifiedMsgParcelable entries so the list can be sent as a
 * typed list, and turns them back into a new list of items on request. The parcel holds nothing
 * but the list that writeTypedList writes.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.List;

public final class NotifiedMsgListParcelable implements Parcelable {
    /**
     * Converts each item up front; an empty list gives an empty wrapper, and a null list throws
     * NullPointerException in the loop.
     */
    public NotifiedMsgListParcelable(final List<NotifiedMsgItem> list) {
        mNotifiedMsgListParcelable = new ArrayList<>();
        for (final NotifiedMsgItem item : list) {
            mNotifiedMsgListParcelable.add(new NotifiedMsgParcelable(item));
        }
    }

    /**
     * Leaves the list null. writeToParcel then writes a null typed list, and readFromParcel reads
     * that into a fresh list that ends up empty, so the receiver gets no items.
     */
    public NotifiedMsgListParcelable() {
        super();
    }

    private NotifiedMsgListParcelable(final Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(final Parcel source) {
        // readTypedList fills an existing list
        mNotifiedMsgListParcelable = new ArrayList<>();
        source.readTypedList(mNotifiedMsgListParcelable, NotifiedMsgParcelable.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Each entry is written through its own writeToParcel, and readFromParcel rebuilds it with
        // NotifiedMsgParcelable.CREATOR, so the element type must stay the same on both sides.
        dest.writeTypedList(mNotifiedMsgListParcelable);
    }

    /**
     * Builds a new list on every call, and returns an empty one when the field is null. An entry
     * made without a message adds a null element, because its getNotifiedMsgItem returns null.
     */
    public List<NotifiedMsgItem> getNotifiedMsgItemList() {
        final List<NotifiedMsgItem> returnList = new ArrayList<>();

        if (mNotifiedMsgListParcelable != null) {
            for (final NotifiedMsgParcelable p : mNotifiedMsgListParcelable) {
                returnList.add(p.getNotifiedMsgItem());
            }
        }
        return returnList;
    }

    public static final Creator<NotifiedMsgListParcelable> CREATOR = new Creator<NotifiedMsgListParcelable>() {
        @Override
        public NotifiedMsgListParcelable createFromParcel(final Parcel source) {
            return new NotifiedMsgListParcelable(source);
        }

        @Override
        public NotifiedMsgListParcelable[] newArray(final int size) {
            return new NotifiedMsgListParcelable[size];
        }
    };

    private List<NotifiedMsgParcelable> mNotifiedMsgListParcelable;
}
