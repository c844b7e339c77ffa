/*
 * Renders the fixed "voice assistant disabled" card on the first page. A tap opens an introduction
 * dialog whose positive button enables the primary connection through the ConnectionController.
 * The enable flag decides whether the card is tappable and whether the disabled mask covers it.
 * The dialog uses the context saved in bindViewHolder, so a tap works only after the item has been
 * bound.
 */
package com.velnenor.hostapp.xer10.connection.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class SecondaryDeviceCardItem extends FirstPageItem {

    /**
     * Set once in the constructor: true makes the card clickable with no mask, and false disables
     * it and shows the mask.
     */
    private boolean mIsEnable;
    /**
     * Captured on each bind and read later by the dialog builder and by its positive-button
     * listener.
     */
    private Context mContext;

    public SecondaryDeviceCardItem(int viewType, boolean isEnable) {
        super(viewType);
        mIsEnable = isEnable;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        mContext = context;
        SecondaryDeviceViewHolder holder = (SecondaryDeviceViewHolder) viewHolder;

        holder.mText.setText(R.string.host_strings_voice_assistant_disabled_title_txt);
        holder.mSubText.setText(R.string.host_strings_voice_assistant_disabled_description_txt);
        holder.mImage.setImageResource(R.drawable.host_voice_assistant_disabled_image);
        // The listener is attached even when the card is disabled; setEnabled(false) below is what
        // stops clicks from reaching it.
        holder.mTouchableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntroductionDialog();
            }
        });
        holder.mTouchableArea.setEnabled(mIsEnable);

        // Mask visibility is the inverse of mIsEnable; for example, false gives VISIBLE.
        if (mIsEnable) {
            holder.mDisabledViewMask.setVisibility(View.GONE);
        } else {
            holder.mDisabledViewMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the dialog with the last bound context, and looks up the controller only when the
     * positive button is pressed; "Not now" has a null listener and only dismisses.
     */
    private void showIntroductionDialog() {
        new MaterialAlertDialog.Builder(mContext)
            .setTitle(R.string.host_strings_enable_voice_assistant_dialogue_title_txt)
            .setMessage(R.string.host_strings_enable_voice_assistant_dialogue_description_txt)
            .setPositiveButton(R.string.host_strings_enable_voice_assistant_dialogue_btn_try_txt,
                               new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       ConnectionController connectionController =
                                           (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
                                       connectionController.setPrimaryConnectionEnabled(true);
                                   }
                               })
            .setNegativeButton(R.string.host_strings_btn_not_now_txt, null)
            .create().show();
    }

    public static class SecondaryDeviceCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public SecondaryDeviceViewHolder createViewHolder(ViewGroup parent) {
            // Uses the same buttonless card layout as ConnectionProblemCardItem, with the view ids
            // fixed in the holder instead of passed in.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.big_information_card_buttonless, parent, false);
            return new SecondaryDeviceViewHolder(view);
        }
    }

    /**
     * Private, yet returned by the public factory, and bindViewHolder casts the generic holder
     * back to this type.
     */
    private static class SecondaryDeviceViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mImage;
        public final TextView mText;
        public final TextView mSubText;
        public final View mDisabledViewMask;
        public final View mTouchableArea;

        public SecondaryDeviceViewHolder(View view) {
            super(view);
            mDisabledViewMask = view.findViewById(R.id.uc_disabled_view_mask);
            mText = (TextView) view.findViewById(R.id.ui_buttonless_card_header);
            mSubText = (TextView) view.findViewById(R.id.ui_buttonless_card_text);
            mImage = (ImageView) view.findViewById(R.id.ui_buttonless_card_image);
            // The card root is the touch target, so enabling or disabling it governs clicks on the
            // whole card.
            mTouchableArea = view;
        }
    }
}
