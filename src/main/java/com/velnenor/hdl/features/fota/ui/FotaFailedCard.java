/*
 * Shows the card for a failed install, built from the controller's failure strings and image, and
 * passes button clicks to the loader's listener when that listener is not null. Its listener
 * lifecycle matches the available card. It registers for command interaction callbacks on
 * construction and checks isCommandInteracting when bound. It unregisters on reset or when the
 * loader replaces it.
 */
package com.velnenor.hdl.features.fota.ui;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;

/**
 * Specific for displaying install failed.
 */
public class FotaFailedCard extends FotaButtonCard {
    private static final Class<FotaFailedCard> LOG_TAG = FotaFailedCard.class;

    private FotaController mFotaController;
    private View.OnClickListener mButtonClickListener;

    /**
     * Constructor for default package implementing install failed UI.
     *
     * @param fotaController active controller for Fota.
     * @param buttonClickListener callback after the button in this card is clicked.
     */
    public FotaFailedCard(FotaController fotaController, View.OnClickListener buttonClickListener) {
        super(
                fotaController.requestString(StringResType.FAILED_CARD_TITLE),
                fotaController.requestString(StringResType.FAILED_CARD_MESSAGE),
                fotaController.requestString(StringResType.FAILED_CARD_BUTTON),
                fotaController.requestDrawable(DrawableResType.FAILED_CARD_BACKGROUND_IMG));
        mFotaController = fotaController;
        // The base class turns these start, finish and timeout callbacks into disabling and
        // enabling the button.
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
        // Runs at bind time; binding during a command disables the button until
        // onFinishCommandInteraction or onTimeoutCommandInteraction enables it again.
        if (mFotaController.isCommandInteracting()) {
            setCardButtonEnabled(false);
        } else {
            setCardButtonEnabled(true);
        }
    }

    @Override
    public void onCardReset(Context context) {
        // Either this or onChangeCardItemToNext ends the registration made in the constructor, so
        // a dropped card stops getting callbacks.
        mFotaController.unregisterCommandInteractionListener(this);
    }

    @Override
    public void onChangeCardItemToNext() {
        mFotaController.unregisterCommandInteractionListener(this);
    }
}
