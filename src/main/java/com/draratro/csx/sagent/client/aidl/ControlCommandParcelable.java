/*
 * Sends a ControlCommand across Binder as its integer value, with -1 standing for a null command;
 * getControlCommand maps the integer back through ControlCommand.fromInt.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.recipe.common.api.ControlCommand;

public final class ControlCommandParcelable implements Parcelable {

    private int mControlCommandInt;

    public static final Parcelable.Creator<ControlCommandParcelable> CREATOR =
            new Parcelable.Creator<ControlCommandParcelable>() {
                public ControlCommandParcelable createFromParcel(Parcel in) {
                    return new ControlCommandParcelable(in);
                }

                public ControlCommandParcelable[] newArray(int size) {
                    return new ControlCommandParcelable[size];
                }
            };

    private ControlCommandParcelable(Parcel in) {
        readFromParcel(in);
    }

    public ControlCommandParcelable(ControlCommand controlCommand) {
        // Null is stored as -1 because the parcel holds only an int and has no separate null
        // marker.
        mControlCommandInt = (controlCommand == null) ? -1 : controlCommand.getValue();
    }

    private void readFromParcel(Parcel in) {
        mControlCommandInt = in.readInt();
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mControlCommandInt);
    }

    public ControlCommand getControlCommand() {
        // Any negative value yields null, and all others go to fromInt; for example, a null
        // command is stored as -1, written, read back as -1 and returned as null.
        return (mControlCommandInt < 0) ? null : ControlCommand.fromInt(mControlCommandInt);
    }

}
