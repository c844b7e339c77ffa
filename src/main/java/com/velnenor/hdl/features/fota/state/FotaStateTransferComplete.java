/*
 * Holds the FOTA_TRANSFER_COMPLETE state; a click on it runs the same battery-check handshake as
 * the failed state. onClick sends this object to FotaController.requestBatteryCheck, and onChange
 * either runs the next pending update or shows a low-battery dialog for the accessory or the
 * phone. mIsPendingBatteryCheck stops a second request until the answer arrives.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.controller.FotaController;

/**
 * Fota state indicating that the transfer of the firmware is complete.
 *
 */
public class FotaStateTransferComplete extends FotaState implements View.OnClickListener,
        OnFotaBatteryCheckListener {
    private static final Class<FotaStateTransferComplete> LOG_TAG =
            FotaStateTransferComplete.class;

    private FotaController mController;
    private boolean mIsPendingBatteryCheck;

    /**
     * Constructor for the FotaStateTransferComplete class.
     *
     * @param context reference to the application context.
     */
    public FotaStateTransferComplete(Context context) {
        // Unlike the failed state, this state is a foreground state by default.
        this(context, false);
    }

    /**
     * Constructor for the FotaStateTransferComplete class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateTransferComplete(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_TRANSFER_COMPLETE, isBackground);
        // The controller is looked up once here and reused by both onClick and onChange.
        mController = (FotaController) Feature.get("hdl_feature_fota", mContext);
    }

    @Override
    public void onClick(View view) {
        // Both conditions must hold; while a check is pending, further clicks do nothing.
        if (!mIsPendingBatteryCheck && mController.isFotaControllerReady()) {
            HostAppLog.d(LOG_TAG, "onClick: requesting battery check for fota");
            // Set before the call so that onChange, which resets it, always runs after it.
            mIsPendingBatteryCheck = true;
            mController.requestBatteryCheck(this);
        }
    }

    @Override
    public void onChange(FotaBatteryStatus batteryStatus) {
        HostAppLog.d(LOG_TAG, "onChange: Fota battery status %s", batteryStatus);
        // Only an OK status moves the update on; the two low-battery statuses just show a dialog
        // and UNKNOWN only logs.
        if (FotaBatteryStatus.OK.equals(batteryStatus)) {
            mController.executeNextPendingFotaUpdate();
        } else if (FotaBatteryStatus.DEVICE_TOO_LOW.equals(batteryStatus)) {
            mController.showLogAccessoryBatteryDialog(mContext);
        } else if (FotaBatteryStatus.PHONE_TOO_LOW.equals(batteryStatus)) {
            mController.showLowPhoneBatteryDialog(mContext);
        } else if (FotaBatteryStatus.UNKNOWN.equals(batteryStatus)) {
            HostAppLog.d(LOG_TAG, "onChange: Unknown battery status");
        }
        // Reset for every status, even one that matches no branch, so a later click can request a
        // new check.
        mIsPendingBatteryCheck = false;
    }
}
