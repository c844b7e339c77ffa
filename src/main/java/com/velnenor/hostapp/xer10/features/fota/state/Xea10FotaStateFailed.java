package com.velnenor.hostapp.xer10.features.fota.state;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaStateFailed;
import com.velnenor.hdl.features.fota.state.FotaStateType;

/**
 * Xea10 implementation of the fota state failed.
 */
public class Xea10FotaStateFailed extends FotaStateFailed {
    private static final Class<Xea10FotaStateFailed> LOG_TAG = Xea10FotaStateFailed.class;
    private FotaController mController;

    /**
     * Constructor.
     *
     * @param context The context to use.
     */
    public Xea10FotaStateFailed(final Context context) {
        // Persisted by default. The factory passes false only when the failure follows rebooting
        // or complete.
        this(context, true);
    }

    /**
     * Constructor.
     *
     * @param context The context to use.
     * @param isPersistable True if the state should be persisted, false otherwise.
     */
    public Xea10FotaStateFailed(final Context context, final boolean isPersistable) {
        super(context, isPersistable);
        mController = (FotaController) Feature.get("hdl_feature_fota", mContext);
    }

    /**
     * Pressing the failed card button takes the feature back to the not running state.
     */
    @Override
    public void onClick(final View view) {
        mController.setFotaState(FotaStateType.FOTA_NOT_RUNNING);
    }

}
