/*
 * Indeterminate progress card for the stage where a requested update is being verified, built from
 * the controller's validating strings and background image.
 */
package com.velnenor.hdl.features.fota.ui;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;

/**
 * The card component which should be displayed when update has been requested and the update is
 * being verified
 */
public class FotaVerifyingCard extends FotaProgressCard {
    private static final Class<FotaVerifyingCard> LOG_TAG = FotaVerifyingCard.class;

    public FotaVerifyingCard(FotaController fotaController) {
        super(fotaController.requestString(StringResType.VALIDATING_CARD_TITLE),
                fotaController.requestString(StringResType.VALIDATING_CARD_MESSAGE),
                fotaController.requestString(StringResType.VALIDATING_CARD_BUTTON),
                fotaController.requestDrawable(DrawableResType.VALIDATING_CARD_BACKGROUND_IMG),
                fotaController.requestString(StringResType.VALIDATING_CARD_PROGRESS), true);
    }

    @Override
    protected int getCurrntProgress() {
        // A fixed 100, which the indeterminate bar ignores; the value only fills the progress text
        // format.
        return 100;
    }

    @Override
    public void onChangeCardItem() {

    }

}
