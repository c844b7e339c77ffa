package com.velnenor.hostapp.xer10.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

/**
 * This {@link FirstPageItem} is displayed on XER10 first page when Bluetooth is off.
 */
public class BluetoothOffCardItem extends FirstPageItem {

    /**
     * Set as the tag on the root view of every holder of this card.
     */
    private static final String VIEW_TAG = "BluetoothCardOff";

    private static final Class<BluetoothOffCardItem> LOG_TAG = BluetoothOffCardItem.class;

    /**
     * Creates an instance of {@link BluetoothOffCardItem}.
     *
     * @param viewType the view type corresponding to card.
     */
    public BluetoothOffCardItem(final int viewType) {
        super(viewType);
    }

    @Override
    public void bindViewHolder(final Context context, final RecyclerView.ViewHolder viewHolder) {
        // A holder of the wrong type is logged and left unbound instead of crashing the list.
        try {
            ViewHolder bluetoothViewHolder = (ViewHolder) viewHolder;
            bluetoothViewHolder.mText.setText(R.string.host_strings_turn_on_bluetooth_title_txt);
            bluetoothViewHolder.mSubText
                    .setText(R.string.host_strings_turn_on_bluetooth_description_txt);
            bluetoothViewHolder.mImage.setImageResource(R.drawable.host_turn_bluetooth_on_image);
            // mTouchableArea is the root view, so the whole card acts as the button.
            bluetoothViewHolder.mTouchableArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnOnBluetooth(context);
                }
            });

        } catch (ClassCastException e) {
            HostAppLog.e(LOG_TAG, "Invalid viewHolder");
        }
    }

    /**
     * Notifies the ConnectionController of a request to enable Bluetooth.
     *
     * @param context the context that will be used to get ConnectionController.
     */
    private void turnOnBluetooth(final Context context) {
        // The controller is looked up on each click rather than kept by the item.
        ConnectionController controller = (ConnectionController) Feature
                .get("hostapp_feature_connection", context);
        controller.notifyRequestBluetoothEnable();
    }

    /**
     * A {@link RecyclerView.ViewHolder} subclass which holds the views of
     * the {@link BluetoothOffCardItem}.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImage;

        public final TextView mText;

        public final TextView mSubText;

        public final View mTouchableArea;

        /**
         * Creates an instance of {@link ViewHolder}.
         *
         * @param view   the view that the ViewHolder will wrap.
         * @param imgId  the id of image resource.
         * @param textId the id of text resource.
         * @param subId  the id of subtext resource.
         */
        public ViewHolder(final View view, final int imgId, final int textId, final int subId) {
            super(view);
            mImage = (ImageView) view.findViewById(imgId);
            mText = (TextView) view.findViewById(textId);
            mSubText = (TextView) view.findViewById(subId);
            // The root view itself is the click target. There is no separate button.
            mTouchableArea = view;
            view.setTag(VIEW_TAG);
        }
    }

    /**
     * Inflates the buttonless big card layout. The three ids below must exist in that layout, or
     * the fields are null and binding fails. attachToRoot is false because RecyclerView attaches
     * the view itself.
     */
    public static class BluetoothOffCardItemViewHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.big_information_card_buttonless,
                    parent,
                    false);
            return new ViewHolder(view, R.id.ui_buttonless_card_image,
                    R.id.ui_buttonless_card_header,
                    R.id.ui_buttonless_card_text);
        }
    }
}
