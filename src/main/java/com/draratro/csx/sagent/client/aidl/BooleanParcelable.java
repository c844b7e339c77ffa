/*
 * Boxes a single boolean for parceling, stored as an int. setBoolean writes 1 or 0, and getBoolean
 * treats any non-zero value as true. The default constructor leaves the value at 0, so getBoolean
 * returns false until a value is set.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanParcelable implements Parcelable {
    private int mValueInt;

    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new Parcelable.Creator<BooleanParcelable>() {

        public BooleanParcelable createFromParcel(Parcel in) {
            return new BooleanParcelable(in);
        }

        public BooleanParcelable[] newArray(int size) {
            return new BooleanParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public BooleanParcelable() {

    }

    public BooleanParcelable(boolean value) {
        setBoolean(value);
    }

    private BooleanParcelable(Parcel source) {
        readFromParcel(source);
    }

    protected void readFromParcel(Parcel source) {
        mValueInt = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValueInt);
    }

    public boolean getBoolean() {
        // Any non-zero int read from a parcel, such as 2, reads as true, not only 1.
        return (mValueInt != 0);
    }

    public void setBoolean(boolean value) {
        mValueInt = (value) ? 1 : 0;
    }

}
