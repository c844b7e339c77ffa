/*
 * Sends an SAgentErrorCode value across a Parcel as its enum name, with null encoded as an empty
 * string.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

public final class SAgentErrorCodeParcelable implements Parcelable {

    /**
     * There is no default here, unlike the other enum wrappers in this package. A null passed to
     * the constructor stays null.
     */
    private SAgentErrorCode mErrorCode;

    public SAgentErrorCodeParcelable(SAgentErrorCode errorCode) {
        this.mErrorCode = errorCode;
    }

    private SAgentErrorCodeParcelable(Parcel in) {
        readFromParcel(in);
    }

    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * An empty or unknown name is caught and turned into null. This way an error code that only
     * one side's enum has does not abort the unparcel.
     */
    public void readFromParcel(Parcel in) {
        try {
            mErrorCode = SAgentErrorCode.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mErrorCode = null;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the empty string for null, and readFromParcel decodes it back to null.
        out.writeString((mErrorCode == null) ? "" : mErrorCode.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SAgentErrorCodeParcelable> CREATOR = new Creator<SAgentErrorCodeParcelable>() {
        @Override
        public SAgentErrorCodeParcelable createFromParcel(Parcel in) {
            return new SAgentErrorCodeParcelable(in);
        }

        @Override
        public SAgentErrorCodeParcelable[] newArray(int size) {
            return new SAgentErrorCodeParcelable[size];
        }
    };
}
