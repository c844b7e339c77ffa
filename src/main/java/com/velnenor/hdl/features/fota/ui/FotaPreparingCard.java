/*
 * Shows the card for the preparing-to-transfer state. It passes the controller's preparing
 * strings, background image and progress text, plus a true flag, to FotaProgressCard.
 */
package com.velnenor.hdl.features.fota.ui;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;

/**
 * Specific for preparing card.
 */
public class FotaPreparingCard extends FotaProgressCard {
    private static final Class<FotaPreparingCard> LOG_TAG = FotaPreparingCard.class;

    /**
     * Constructor for default package implementing preparing UI.
     *
     * @param fotaController active controller for Fota.
     */
    public FotaPreparingCard(FotaController fotaController) {
        super(
                fotaController.requestString(StringResType.PREPARING_CARD_TITLE),
                fotaController.requestString(StringResType.PREPARING_CARD_MESSAGE),
                fotaController.requestString(StringResType.PREPARING_CARD_BUTTON),
                fotaController.requestDrawable(DrawableResType.PREPARING_CARD_BACKGROUND_IMG),
                fotaController.requestString(StringResType.PREPARING_CARD_PROGRESS),
                true
        );
    }

    /**
     * This class registers no listeners itself, so there is nothing to release here.
     */
    @Override
    public void onChangeCardItem() {
        // Do nothing
    }

    @Override
    protected int getCurrntProgress() {
        // Reports a fixed 0 whatever the controller state is.
        return 0;
    }
}
