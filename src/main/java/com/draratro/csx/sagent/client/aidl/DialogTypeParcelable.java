/*
 * Sends a DialogType across Binder as its integer value, with -1 standing for null; getDialogType
 * maps the value back through DialogType.fromInt.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.DialogType;

public final class DialogTypeParcelable implements Parcelable {

    /**
     * The -1 start value means an instance made with the no-argument constructor reports a null
     * dialog type until setDialogType or a read replaces it.
     */
    private int mDialogTypeInt = -1;

    public DialogTypeParcelable() {
        // DANGER: do not initialize member here
        // You must write all member serialization in readFromParcel() and writeToParcel().
    }

    private DialogTypeParcelable(Parcel in) {
        readFromParcel(in);
    }

    public DialogTypeParcelable(DialogType dialogType) {
        setDialogType(dialogType);
    }

    protected void readFromParcel(Parcel in) {
        mDialogTypeInt = in.readInt();
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDialogTypeInt);
    }

    public DialogType getDialogType() {
        // Any negative value yields null; for example, setDialogType(null) stores -1, which is
        // written, read back as -1 and returned as null.
        return (mDialogTypeInt < 0) ? null : DialogType.fromInt(mDialogTypeInt);
    }

    public void setDialogType(DialogType dialogType) {
        mDialogTypeInt = (dialogType == null) ? -1 : dialogType.getValue();
    }

    public static final Parcelable.Creator<DialogTypeParcelable> CREATOR =
            new Parcelable.Creator<DialogTypeParcelable>() {
                public DialogTypeParcelable createFromParcel(Parcel in) {
                    return new DialogTypeParcelable(in);
                }

                public DialogTypeParcelable[] newArray(int size) {
                    return new DialogTypeParcelable[size];
                }
            };
}
