/*
 * Describes one first-page card that opens a settings screen. Each card shows a fixed settings
 * image and a text resource, and starts the given intent when tapped. A disabled card gets a
 * disabled click area and a visible mask. The nested factory inflates the card layout and fills
 * the ViewHolder fields that bindViewHolder reads later, so an item may be bound only to holders
 * that this factory created.
 */
package com.velnenor.hostapp.xer10.settings;

import android.content.Context;
import android.content.Intent;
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
 * Holds the data needed to build a card that contains an image and a button.
 * When not enabled, the button card is disabled and masked.
 */

public class SettingsCardItem extends FirstPageItem {
    private static final String VIEW_TAG = "SettingsButtonCard";

    private int mItemViewType;
    private int mButtonTxtResId;
    private Intent mLauncherIntent;
    private boolean mIsEnabled;

    /**
     * Its fields are filled by the factory after construction, not by the constructor.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public TextView mText;
        public View mTouchableArea;
        public View mDisabledViewMask;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public SettingsCardItem(int txtResId, Intent launcherIntent, int itemViewType,
        boolean enabled) {
        super(itemViewType);
        mButtonTxtResId = txtResId;
        mLauncherIntent = launcherIntent;
        mItemViewType = itemViewType;
        mIsEnabled = enabled;
    }

    @Override
    public void bindViewHolder(final Context context, RecyclerView.ViewHolder viewHolder) {
        // The cast assumes SettingsButtonCardViewHolderFactory built the holder; a holder of any
        // other type throws ClassCastException.
        ViewHolder holder = (ViewHolder)viewHolder;

        holder.mImage.setImageResource(R.drawable.host_settings_image);
        holder.mImage.setBackgroundResource(R.color.settings_small_background);
        holder.mText.setText(mButtonTxtResId);
        // The listener is attached even for a disabled card; setEnabled(false) below keeps taps
        // from reaching it.
        holder.mTouchableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(mLauncherIntent);
            }
        });
        holder.mTouchableArea.setEnabled(mIsEnabled);
        // Both branches set the visibility because holders are recycled. A mask shown for a
        // disabled card must be hidden again when the holder is reused for an enabled one.
        if (mIsEnabled) {
            holder.mDisabledViewMask.setVisibility(View.GONE);
        } else {
            holder.mDisabledViewMask.setVisibility(View.VISIBLE);
        }
    }

    public static class SettingsButtonCardViewHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.xer10_single_text_card, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.mText = (TextView) view.findViewById(R.id.ui_xer10_simple_card_text_row1);
            holder.mImage = (ImageView) view.findViewById(R.id.ui_xer10_simple_card_icon);
            holder.mDisabledViewMask = view.findViewById(R.id.uc_disabled_view_mask);
            // The card's root view is the touchable area, and it is tagged with VIEW_TAG so it can
            // be found by that tag.
            holder.mTouchableArea = view;
            holder.mTouchableArea.setTag(VIEW_TAG);
            return holder;
        }
    }
}
