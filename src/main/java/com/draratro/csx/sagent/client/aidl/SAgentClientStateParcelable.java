/*
 * Sends an SAgentClientState value across a Parcel as its enum name. A null state travels as an
 * empty string and is read back as null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.api.client_state.SAgentClientState;

public final class SAgentClientStateParcelable implements Parcelable {

    /**
     * Instances built with the no-arg constructor report UNINITIALIZED until a state is set.
     */
    private SAgentClientState mClientState = SAgentClientState.UNINITIALIZED;

    public SAgentClientStateParcelable() {
    }

    /**
     * The argument is stored as given, and null is allowed.
     */
    public SAgentClientStateParcelable(SAgentClientState errorCode) {
        setClientState(errorCode);
    }

    public SAgentClientState getClientState() {
        return mClientState;
    }

    public void setClientState(SAgentClientState clientState) {
        mClientState = clientState;
    }

    private SAgentClientStateParcelable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * An empty or unrecognised name makes valueOf throw IllegalArgumentException, which maps to
     * null. For example, writing a null state produces "" and reading it back yields null.
     */
    public void readFromParcel(Parcel in) {
        try {
            mClientState = SAgentClientState.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mClientState = null;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null is encoded as "" because the reader can map an empty name back to null.
        out.writeString((mClientState == null) ? "" : mClientState.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SAgentClientStateParcelable> CREATOR = new Creator<SAgentClientStateParcelable>() {
        @Override
        public SAgentClientStateParcelable createFromParcel(Parcel in) {
            return new SAgentClientStateParcelable(in);
        }

        @Override
        public SAgentClientStateParcelable[] newArray(int size) {
            return new SAgentClientStateParcelable[size];
        }
    };
}
