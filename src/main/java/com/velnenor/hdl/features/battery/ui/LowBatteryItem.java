/*
 * Shows a low-battery alert row on the first page from three resource ids given at construction:
 * an image, a title and a message. bindViewHolder copies them into the ViewHolder's image and two
 * text views. The nested factory inflates the low-battery layout and wraps it in that ViewHolder,
 * which bindViewHolder's cast relies on.
 */
package com.velnenor.hdl.features.battery.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.battery.R;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;

/**
 * Information on the low battery item.
 */
public class LowBatteryItem extends FirstPageItem {

    private final static String VIEW_TAG = "LowBatteryItem";
    private int mAlertImageResId;
    private int mAlertTitleResId;
    private int mAlertTextResId;

    /**
     * Constructor.
     * @param viewType to FirstPage
     */
    public LowBatteryItem(int viewType, int alertImageResId, int alertTitleResId, int alertTextResId)
    {
        super(viewType);
        this.mAlertImageResId = alertImageResId;
        this.mAlertTitleResId = alertTitleResId;
        this.mAlertTextResId = alertTextResId;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mImageView.setImageResource(mAlertImageResId);
        // The title and message are string resource ids, which TextView resolves itself.
        viewHolder.mHeaderView.setText(mAlertTitleResId);
        viewHolder.mMessageTxtView.setText(mAlertTextResId);
    }

    /**
     * ViewHolder for the first page item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row, so binding does no view searches.
         */
        public ImageView mImageView;
        public TextView mHeaderView;
        public TextView mMessageTxtView;

        /**
         * Constructor.
         *
         * @param view to be hold
         */
        public ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.ui_low_battery_image);
            mHeaderView = (TextView) view.findViewById(R.id.ui_switch_button_card_title);
            mMessageTxtView = (TextView) view.findViewById(R.id.ui_switch_button_card_text);
            // The tag is set in the holder's constructor, so every view wrapped by this holder
            // gets tagged, whatever creates it.
            view.setTag(VIEW_TAG);
        }
    }

    /**
     * Factory to create {@link RecyclerView.ViewHolder}s for the LowBatteryItem view.
     */
    public static class LowBatteryItemViewHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.low_battery_item, parent, false);

            return new ViewHolder(rowView);
        }
    }
}
