package com.velnenor.hostapp.xer10.features.fota.state;

import android.content.Context;

import com.velnenor.hdl.features.fota.state.FotaStateTransferring;

/**
 * Xea10 implementation of the fota state transferring.
 */
public class Xea10FotaStateTransferring extends FotaStateTransferring {

    private static final Class<Xea10FotaStateTransferring> LOG_TAG =
            Xea10FotaStateTransferring.class;

    /**
     * Constructor.
     *
     * @param context The context to use.
     * @param currentProgress The current progress to use.
     */
    public Xea10FotaStateTransferring(final Context context, int currentProgress) {
        // Persisted by default. The factory passes the bundle's "progress" value here, or 0 when
        // it is absent.
        this(context, currentProgress, true);
    }

    /**
     * Constructor.
     *
     * @param context The context to use.
     * @param currentProgress The current progress to use.
     * @param isPersistable True if the state should be persisted, false otherwise.
     */
    public Xea10FotaStateTransferring(final Context context, int currentProgress,
            final boolean isPersistable) {
        // All progress handling is inherited from FotaStateTransferring.
        super(context, currentProgress, isPersistable);
    }

}
