/*
 * Carries one integer result across Binder as a Parcelable; the value is stored, written and read
 * unchanged, and no range or meaning is enforced here.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class GaSetResultParcelable implements Parcelable {

    /**
     * Set only by the constructors; with no setter, an instance's result does not change after
     * creation.
     */
    private int mResult;

    public GaSetResultParcelable(int result) {
        this.mResult = result;
    }

    private GaSetResultParcelable(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mResult = in.readInt();
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        // This single int is the whole parcel layout and is matched by readFromParcel.
        dest.writeInt(mResult);
    }

    public int getResult() {
        return mResult;
    }

    public static final Parcelable.Creator<GaSetResultParcelable> CREATOR =
            new Parcelable.Creator<GaSetResultParcelable>() {
                public GaSetResultParcelable createFromParcel(Parcel in) {
                    return new GaSetResultParcelable(in);
                }

                public GaSetResultParcelable[] newArray(int size) {
                    return new GaSetResultParcelable[size];
                }
            };
}
