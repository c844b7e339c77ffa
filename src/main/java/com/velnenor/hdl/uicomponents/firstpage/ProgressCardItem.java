/*
 * Shows a card with an icon, title, progress message, progress bar and a second message, all fixed
 * at construction as resource ids plus one progress value. ProgressCardItemViewHolderFactory
 * inflates the card layout and fills the ViewHolder's view fields; bindViewHolder then copies the
 * stored values into them. The view type given to the constructor must map to this factory in the
 * adapter's factory array.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

/**
 * Progress card is a host application fragment. It displays the current status of ongoing work for the product.
 */
public class ProgressCardItem extends FirstPageItem {
    private static final String VIEW_TAG = "ProgressCard";
    private final int mIconResId;
    private final int mTitleResId;
    private final int mProgressMsgResId;
    private final int mProgressValue;
    private final int mMessageResId;

    public ProgressCardItem(int iconResId, int titleResId, int progressMsgResId, int progressValue,
    		int messageResId, int viewType) {
    	super(viewType);
        mIconResId = iconResId;
        mTitleResId = titleResId;
        mProgressMsgResId = progressMsgResId;
        mProgressValue = progressValue;
        mMessageResId = messageResId;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        // Throws ClassCastException if the holder came from another factory, which happens when
        // this item's view type is keyed to a different factory.
        ViewHolder progressCardViewHolder = (ViewHolder) holder;
        progressCardViewHolder.mIconView.setImageResource(mIconResId);
        progressCardViewHolder.mTitleTxtView.setText(mTitleResId);
        progressCardViewHolder.mProgressMessageView.setText(mProgressMsgResId);
        // ProgressBar clamps the value to 0..max, so with a max of 100 a value of 150 shows as a
        // full bar.
        progressCardViewHolder.mProgressBar.setProgress(mProgressValue);
        progressCardViewHolder.mMessageTxtView.setText(mMessageResId);
    }

    /**
     * ViewHolder implementation for a progress card fragment.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIconView;
        public TextView mTitleTxtView;
        public TextView mProgressMessageView;
        public ProgressBar mProgressBar;
        public TextView mMessageTxtView;

        /**
         * Leaves every view field null; only ProgressCardItemViewHolderFactory fills them, so
         * holders built another way break bindViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Factory class for creating {@link ProgressCardItem.ViewHolder} instances. Instances of this class can e.g. be returned from
     * {@link FirstPageActivity#getViewHolderFactories()}.
     */
    public static class ProgressCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the item view itself; passing the
            // parent still lets the card's root get its layout params.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_card, parent, false);
            ViewHolder holder = new ViewHolder(root);
            holder.mIconView = (ImageView) root.findViewById(R.id.ui_progress_card_icon);
            holder.mTitleTxtView = (TextView) root.findViewById(R.id.ui_progress_card_title);
            holder.mProgressMessageView = (TextView) root.findViewById(R.id.ui_progress_card_progress_text);
            holder.mProgressBar = (ProgressBar) root.findViewById(R.id.ui_progress_card_bar);
            holder.mMessageTxtView = (TextView) root.findViewById(R.id.ui_progress_card_text);
            root.setTag(VIEW_TAG);

            return holder;
        }
    }
}
