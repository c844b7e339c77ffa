package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.fota.controller.FotaController;

/**
 * Fota state indicating that the Fota update is complete.
 *
 */
public class FotaStateComplete extends FotaState implements View.OnClickListener {
    /**
     * A click on this state is its only behaviour.
     */
    private static final Class<FotaStateComplete> LOG_TAG = FotaStateComplete.class;

    private FotaController mController;

    /**
     * Constructor for the FotaStateComplete class.
     *
     * @param context reference to the application context.
     */
    public FotaStateComplete(Context context) {
        this(context, false);
    }

    /**
     * Constructor for the FotaStateComplete class.
     *
     * @param context reference to the application context.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateComplete(Context context, boolean isBackground) {
        super(context, FotaStateType.FOTA_COMPLETE, isBackground);
        // mContext is already set by super. The cast fails if the feature is not a FotaController.
        mController = (FotaController) Feature.get("hdl_feature_fota", mContext);
    }

    @Override
    public void onClick(View view) {
        // The controller is handed a type rather than a state object. The controller's readiness
        // is not checked here.
        mController.setFotaState(FotaStateType.FOTA_NOT_RUNNING);
    }
}
