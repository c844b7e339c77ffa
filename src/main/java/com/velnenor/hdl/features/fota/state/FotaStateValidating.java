package com.velnenor.hdl.features.fota.state;

import android.content.Context;

/**
 * Fota state indicating that ongoing transferring of firmware to the accessory is validated by the
 * accessory.
 *
 */
public class FotaStateValidating extends FotaState {
    /**
     * Carries no data or click handling. Like FotaStateFailed, it defaults to background mode, so
     * the factory creates it as a background state.
     */
    private static final Class<FotaStateValidating> LOG_TAG = FotaStateValidating.class;

    /**
     * Constructor for the FotaStateValidating class.
     *
     * @param context reference to the application context.
     */
    public FotaStateValidating(Context context) {
        this(context, true);
    }

    /**
     * Constructor for the FotaStateValidating class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateValidating(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_VALIDATING_IMAGE, isBackground);
    }

}
