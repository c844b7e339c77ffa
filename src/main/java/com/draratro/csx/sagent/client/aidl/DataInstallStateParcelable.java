/*
 * Sends a DataInstallState across Binder by its enum constant name and turns it back into the
 * constant with valueOf when read. The no-argument constructor starts at
 * NOT_INSTALLED_NO_DOWNLOAD, and a null state is written as an empty string that reads back as
 * null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.data_install.DataInstallState;

public final class DataInstallStateParcelable implements Parcelable {

    private DataInstallState mState;

    public DataInstallStateParcelable() {
        mState = DataInstallState.NOT_INSTALLED_NO_DOWNLOAD;
    }

    private DataInstallStateParcelable(Parcel in) {
        readFromParcel(in);
    }

    public DataInstallStateParcelable(DataInstallState state) {
        setState(state);
    }

    public DataInstallState getState() {
        return mState;
    }

    public void setState(DataInstallState state) {
        this.mState = state;
    }

    public void readFromParcel(Parcel in) {
        try {
            // An unknown name, or the empty string that writeToParcel uses for null, makes valueOf
            // throw IllegalArgumentException, which is caught so the state becomes null.
            mState = DataInstallState.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mState = null;
        }
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel out, int flags) {
        // name() would throw on null, so null is encoded as an empty string, which no constant
        // name can match.
        out.writeString(mState == null ? "" : mState.name());
    }

    public static final Parcelable.Creator<DataInstallStateParcelable> CREATOR =
            new Parcelable.Creator<DataInstallStateParcelable>() {
                public DataInstallStateParcelable createFromParcel(Parcel in) {
                    return new DataInstallStateParcelable(in);
                }

                public DataInstallStateParcelable[] newArray(int size) {
                    return new DataInstallStateParcelable[size];
                }
            };
}
