package com.velnenor.hdl.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.fota.R;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;

/**
 * Used for displaying cards in which an action is provided as a button.
 */
public abstract class FotaButtonCard extends FirstPageItem implements
        View.OnClickListener,
        FotaController.CommandInteractionListener,
        FotaCardLoader.ResetListener,
        FotaCardLoader.ChangeCardItemContentListener {

    private final String mTitle;
    private final String mMessage;
    private final String mButtonText;
    private final Drawable mBackgroundImage;

    private Button mButton;

    /**
     * Constructor for default package implementing UI cards.
     *
     * @param title Title of this Card.
     * @param message Message in this Card.
     * @param buttonText text in the button in this Card.
     * @param background background img drawable in this Card.
     */
    protected FotaButtonCard(String title, String message, String buttonText, Drawable background) {
        // Same id as getViewType, which ties every button card to the layout from
        // FotaButtonCardItemViewHolderFactory.
        super(R.id.firmware_update_button_card);
        mTitle = title;
        mMessage = message;
        mButtonText = buttonText;
        mBackgroundImage = background;
    }

    /**
     * Fetch View Id for this Card.
     *
     * @return id of View controlling this Card.
     */
    public static int getViewType() {
        // Must stay equal to the id passed to super in the constructor.
        return R.id.firmware_update_button_card;
    }

    /**
     * Binds the content to the {@link RecyclerView}.
     *
     * @param context Context of this Card.
     * @param holder {@link RecyclerView.ViewHolder} that the content should be added to.
     */
    @Override
    public final void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        // Assumes the holder came from FotaButtonCardItemViewHolderFactory; any other holder
        // throws ClassCastException.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTitleTextView.setText(mTitle);
        viewHolder.mMessageTextView.setText(mMessage);
        viewHolder.mButton.setText(mButtonText);
        viewHolder.mButton.setOnClickListener(this);
        // Kept so the interaction callbacks can enable or disable the button after binding.
        mButton = viewHolder.mButton;
        // Runs after mButton is set so the subclass state reaches this button; a recycled view
        // would otherwise keep the enabled state of the card it showed before.
        onUpdateCardButton();
        viewHolder.mBackgroundImage.setImageDrawable(mBackgroundImage);
    }

    /**
     * Default handling: start disables the button, finish and timeout enable it again.
     */
    @Override
    public void onFinishCommandInteraction() {
        setCardButtonEnabled(true);
    }

    @Override
    public void onStartCommandInteraction() {
        setCardButtonEnabled(false);
    }

    @Override
    public void onTimeoutCommandInteraction() {
        setCardButtonEnabled(true);
    }

    /**
     * Loader callbacks are forwarded to the abstract hooks so each card decides what to release.
     */
    @Override
    public void onReset(Context context) {
        onCardReset(context);
    }

    @Override
    public void onChangeItemToNext() {
        onChangeCardItemToNext();
    }

    /**
     * Callback to be called after View Card is reset.
     *
     * @param context context of this Card.
     */
    public abstract void onCardReset(Context context);

    /**
     * Callback to be called when the Card's item will be changed.
     */
    public abstract void onChangeCardItemToNext();

    /**
     * Update state of button in this Card.
     */
    public abstract void onUpdateCardButton();

    /**
     * Set whether the button in the card is enable or disable and gray.
     *
     * @param enabled whether the button is enable and gray.
     */
    public void setCardButtonEnabled(boolean enabled) {
        // Null until the first bind. Calls made before then are ignored, and bindViewHolder
        // applies the state through onUpdateCardButton.
        if (mButton != null) {
            mButton.setEnabled(enabled);
        }
    }

    /**
     * View controlling this Button Card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /** Text view for displaying title. */
        public final TextView mTitleTextView;

        /** Text view for displaying message. */
        public final TextView mMessageTextView;

        /** Button .*/
        public final Button mButton;

        /** Image view for displaying background image.*/
        public final ImageView mBackgroundImage;

        /**
         * Constructor for ViewHolder.
         *
         * @param itemView view containing this Card.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in fota_button_card; a missing one leaves its field null.
            mTitleTextView = (TextView) itemView.findViewById(R.id.fota_card_title_text);
            mMessageTextView = (TextView) itemView.findViewById(R.id.fota_card_message_text);
            mButton = (Button) itemView.findViewById(R.id.fota_card_button);
            mBackgroundImage  = (ImageView) itemView.findViewById(R.id.fota_card_background_image);
        }
    }

    /**
     * Creates the view holders for this card.
     */
    public static class FotaButtonCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // attachToRoot is false because the RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fota_button_card, parent, false);
            return new ViewHolder(v);
        }
    }
}
