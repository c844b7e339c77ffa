/*
 * Wraps a single int so it can pass through a Parcel: writeToParcel writes it as one int, and
 * CREATOR builds a new instance by reading it back. The no-argument constructor leaves the value
 * at 0.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntParcelable implements Parcelable {
    public IntParcelable() {
        super();
    }

    public IntParcelable(int i) {
        setInt(i);
    }

    private IntParcelable(final Parcel source) {
        readFromParcel(source);
    }

    /**
     * Replaces the current value with the next int in the parcel, so it must be called at the
     * position where writeToParcel put it.
     */
    protected void readFromParcel(final Parcel source) {
        mValue = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mValue);
    }

    public int getInt() {
        return mValue;
    }

    public void setInt(final int aValue) {
        mValue = aValue;
    }

    public static final Creator<IntParcelable> CREATOR = new Creator<IntParcelable>() {
        @Override
        public IntParcelable createFromParcel(final Parcel source) {
            return new IntParcelable(source);
        }

        @Override
        public IntParcelable[] newArray(final int size) {
            return new IntParcelable[size];
        }
    };

    private int mValue;
}
