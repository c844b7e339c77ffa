/*
 * Abstract first-page card that shows one stage of a firmware update as a title, message,
 * background image, progress text and progress bar. Subclasses choose the texts and whether the
 * bar is indeterminate, and supply the current progress through getCurrntProgress. On each bind
 * the card fetches the FotaController, fills the whole holder once, and registers a state listener
 * that refreshes only the progress parts on every FotaState change. onReset unregisters that
 * listener, so a reset is needed to stop further updates once a card leaves the list.
 */
package com.velnenor.hdl.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.fota.R;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;

public abstract class FotaProgressCard extends FirstPageItem
        implements FotaCardLoader.ResetListener, FotaCardLoader.ChangeCardItemContentListener {
    private static final Class<FotaProgressCard> LOG_TAG = FotaProgressCard.class;
    private final String mTitle;
    private final String mMessage;
    private final Drawable mBackgroundImage;
    private final String mProgressText;
    /**
     * When true, the bar is shown as indeterminate and setProgress is skipped, but the progress
     * value is still formatted into the progress text.
     */
    private final boolean mIsIndeterminate;
    private FotaStateChangeListener mFotaStateChangeListener;

    public FotaProgressCard(String title, String message, String button,
                            Drawable backgroundImage, String progressText, boolean isIndeterminate) {
        // The item id equals getViewType(), which lets the list pair this card with the holder
        // made by FotaProgressCardItemViewHolderFactory.
        super(R.id.firmware_update_progress_card);
        mTitle = title;
        mMessage = message;
        mBackgroundImage = backgroundImage;
        mProgressText = progressText;
        mIsIndeterminate = isIndeterminate;
    }

    public static int getViewType() {
        return R.id.firmware_update_progress_card;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        // The cast holds only if the holder came from FotaProgressCardItemViewHolderFactory, which
        // makes the ViewHolder below.
        final ViewHolder holder = (ViewHolder) viewHolder;
        final FotaController controller =
                (FotaController) Feature.get("hdl_feature_fota", context);
        // The listener is stored so that onReset can unregister the same instance. Each bind
        // unregisters and replaces the stored one.
        if (mFotaStateChangeListener != null) {
            controller.unregisterFotaStateChangeListener(mFotaStateChangeListener);
        }
        // The listener captures this bind's holder, so state changes keep writing to that holder
        // until the next bind or onReset replaces the listener.
        mFotaStateChangeListener = new FotaStateChangeListener() {
            @Override
            public void onChange(FotaState fotaState) {
                // False refreshes only the progress text and bar, because the title, message and
                // image never change after the bind.
                updateViewHolder(holder, false);
            }
        };
        controller.registerFotaStateChangeListener(mFotaStateChangeListener);
        // True fills every view once, so a freshly bound or recycled holder shows this card's
        // content before any state change arrives.
        updateViewHolder(holder, true);
    }

    @Override
    public void onChangeItemToNext() {
        onChangeCardItem();
    }

    @Override
    public void onReset(Context context) {
        final FotaController controller =
                (FotaController) Feature.get("hdl_feature_fota", context);
        controller.unregisterFotaStateChangeListener(mFotaStateChangeListener);
        mFotaStateChangeListener = null;
    }

    private void updateViewHolder(ViewHolder viewHolder, boolean isStatic) {
        if (isStatic) {
            viewHolder.mTitleTextView.setText(mTitle);
            viewHolder.mMessageTextView.setText(mMessage);
            viewHolder.mBackgroundImage.setImageDrawable(mBackgroundImage);
        }
        final int progress = getCurrntProgress();
        // mProgressText is a format string that takes the progress as its argument; for example,
        // the format "%d%%" with progress 42 gives "42%".
        viewHolder.mProgressMessageView.setText(String.format(mProgressText, progress));
        viewHolder.mProgressBar.setIndeterminate(mIsIndeterminate);
        if (!mIsIndeterminate) {
            viewHolder.mProgressBar.setProgress(progress);
        }
    }

    /**
     * Value shown in the progress text and, for determinate cards, set on the bar; it is read
     * again on every state change.
     */
    protected abstract int getCurrntProgress();

    public abstract void onChangeCardItem();

    /**
     * Looks up each view of the fota_progress_card layout once, so binds only set content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitleTextView;
        public TextView mMessageTextView;
        public ImageView mBackgroundImage;
        public TextView mProgressMessageView;
        public ProgressBar mProgressBar;

        public ViewHolder(View view) {
            super(view);
            mTitleTextView = (TextView) view.findViewById(R.id.fota_card_title_text);
            mMessageTextView = (TextView) view.findViewById(R.id.fota_card_message_text);
            mBackgroundImage = (ImageView) view.findViewById(R.id.fota_card_background_image);
            mProgressMessageView = (TextView) view.findViewById(R.id.fota_card_progress_text);
            mProgressBar = (ProgressBar) view.findViewById(R.id.ui_fota_card_progress_bar);
        }
    }

    public static class FotaProgressCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater
                    .inflate(R.layout.fota_progress_card, parent, false);
            return new ViewHolder(view);
        }
    }
}
