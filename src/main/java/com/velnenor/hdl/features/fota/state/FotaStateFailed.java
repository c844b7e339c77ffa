/*
 * Holds the FOTA_FAILED state and lets a click retry the update. onClick asks the shared
 * FotaController for a battery check with this object as listener, and onChange acts on the
 * reported status. The mIsPendingBatteryCheck flag links the two calls, so only one check is
 * outstanding at a time.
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
 * Fota state indicating that the last fota update did fail.
 *
 */
public class FotaStateFailed extends FotaState implements View.OnClickListener,
        OnFotaBatteryCheckListener {
    private static final Class<FotaStateFailed> LOG_TAG = FotaStateFailed.class;
    public static final String FOTA_FAILED_REASON_KEY = "reason";

    private FotaController mController;
    private boolean mIsPendingBatteryCheck;

    /**
     * Constructor for the FotaStateFailed class.
     *
     * @param context reference to the application context.
     */
    public FotaStateFailed(Context context) {
        // Passing true makes a failed state built from the context alone, as FotaStateFactory
        // does, a background state.
        this(context, true);
    }

    /**
     * Constructor for the FotaStateFailed class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateFailed(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_FAILED, isBackground);
        mController = (FotaController) Feature.get("hdl_feature_fota", mContext);
    }

    @Override
    public void onClick(View view) {
        // Ignores the click while a check is pending or the controller is not ready, so repeated
        // taps start at most one check.
        if (!mIsPendingBatteryCheck && mController.isFotaControllerReady()) {
            HostAppLog.d(LOG_TAG, "onClick: requesting battery check for fota");
            // The flag is set before the request because onChange clears it; set after, a callback
            // made during requestBatteryCheck would leave it stuck at true.
            mIsPendingBatteryCheck = true;
            mController.requestBatteryCheck(this);
        }
    }

    @Override
    public void onChange(FotaBatteryStatus batteryStatus) {
        HostAppLog.d(LOG_TAG, "onChange: Fota battery status %s", batteryStatus);
        if (FotaBatteryStatus.OK.equals(batteryStatus)) {
            mController.executeNextPendingFotaUpdate();
        } else if (FotaBatteryStatus.DEVICE_TOO_LOW.equals(batteryStatus)) {
            mController.showLogAccessoryBatteryDialog(mContext);
        } else if (FotaBatteryStatus.PHONE_TOO_LOW.equals(batteryStatus)) {
            mController.showLowPhoneBatteryDialog(mContext);
        } else if (FotaBatteryStatus.UNKNOWN.equals(batteryStatus)) {
            HostAppLog.d(LOG_TAG, "onChange: Unknown battery status");
        }
        // Cleared for every status, including one that matches no branch, so the next click can
        // retry.
        mIsPendingBatteryCheck = false;
    }
}
