package com.velnenor.hostapp.xer10.features.fota.state;

import android.content.Context;

import com.velnenor.hdl.features.fota.state.FotaStatePreparing;

/**
 * Xea10 implementation of the fota state preparing.
 */
public class Xea10FotaStatePreparing extends FotaStatePreparing {
    private static final Class<Xea10FotaStatePreparing> LOG_TAG = Xea10FotaStatePreparing.class;

    /**
     * Constructor.
     *
     * @param context The context to use.
     */
    public Xea10FotaStatePreparing(final Context context) {
        // Persisted by default. This state adds no behaviour of its own to FotaStatePreparing.
        this(context, true);
    }

    /**
     * Constructor.
     *
     * @param context The context to use.
     * @param isPersistable True if the state should be persisted, false otherwise.
     */
    public Xea10FotaStatePreparing(final Context context, final boolean isPersistable) {
        super(context, isPersistable);
    }
}
