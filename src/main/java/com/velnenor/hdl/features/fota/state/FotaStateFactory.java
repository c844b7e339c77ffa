package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A factory class for Fota states.
 *
 */
public class FotaStateFactory {
    /**
     * Maps each FotaStateType to a new state built with its single-argument constructor. Every
     * created state therefore gets that class's default background flag, which is true only for
     * FOTA_FAILED and FOTA_VALIDATING_IMAGE.
     */
    private static final Class<FotaStateFactory> LOG_TAG = FotaStateFactory.class;

    protected Context mContext;

    /**
     * Constructor for the factory class.
     *
     * @param context the context for the host application.
     */
    public FotaStateFactory(Context context) {
        mContext = context;
    }

    /**
     * Create a state by using the FotaStateType. It is using the create method that takes a bundle
     * to create the FotaState.
     *
     * @param stateType the type of the state that should be created.
     * @return the newly created state.
     */
    public FotaState create(FotaStateType stateType) {
        // With no bundle, FOTA_TRANSFERRING starts at 0 percent.
        return create(stateType, null);
    }

    /**
     * Create a state. If the FotaStateType is FOTA_TRANSFERRING a FotaStateTransferring will be
     * created with the percentage from the bundle.
     *
     * @param stateType the type of the state that should be created.
     * @param bundle the optional parameters for the state.
     * @return the newly created state or null if the state type was not found.
     */
    public FotaState create(FotaStateType stateType, Bundle bundle) {
        // Stays null when no case matches, which the default branch allows for any constant added
        // to FotaStateType without a case here.
        FotaState state = null;

        // A null stateType throws NullPointerException here, before the switch.
        HostAppLog.d(LOG_TAG, "create: " + stateType.name());

        switch (stateType) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                state = new FotaStateAvailable(mContext);
                break;

            case FOTA_PREPARING_TO_TRANSFER:
                state = new FotaStatePreparing(mContext);
                break;

            case FOTA_TRANSFERRING:
                // Only this case reads the bundle. A null bundle or a missing key both give 0, and
                // createParam(42) gives 42.
                int percentage = bundle != null ? bundle
                        .getInt(FotaStateTransferring.PERCENT_PROGRESS_KEY, 0) : 0;
                state = new FotaStateTransferring(mContext, percentage);
                break;

            case FOTA_VALIDATING_IMAGE:
                state = new FotaStateValidating(mContext);
                break;

            case FOTA_TRANSFER_COMPLETE:
                state = new FotaStateTransferComplete(mContext);
                break;

            case FOTA_REBOOTING:
                state = new FotaStateRebooting(mContext);
                break;

            case FOTA_COMPLETE:
                state = new FotaStateComplete(mContext);
                break;

            case FOTA_FAILED:
                state = new FotaStateFailed(mContext);
                break;

            case FOTA_NOT_RUNNING:
                state = new FotaStateNotRunning(mContext);
                break;

            default:
                break;
        }
        return state;
    }
}
