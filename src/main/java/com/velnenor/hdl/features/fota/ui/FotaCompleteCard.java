package com.velnenor.hdl.features.fota.ui;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;

/**
 * Specific for displaying install success.
 */
public class FotaCompleteCard extends FotaButtonCard {
    private static final Class<FotaCompleteCard> LOG_TAG = FotaCompleteCard.class;

    private View.OnClickListener mButtonClickListener;

    /**
     * Constructor for default package implementing install success UI.
     *
     * @param fotaController active controller for Fota.
     * @param buttonClickListener callback after the button in this card is clicked.
     */
    public FotaCompleteCard(FotaController fotaController,
                            View.OnClickListener buttonClickListener) {
        super(
                fotaController.requestString(StringResType.COMPLETE_CARD_TITLE),
                fotaController.requestString(StringResType.COMPLETE_CARD_MESSAGE),
                fotaController.requestString(StringResType.COMPLETE_CARD_BUTTON),
                fotaController.requestDrawable(DrawableResType.COMPLETE_CARD_BACKGROUND_IMG)
        );
        // This card never registers for command interactions, so the base interaction callbacks
        // are not triggered by the controller.
        mButtonClickListener = buttonClickListener;
    }

    @Override
    public void onClick(View view) {
        // A null listener makes the click a no-op.
        if (mButtonClickListener != null) {
            mButtonClickListener.onClick(view);
        }
    }

    @Override
    public void onUpdateCardButton() {
        // Always enabled, because this card does not follow command interactions.
        setCardButtonEnabled(true);
    }

    @Override
    public void onCardReset(Context context) {
        // Do nothing
    }

    @Override
    public void onChangeCardItemToNext() {
        // Do nothing
    }
}
