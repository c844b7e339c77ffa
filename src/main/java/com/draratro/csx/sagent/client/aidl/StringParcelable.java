/*
 * Wraps a single String, which may be null, so it can be passed as a Parcelable.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringParcelable implements Parcelable {

    private String mValue;

    /**
     * Leaves the value null until setString is called.
     */
    public StringParcelable() {
    }

    public StringParcelable(String value) {
        setString(value);
    }

    private StringParcelable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * readString restores null when null was written, so a null value round-trips unchanged.
     */
    protected void readFromParcel(Parcel in) {
        mValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mValue);
    }

    public String getString() {
        return mValue;
    }

    public void setString(String value) {
        mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StringParcelable> CREATOR = new Creator<StringParcelable>() {
        public StringParcelable createFromParcel(Parcel in) {
            return new StringParcelable(in);
        }

        public StringParcelable[] newArray(int size) {
            return new StringParcelable[size];
        }
    };
}
