/*
 * Checks battery levels before a pending firmware update is started in the background.
 * prepareStartFotaInBackground asks the shared FOTA controller for a battery check, with this
 * object as the listener. onChange then either runs the next pending update or moves the
 * controller to FOTA_FAILED. A flag stops a second check from being requested while one is
 * outstanding, and onChange clears it so that a later call can ask again.
 */
package com.velnenor.hostapp.xer10.features.fota.state;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaStateAvailable;
import com.velnenor.hdl.features.fota.state.FotaStateType;

/**
 * Xea10 implementation of the fota state available.
 */
public class Xea10FotaStateAvailable extends FotaStateAvailable implements OnFotaBatteryCheckListener {
    private static final Class<Xea10FotaStateAvailable> LOG_TAG = Xea10FotaStateAvailable.class;
    /**
     * Looked up once in the constructor and used by both methods to request checks, start updates
     * and change state.
     */
    private FotaController mController;

    /**
     * Set when a check is requested and cleared when its result arrives in onChange.
     */
    private boolean mIsRequestingBatteryLevel = false;

    /**
     * Constructor.
     *
     * @param context The context to use.
     */
    public Xea10FotaStateAvailable(final Context context) {
        this(context, true);
    }

    /**
     * Constructor.
     *
     * @param context The context to use.
     * @param isPersistable True if the state should be persisted, false otherwise.
     */
    public Xea10FotaStateAvailable(final Context context, final boolean isPersistable) {
        super(context, isPersistable);
        // mContext is inherited and read only after super(...) has run, so this lookup must stay
        // after that call.
        mController = (FotaController) Feature.get("hdl_feature_fota", mContext);
    }

    @Override
    public void onChange(final FotaBatteryStatus status) {
        HostAppLog.d(LOG_TAG, "onChange called");
        mIsRequestingBatteryLevel = false;
        // Device too low, phone too low and unknown all lead to FOTA_FAILED and differ only in the
        // log text. Any other value, including null, changes no state, but the request flag has
        // already been cleared.
        if (FotaBatteryStatus.OK.equals(status)) {
            mController.executeNextPendingFotaUpdate();

        } else if (FotaBatteryStatus.DEVICE_TOO_LOW.equals(status)) {
            HostAppLog.d(LOG_TAG, "Device battery level is low ");
            mController.setFotaState(FotaStateType.FOTA_FAILED);

        } else if (FotaBatteryStatus.PHONE_TOO_LOW.equals(status)) {
            HostAppLog.d(LOG_TAG, "Phone battery level is low ");
            mController.setFotaState(FotaStateType.FOTA_FAILED);

        } else if (FotaBatteryStatus.UNKNOWN.equals(status)) {
            HostAppLog.d(LOG_TAG, "Battery status is unknown");
            mController.setFotaState(FotaStateType.FOTA_FAILED);
        }
    }

    @Override
    public void prepareStartFotaInBackground() {
        HostAppLog.d(LOG_TAG, "prepareStartFotaInBackground called");
        // A call made while a check is still pending is ignored, so the controller gets one
        // request per outstanding check.
        if (!mIsRequestingBatteryLevel) {
            mController.requestBatteryCheck(this);
            mIsRequestingBatteryLevel = true;
        }
    }
}
