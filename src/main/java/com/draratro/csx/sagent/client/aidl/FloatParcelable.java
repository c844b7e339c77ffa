/*
 * Wraps a single float so it can be passed as a Parcelable over Binder; the value is written and
 * read as one float with no conversion.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class FloatParcelable implements Parcelable {

    /**
     * Stays 0.0f after the no-argument constructor until setFloat or a read sets it.
     */
    private float mValue;

    public FloatParcelable() {
        // DANGER: do not initialize member here
        // You must write all member serialization in readFromParcel() and writeToParcel().
    }

    private FloatParcelable(Parcel in) {
        readFromParcel(in);
    }

    public FloatParcelable(float value) {
        setFloat(value);
    }

    protected void readFromParcel(Parcel in) {
        // Must mirror writeToParcel, since one float is the whole parcel layout.
        mValue = in.readFloat();
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mValue);
    }

    public float getFloat() {
        return mValue;
    }

    public void setFloat(float value) {
        this.mValue = value;
    }

    public static final Parcelable.Creator<FloatParcelable> CREATOR =
            new Parcelable.Creator<FloatParcelable>() {
                public FloatParcelable createFromParcel(Parcel in) {
                    return new FloatParcelable(in);
                }

                public FloatParcelable[] newArray(int size) {
                    return new FloatParcelable[size];
                }
            };
}
