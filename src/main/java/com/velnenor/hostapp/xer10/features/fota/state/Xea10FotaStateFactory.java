/*
 * Builds the Xea10 state object for each FOTA state type and hands every type it does not list to
 * the base factory. The transferring state takes its starting progress from an optional bundle.
 * The failed state reads the controller's current state to decide whether it is persisted.
 */
package com.velnenor.hostapp.xer10.features.fota.state;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateFactory;
import com.velnenor.hdl.features.fota.state.FotaStateType;

/**
 * Factory creating the Xea10 implementations of the fota states.
 */
public class Xea10FotaStateFactory extends FotaStateFactory {

    private static final Class<Xea10FotaStateFactory> LOG_TAG = Xea10FotaStateFactory.class;

    /**
     * Constructor.
     *
     * @param context The Context to use.
     */
    public Xea10FotaStateFactory(final Context context) {
        super(context);
    }

    @Override
    public FotaState create(final FotaStateType type) {
        // Passes a null bundle, so a FOTA_TRANSFERRING state created this way starts at progress
        // 0.
        return create(type, null);
    }

    @Override
    public FotaState create(final FotaStateType type, final Bundle data) {
        HostAppLog.d(LOG_TAG, "create: " + type.name());

        final FotaState state;
        switch (type) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                state = new Xea10FotaStateAvailable(mContext);
                break;
            case FOTA_PREPARING_TO_TRANSFER:
                state = new Xea10FotaStatePreparing(mContext);
                break;
            case FOTA_TRANSFERRING:
                state = createTransferringState(data);
                break;
            case FOTA_VALIDATING_IMAGE:
                state = new Xea10FotaStateValidating(mContext);
                break;
            case FOTA_FAILED:
                state = createFailedState();
                break;
            // Types without a Xea10 class, such as FOTA_REBOOTING or FOTA_COMPLETE, get the base
            // factory's state.
            default:
                // Default to parent class.
                state = super.create(type, data);
                break;
        }
        return state;
    }

    private FotaState createTransferringState(final Bundle data) {
        // A bundle holding "progress" = 42 yields 42. A null bundle, or one without that key,
        // yields 0.
        int progress = 0;
        if (data != null) {
            progress = data.getInt("progress", 0);
        }
        return new Xea10FotaStateTransferring(mContext, progress);
    }

    private FotaState createFailedState() {
        final FotaController controller = (FotaController) Feature.get("hdl_feature_fota",
                mContext);
        // The type comes from the state that the controller currently holds, not from the
        // requested type.
        final FotaStateType oldType = controller.getFotaState().getType();
        final FotaState newState;

        // If the current state is FOTA_TRANSFERRING, for example, the one-argument constructor
        // builds a persisted failed state. A failure while rebooting or complete builds one with
        // isPersistable false.
        if (oldType != FotaStateType.FOTA_REBOOTING
                && oldType != FotaStateType.FOTA_COMPLETE) {
            newState = new Xea10FotaStateFailed(mContext);
        } else {
            newState = new Xea10FotaStateFailed(mContext, false);
        }

        return newState;
    }

}
