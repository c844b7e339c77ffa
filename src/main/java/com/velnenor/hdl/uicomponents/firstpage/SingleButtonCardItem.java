/*
 * Describes one first page card with a title, a text and a button, keeping the resource ids and
 * the click listener given to the constructor. The nested factory inflates the card layout into a
 * ViewHolder, and bindViewHolder copies the texts and the listener onto that holder's views.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

/**
 * Single button card is a host application fragment showing a title, a text and one button.
 */
public class SingleButtonCardItem extends FirstPageItem {
    /**
     * Set as the tag of every card root view this file inflates.
     */
    private static final String VIEW_TAG = "SingleButtonCard";
    private final int mTitleResId;
    private final int mTextResId;
    private final int mButtonTextResId;
    private final View.OnClickListener mButtonListener;

    public SingleButtonCardItem(int titleResId, int textResId, int buttonTextResId,
            View.OnClickListener buttonListener, int viewType) {
        super(viewType);
        mTitleResId = titleResId;
        mTextResId = textResId;
        mButtonTextResId = buttonTextResId;
        mButtonListener = buttonListener;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        // Only holders made by SingleButtonCardItemViewHolderFactory fit this cast; a holder of
        // any other class throws ClassCastException.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTitleTxtView.setText(mTitleResId);
        viewHolder.mTxtView.setText(mTextResId);
        viewHolder.mButton.setText(mButtonTextResId);
        // The listener is set on every bind because RecyclerView reuses holders, so a reused
        // button would otherwise keep the listener of an earlier item; a null listener clears it.
        viewHolder.mButton.setOnClickListener(mButtonListener);
    }

    /**
     * ViewHolder implementation for a single button card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTitleTxtView;
        public final TextView mTxtView;
        public final Button mButton;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitleTxtView = (TextView) itemView.findViewById(R.id.ui_single_button_card_title);
            mTxtView = (TextView) itemView.findViewById(R.id.ui_single_button_card_text);
            mButton = (Button) itemView.findViewById(R.id.ui_single_button_card_button);
            itemView.setTag(VIEW_TAG);
        }
    }

    /**
     * Factory class for creating {@link SingleButtonCardItem.ViewHolder} instances.
     */
    public static class SingleButtonCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false, since RecyclerView attaches the view itself.
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_button_card, parent, false);
            return new ViewHolder(root);
        }
    }
}
