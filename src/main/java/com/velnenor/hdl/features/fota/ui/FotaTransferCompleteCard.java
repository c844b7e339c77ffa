/*
 * Button card shown once the file transfer is done. The constructor registers the card as a
 * command interaction listener with the controller, and onUpdateCardButton disables the button
 * while a command interaction runs. Clicks go to the listener passed in. The card unregisters when
 * it is reset or moved to the next item.
 */
package com.velnenor.hdl.features.fota.ui;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.StringResType;

/**
 * The card component which should be displayed when file has been transferred
 */
public class FotaTransferCompleteCard extends FotaButtonCard {
    private static final Class<FotaTransferCompleteCard> LOG_TAG =
            FotaTransferCompleteCard.class;
    private FotaController mFotaController;
    private View.OnClickListener mButtonClickListener;

    /**
     * This is used to create a card component which should be shown when File has been
     * transferred
     */
    public FotaTransferCompleteCard(FotaController controller,
                                    View.OnClickListener buttonClickListener) {
        super(controller.requestString(StringResType.TRANSFER_COMPLETE_CARD_TITLE),
                controller.requestString(StringResType.TRANSFER_COMPLETE_CARD_MESSAGE),
                controller.requestString(StringResType.TRANSFER_COMPLETE_CARD_BUTTON),
                controller.requestDrawable(
                        DrawableResType.TRANSFER_COMPLETE_CARD_BACKGROUND_IMG));
        mFotaController = controller;
        // Registration happens at construction, so the card receives button updates until
        // onCardReset or onChangeCardItemToNext unregisters it.
        mFotaController.registerCommandInteractionListener(this);
        mButtonClickListener = buttonClickListener;
    }

    @Override
    public void onClick(View view) {
        // With a null listener, clicks on the button do nothing.
        if (mButtonClickListener != null) {
            mButtonClickListener.onClick(view);
        }
    }

    @Override
    public void onUpdateCardButton() {
        // The button is enabled exactly when the controller reports no command interaction in
        // progress.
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
        mFotaController.unregisterCommandInteractionListener(this);
    }
}
