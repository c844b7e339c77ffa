/*
 * Indeterminate progress card for the reboot stage, built from the controller's rebooting strings
 * and background image, with true for the indeterminate flag.
 */
package com.velnenor.hdl.features.fota.ui;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;

/**
 * Display an indeterminate progress telling the user the reboot is in progress.
 */
public class FotaRebootingCard extends FotaProgressCard {
    private static final Class<FotaRebootingCard> LOG_TAG = FotaRebootingCard.class;

    public FotaRebootingCard(FotaController controller) {
        super(controller.requestString(StringResType.REBOOTING_CARD_TITLE),
                controller.requestString(StringResType.REBOOTING_CARD_MESSAGE),
                controller.requestString(StringResType.REBOOTING_CARD_BUTTON),
                controller.requestDrawable(DrawableResType.REBOOTING_CARD_BACKGROUND_IMG),
                controller.requestString(StringResType.REBOOTING_CARD_PROGRESS), true);
    }

    @Override
    protected int getCurrntProgress() {
        // A fixed 100, since the indeterminate bar ignores it; it only fills the progress text
        // format.
        return 100;
    }

    @Override
    public void onChangeCardItem() {

    }
}
