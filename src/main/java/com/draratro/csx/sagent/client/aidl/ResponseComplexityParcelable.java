/*
 * Sends a ResponseComplexity value across a Parcel as its enum name. A null value travels as an
 * empty string and comes back as null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.ResponseComplexity;

public final class ResponseComplexityParcelable implements Parcelable {

    /**
     * The no-arg constructor keeps this NORMAL default. Instances read from a parcel always
     * replace it.
     */
    private ResponseComplexity mResponseComplexity = ResponseComplexity.NORMAL;

    public ResponseComplexityParcelable() {
    }

    /**
     * A null argument is accepted and stored. It is written later as an empty string.
     */
    public ResponseComplexityParcelable(ResponseComplexity response) {
        setResponseComplexity(response);
    }

    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    public void setResponseComplexity(ResponseComplexity responseComplexity) {
        mResponseComplexity = responseComplexity;
    }

    private ResponseComplexityParcelable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Any name that valueOf rejects becomes null instead of failing the unparcel. This includes
     * the "" written for null, so null round-trips as null and not as NORMAL.
     */
    public void readFromParcel(Parcel in) {
        try {
            mResponseComplexity = ResponseComplexity.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mResponseComplexity = null;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // name() is used instead of ordinal, so the enum's order can change without breaking the
        // format.
        out.writeString((mResponseComplexity == null) ? "" : mResponseComplexity.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponseComplexityParcelable> CREATOR = new Creator<ResponseComplexityParcelable>() {
        @Override
        public ResponseComplexityParcelable createFromParcel(Parcel in) {
            return new ResponseComplexityParcelable(in);
        }

        @Override
        public ResponseComplexityParcelable[] newArray(int size) {
            return new ResponseComplexityParcelable[size];
        }
    };
}
