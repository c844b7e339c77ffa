/*
 * Sends a DataInstallError across Binder by its enum constant name and rebuilds it with valueOf on
 * the reading side. The no-argument constructor starts at OTHER, while a null error travels as an
 * empty string and comes back as null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.data_install.DataInstallError;

public final class DataInstallErrorParcelable implements Parcelable {

    private DataInstallError mError;

    public DataInstallErrorParcelable() {
        mError = DataInstallError.OTHER;
    }

    private DataInstallErrorParcelable(Parcel in) {
        readFromParcel(in);
    }

    public DataInstallErrorParcelable(DataInstallError error) {
        setError(error);
    }

    public DataInstallError getError() {
        return mError;
    }

    public void setError(DataInstallError error) {
        this.mError = error;
    }

    public void readFromParcel(Parcel in) {
        try {
            // valueOf throws IllegalArgumentException for a name with no matching constant,
            // including the empty string written for null, so such input becomes null instead of
            // failing the read.
            mError = DataInstallError.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mError = null;
        }
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel out, int flags) {
        // An empty string stands in for null here, because name() cannot be called on a null
        // error.
        out.writeString(mError == null ? "" : mError.name());
    }

    public static final Parcelable.Creator<DataInstallErrorParcelable> CREATOR =
            new Parcelable.Creator<DataInstallErrorParcelable>() {
                public DataInstallErrorParcelable createFromParcel(Parcel in) {
                    return new DataInstallErrorParcelable(in);
                }

                public DataInstallErrorParcelable[] newArray(int size) {
                    return new DataInstallErrorParcelable[size];
                }
            };
}
