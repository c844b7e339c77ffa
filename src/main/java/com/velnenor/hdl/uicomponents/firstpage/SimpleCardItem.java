/*
 * Describes one first page card with a title and a text, both held as resource ids. The nested
 * factory inflates the card layout into a ViewHolder, and bindViewHolder later fills that holder's
 * two TextViews with the stored texts.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

/**
 * Simple card is a host application fragment showing a title and a text.
 */
public class SimpleCardItem extends FirstPageItem {
    /**
     * Set as the tag of every card root view this file inflates.
     */
    private static final String VIEW_TAG = "SimpleCard";
    private final int mTitleResId;
    private final int mTextResId;

    public SimpleCardItem(int titleResId, int textResId, int viewType) {
        super(viewType);
        mTitleResId = titleResId;
        mTextResId = textResId;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        // The holder must come from SimpleCardItemViewHolderFactory; a holder of any other class
        // makes this cast throw ClassCastException.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTitleTxtView.setText(mTitleResId);
        viewHolder.mTxtView.setText(mTextResId);
    }

    /**
     * ViewHolder implementation for a simple card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTitleTxtView;
        public final TextView mTxtView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitleTxtView = (TextView) itemView.findViewById(R.id.ui_simple_card_title);
            mTxtView = (TextView) itemView.findViewById(R.id.ui_simple_card_text);
            itemView.setTag(VIEW_TAG);
        }
    }

    /**
     * Factory class for creating {@link SimpleCardItem.ViewHolder} instances.
     */
    public static class SimpleCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the view itself; the parent is
            // still passed so that its layout params apply to the inflated root.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_card, parent, false);
            return new ViewHolder(root);
        }
    }
}
