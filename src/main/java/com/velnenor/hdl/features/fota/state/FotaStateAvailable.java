package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.controller.FotaController;

/**
 * Fota state indicating that there is a new firmware update available.
 *
 */
public class FotaStateAvailable extends FotaState implements View.OnClickListener,
        OnFotaBatteryCheckListener {
    /**
     * This state shares its click and battery-check flow with FotaStateFailed and
     * FotaStateTransferComplete.
     */
    private static final Class<FotaStateAvailable> LOG_TAG = FotaStateAvailable.class;

    private FotaController mController;
    private boolean mIsPendingBatteryCheck;

    /**
     * Constructor for the FotaStateAvailable class.
     *
     * @param context reference to the application context.
     */
    public FotaStateAvailable(Context context) {
        this(context, false);
    }

    /**
     * Constructor for the FotaStateAvailable class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateAvailable(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE, isBackground);
        // mContext is already set by the super constructor. The cast throws ClassCastException if
        // the feature under this name is not a FotaController.
        mController = (FotaController) Feature.get("hdl_feature_fota", mContext);
    }

    @Override
    public void onClick(View view) {
        // Only one battery check may be outstanding. Clicks are ignored until the controller is
        // ready. The flag is set before the request so that a synchronous call to onChange clears
        // it instead of leaving it stuck true.
        if (!mIsPendingBatteryCheck && mController.isFotaControllerReady()) {
            HostAppLog.d(LOG_TAG, "onClick: requesting battery check for fota");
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
        // Cleared for every outcome, including UNKNOWN or a status that matches no branch, so a
        // later click can retry.
        mIsPendingBatteryCheck = false;
    }

    /**
     * Prepare the state to be able to execute fota in background mode.
     */
    public void prepareStartFotaInBackground() {
    }
}
