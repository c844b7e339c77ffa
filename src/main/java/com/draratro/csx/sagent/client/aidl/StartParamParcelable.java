/*
 * Carries a StartParam across a Parcel as three optional nested parcelables: a UI doc, a dialog
 * parameter and a Bluetooth address. Each part that StartParam leaves null is stored as null.
 * writeParcelable and readParcelable carry that null through, and the getters return null for it.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.api.bluetooth.BDAddress;
import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.client.api.start_param.StartParam;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

public final class StartParamParcelable implements Parcelable {

    /**
     * Null when the StartParam had no UI doc. Unlike the other two parts, it is returned still
     * wrapped.
     */
    private UiDocParcelable mUiDocParcelable;
    private DialogParamParcelable mDialogParamParcelable;
    private BDAddressParcelable mBdAddressParcelable;

    /**
     * startParam must be non-null, since setStartParam calls its getters directly.
     */
    public StartParamParcelable(StartParam startParam) {
        setStartParam(startParam);
    }

    private StartParamParcelable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The order must match writeToParcel: UI doc, dialog parameter, then address.
     */
    protected void readFromParcel(Parcel in) {
        mUiDocParcelable = in.readParcelable(UiDocParcelable.class.getClassLoader());
        mDialogParamParcelable = in.readParcelable(DialogParamParcelable.class.getClassLoader());
        mBdAddressParcelable = in.readParcelable(BDAddressParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mUiDocParcelable, flags);
        out.writeParcelable(mDialogParamParcelable, flags);
        out.writeParcelable(mBdAddressParcelable, flags);
    }

    /**
     * Returns the wrapper itself, not an unwrapped UiDoc, so callers unwrap it themselves.
     */
    public UiDocParcelable getUiDocParcelable() {
        return mUiDocParcelable;
    }

    public DialogParam getDialogParam() {
        return (mDialogParamParcelable == null) ? null : mDialogParamParcelable.getDialogParam();
    }

    public BDAddress getBDAddress() {
        return (mBdAddressParcelable == null) ? null : mBdAddressParcelable.getBDAddress();
    }

    /**
     * Replaces all three parts; a part left null in startParam clears any earlier value.
     */
    public void setStartParam(StartParam startParam) {
        UiDoc uiDoc = startParam.getUiDoc();
        mUiDocParcelable = (uiDoc == null) ? null : new UiDocParcelable(uiDoc);

        DialogParam dialogParam = startParam.getDialogParam();
        mDialogParamParcelable = (dialogParam == null) ? null : new DialogParamParcelable(dialogParam);

        BDAddress address = startParam.getBDAddress();
        mBdAddressParcelable = (address == null) ? null : new BDAddressParcelable(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StartParamParcelable> CREATOR = new Creator<StartParamParcelable>() {
        public StartParamParcelable createFromParcel(Parcel in) {
            return new StartParamParcelable(in);
        }

        public StartParamParcelable[] newArray(int size) {
            return new StartParamParcelable[size];
        }
    };
}
