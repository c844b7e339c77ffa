package com.velnenor.hdl.features.fota.state;

import android.content.Context;

/**
 * Fota state indicating that the phone is preparing the firmware for sending.
 *
 */
public class FotaStatePreparing extends FotaState {
    /**
     * Carries no data or click handling, so isEqual matches any other FotaStatePreparing
     * regardless of background flag.
     */
    private static final Class<FotaStatePreparing> LOG_TAG = FotaStatePreparing.class;

    /**
     * Constructor for the FotaStatePreparing class.
     *
     * @param context reference to the application context.
     */
    public FotaStatePreparing(Context context) {
        this(context, false);
    }

    /**
     * Constructor for the FotaStatePreparing class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStatePreparing(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_PREPARING_TO_TRANSFER, isBackground);
    }
}
