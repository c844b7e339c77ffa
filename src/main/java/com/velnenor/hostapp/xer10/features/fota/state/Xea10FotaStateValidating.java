package com.velnenor.hostapp.xer10.features.fota.state;

import android.content.Context;

import com.velnenor.hdl.features.fota.state.FotaStateValidating;

/**
 * Xea10 implementation of the fota state validating.
 */
public class Xea10FotaStateValidating extends FotaStateValidating {

    private static final Class<Xea10FotaStateValidating> LOG_TAG = Xea10FotaStateValidating.class;

    /**
     * Constructor.
     *
     * @param context The context to use.
     */
    public Xea10FotaStateValidating(final Context context) {
        // Persisted by default. This state adds no behaviour of its own to FotaStateValidating.
        this(context, true);
    }

    /**
     * Constructor.
     *
     * @param context The context to use.
     * @param isPersistable True if the state should be persisted, false otherwise.
     */
    public Xea10FotaStateValidating(final Context context, final boolean isPersistable) {
        super(context, isPersistable);
    }

}
