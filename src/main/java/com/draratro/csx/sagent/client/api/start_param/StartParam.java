package com.draratro.csx.sagent.client.api.start_param;

import com.draratro.csx.sagent.client.api.bluetooth.BDAddress;
import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * Immutable holder. Nothing is checked, so uidoc and dialogParam may be null as well as bdAddress.
 * The getters return the same references that were passed in.
 */
public final class StartParam {
    private final UiDoc mUiDoc;
    private final DialogParam mDialogParam;
    private final BDAddress mBdAddress;

    /**
     * @param uidoc The uidoc which controls smartphone App.
     * @param dialogParam Parameters for dialog.
     * @param bdAddress BluetoothDevice Address which started dialog.
     *            This parameter can be null.
     */
    public StartParam(UiDoc uidoc, DialogParam dialogParam, BDAddress bdAddress) {
        mUiDoc = uidoc;
        mDialogParam = dialogParam;
        mBdAddress = bdAddress;
    }

    /**
     * Get the value of uidoc which controls SmartPhone.
     * 
     * @return uidoc.
     */
    public UiDoc getUiDoc() {
        return mUiDoc;
    }

    /**
     * Get the value of dialog param.
     * 
     * @return dialog param.
     */
    public DialogParam getDialogParam() {
        return mDialogParam;
    }

    /**
     * Get the value of BluetoothDevice Address.
     * 
     * @return BluetoothAddress
     */
    public BDAddress getBDAddress() {
        return mBdAddress;
    }

}
