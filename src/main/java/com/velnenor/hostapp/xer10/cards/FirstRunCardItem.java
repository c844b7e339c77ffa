package com.velnenor.hostapp.xer10.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea10.R;

/**
 * A {@link FirstPageItem} that has either a big first run card view or a smaller view.
 */
public class FirstRunCardItem extends FirstPageItem {

    private Runnable mRunnable;

    /**
     * Drives both the enabled state of the visible view and whether its disabled mask is shown.
     */
    private boolean mIsEnable;

    private int mTitleResId;

    private int mTextResId;

    private int mFirstRunImageResId;

    private int mSmallImageResId;

    private FirstRunCardPreferenceManager.FirstRunCardType mCardType;

    /**
     * Creates a card item that shows either the first run card or the small card.
     *
     * @param viewType         view type of the card
     * @param isPrimaryEnabled whether the card is enabled
     * @param titleResId       resource id for title
     * @param textResId        resource id for text
     * @param imageResId       resource id for the image of the first run card
     * @param smallImageResId  resource id for the image of the small card
     * @param runnable         action to run when the card is clicked
     * @param cardType         type of the first run card
     */
    public FirstRunCardItem(int viewType, boolean isPrimaryEnabled, int titleResId, int textResId,
                            int imageResId,
                            int smallImageResId, Runnable runnable,
                            FirstRunCardPreferenceManager.FirstRunCardType cardType) {
        // The same title and text are used in both layouts. Only the image differs between the
        // first run card and the small card.
        super(viewType);
        mIsEnable = isPrimaryEnabled;
        mTitleResId = titleResId;
        mTextResId = textResId;
        mFirstRunImageResId = imageResId;
        mSmallImageResId = smallImageResId;
        mRunnable = runnable;
        mCardType = cardType;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        FirstRunCardViewHolder viewholder = (FirstRunCardViewHolder) holder;

        // Created on every bind, so the stored preference is read afresh each time the card is
        // bound.
        final FirstRunCardPreferenceManager firstRunCardPreferenceManager =
                new FirstRunCardPreferenceManager(context, mCardType);

        // Runs the card action and stops showing the first run card afterwards.
        View.OnClickListener onClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action runs before the flag is cleared. If it throws, the first run
                        // card keeps showing.
                        mRunnable.run();
                        firstRunCardPreferenceManager.setDisplayFirstRunCard(false);
                    }
                };

        // Both branches set the visibility of both views, because a recycled holder may still show
        // the other layout.
        if (firstRunCardPreferenceManager.isDisplayFirstRunCard()) {
            viewholder.mSmallView.setVisibility(View.GONE);
            viewholder.mFirstRunView.setVisibility(View.VISIBLE);
            viewholder.mFirstRunView.setOnClickListener(onClickListener);
            // A disabled view ignores clicks. The mask is shown only in that case.
            viewholder.mFirstRunView.setEnabled(mIsEnable);
            viewholder.mFirstRunText.setText(mTitleResId);
            viewholder.mFirstRunSubText.setText(mTextResId);
            viewholder.mFirstImage.setImageResource(mFirstRunImageResId);
            if (mIsEnable) {
                viewholder.mFirstRunDisabledViewMask.setVisibility(View.GONE);
            } else {
                viewholder.mFirstRunDisabledViewMask.setVisibility(View.VISIBLE);
            }
        } else {
            viewholder.mFirstRunView.setVisibility(View.GONE);
            viewholder.mSmallView.setVisibility(View.VISIBLE);
            viewholder.mSmallView.setOnClickListener(onClickListener);
            viewholder.mSmallView.setEnabled(mIsEnable);
            viewholder.mSmallText.setText(mTitleResId);
            viewholder.mSmallSubText.setText(mTextResId);
            viewholder.mSmallImage.setImageResource(mSmallImageResId);
            if (mIsEnable) {
                viewholder.mSmallDisabledViewMask.setVisibility(View.GONE);
            } else {
                viewholder.mSmallDisabledViewMask.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates xer10_static_card, which holds both the first run layout and the small layout.
     */
    public static class FirstRunCardViewHolderFactory implements ViewHolderFactory {
        @Override
        public FirstRunCardViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.xer10_static_card, parent, false);
            return new FirstRunCardViewHolder(view);
        }
    }

    /**
     * Holds both layouts of the card. bindViewHolder() makes exactly one of them visible.
     */
    public static class FirstRunCardViewHolder extends RecyclerView.ViewHolder {

        public final View mSmallView;

        public final View mFirstRunView;

        public final View mSmallDisabledViewMask;

        public final ImageView mSmallImage;

        public final TextView mSmallText;

        public final TextView mSmallSubText;

        public final View mFirstRunDisabledViewMask;

        public final ImageView mFirstImage;

        public final TextView mFirstRunText;

        public final TextView mFirstRunSubText;

        /**
         * Host should call {@link  FirstRunCardViewHolderFactory#createViewHolder(ViewGroup)}
         * instead of calling this constructor directly.
         */
        public FirstRunCardViewHolder(View view) {
            // Every id below must exist in xer10_static_card. A missing id leaves its field null,
            // and bindViewHolder() would then fail.
            super(view);
            mSmallView = view.findViewById(R.id.small_card_view);
            mFirstRunView = view.findViewById(R.id.first_run_card_view);
            mSmallDisabledViewMask = view.findViewById(R.id.small_card_disable_view);
            mSmallImage = (ImageView) view.findViewById(R.id.ui_xer10_simple_card_icon);
            mSmallText = (TextView) view.findViewById(R.id.ui_xer10_simple_card_text_row1);
            mSmallSubText = (TextView) view.findViewById(R.id.ui_xer10_simple_card_text_row2);
            mFirstRunDisabledViewMask = view.findViewById(R.id.first_card_disable_view);
            mFirstImage = (ImageView) view.findViewById(R.id.ui_buttonless_card_image);
            mFirstRunText = (TextView) view.findViewById(R.id.ui_buttonless_card_header);
            mFirstRunSubText = (TextView) view.findViewById(R.id.ui_buttonless_card_text);
        }
    }
}
