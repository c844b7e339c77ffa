/*
 * Shows the card offered when new firmware is available, with title, message, button text and
 * background image requested from the controller. Button clicks go to the listener passed in by
 * the loader, which may be null. The card registers for command interaction callbacks when
 * constructed, so the base class can disable its button while a command runs. It unregisters when
 * the loader resets or replaces it.
 */
package com.velnenor.hdl.features.fota.ui;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;

/**
 * Specific for displaying new firmware available card.
 */
public class FotaAvailableCard extends FotaButtonCard {
    private static final Class<FotaAvailableCard> LOG_TAG = FotaAvailableCard.class;

    private FotaController mFotaController;
    private View.OnClickListener mButtonClickListener;

    /**
     * Constructor for default package implementing new firmware available UI.
     *
     * @param fotaController active controller for Fota.
     * @param buttonClickListener callback after the button in this card is clicked.
     */
    public FotaAvailableCard(FotaController fotaController,
                             View.OnClickListener buttonClickListener) {
        super(
                fotaController.requestString(StringResType.AVAILABLE_CARD_TITLE),
                fotaController.requestString(StringResType.AVAILABLE_CARD_MESSAGE),
                fotaController.requestString(StringResType.AVAILABLE_CARD_BUTTON),
                fotaController.requestDrawable(DrawableResType.AVAILABLE_CARD_BACKGROUND_IMG)
        );
        mFotaController = fotaController;
        // Paired with the unregister calls in onCardReset and onChangeCardItemToNext;
        // FotaCardLoader triggers one of them when it drops this card.
        mFotaController.registerCommandInteractionListener(this);
        mButtonClickListener = buttonClickListener;
    }

    @Override
    public void onClick(View view) {
        if (mButtonClickListener != null) {
            mButtonClickListener.onClick(view);
        }
    }

    @Override
    public void onUpdateCardButton() {
        // Called from bindViewHolder, so a card bound while a command is already running starts
        // with its button disabled rather than waiting for the next start callback.
        if (mFotaController.isCommandInteracting()) {
            setCardButtonEnabled(false);
        } else {
            setCardButtonEnabled(true);
        }
    }

    @Override
    public void onCardReset(Context context) {
        mFotaController.unregisterCommandInteractionListener(this);
    }

    @Override
    public void onChangeCardItemToNext() {
        // Without this, the controller would go on delivering interaction callbacks to a card the
        // loader has already replaced.
        mFotaController.unregisterCommandInteractionListener(this);
    }
}
