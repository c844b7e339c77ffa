package com.velnenor.hdl.features.fota.state;

import android.content.Context;

/**
 * Fota state indicating that the accessory is rebooting.
 *
 */
public class FotaStateRebooting extends FotaState {
    /**
     * Carries no data or click handling. Any two instances count as equal through isEqual,
     * whatever their background flag.
     */
    private static final Class<FotaStateRebooting> LOG_TAG = FotaStateRebooting.class;

    /**
     * Constructor for the FotaStateRebooting class.
     *
     * @param context reference to the application context.
     */
    public FotaStateRebooting(Context context) {
        this(context, false);
    }

    /**
     * Constructor for the FotaStateRebooting class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateRebooting(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_REBOOTING, isBackground);
    }

}
