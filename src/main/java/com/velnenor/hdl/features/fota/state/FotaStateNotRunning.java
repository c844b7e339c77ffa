package com.velnenor.hdl.features.fota.state;

import android.content.Context;

/**
 * Fota state indicating that the Fota update is asleep. Waiting for a new firmware to appear.
 *
 */
public class FotaStateNotRunning extends FotaState {
    /**
     * Idle state with no controller or click handling. The factory creates it in foreground mode,
     * and a click on FotaStateComplete returns here.
     */
    private static final Class<FotaStateNotRunning> LOG_TAG = FotaStateNotRunning.class;

    /**
     * Constructor for the FotaStateNotRunning class.
     *
     * @param context reference to the application context.
     */
    public FotaStateNotRunning(Context context) {
        this(context, false);
    }

    /**
     * Constructor for the FotaStateNotRunning class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateNotRunning(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_NOT_RUNNING, isBackground);
    }
}
