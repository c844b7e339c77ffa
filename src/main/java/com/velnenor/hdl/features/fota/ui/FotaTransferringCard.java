package com.velnenor.hdl.features.fota.ui;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;
import com.velnenor.hdl.features.fota.state.FotaStateTransferring;

/**
 * Contains Fota UI Progress and Fota UI Icon. Shows the progress of the file transfer.
 */
public class FotaTransferringCard extends FotaProgressCard {
    private static final Class<FotaTransferringCard> LOG_TAG = FotaTransferringCard.class;
    private FotaController mController;

    /**
     * This is used to create a card component which should be shown while the file is being
     * transferred.
     */
    public FotaTransferringCard(FotaController fotaController) {
        super(fotaController.requestString(StringResType.TRANSFERRING_CARD_TITLE),
                fotaController.requestString(StringResType.TRANSFERRING_CARD_MESSAGE),
                fotaController.requestString(StringResType.TRANSFERRING_CARD_BUTTON),
                fotaController.requestDrawable(DrawableResType.TRANSFERRING_CARD_BACKGROUND_IMG),
                fotaController.requestString(StringResType.TRANSFERRING_CARD_PROGRESS), false);
        // Kept so the current state can be read each time the card refreshes.
        mController = fotaController;
    }

    @Override
    protected int getCurrntProgress() {
        // Progress is read only in the transferring state. Every other state shows 0.
        if (mController.getFotaState() instanceof FotaStateTransferring) {
            final FotaStateTransferring fotaFileTransferState =
                    (FotaStateTransferring) mController.getFotaState();
            return fotaFileTransferState.getProgress();
        } else {
            return 0;
        }
    }

    @Override
    public void onChangeCardItem() {

    }
}
