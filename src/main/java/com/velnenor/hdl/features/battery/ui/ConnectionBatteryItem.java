/*
 * Carries one accessory's connection and battery state into a first-page list row. The constructor
 * fixes two icon resource ids, a connected flag and a battery level. bindViewHolder then pushes
 * them into the two TextViews held by ViewHolder: first the connection icon, then the battery text
 * and icon. The nested factory inflates the row layout and wraps it in that ViewHolder, and
 * bindViewHolder's cast holds only for holders made that way.
 */
package com.velnenor.hdl.features.battery.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hdl.features.battery.R;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;

/**
 * Connection battery item info. Holds all necessary info to show accessory connection state and
 * accessory battery status.
 */
public class ConnectionBatteryItem extends FirstPageItem {

    private final static String VIEW_TAG = "ConnectionBatteryItem";

    /**
     * Sentinel for an unknown level; a negative level given to the constructor is folded into it
     * when binding.
     */
    private static final int UNKNOWN_LEVEL = 255;

    private final int mConnectedImgResId;

    private final boolean mIsDeviceConnected;

    /**
     * Not final because setBatteryStatus rewrites a negative level to UNKNOWN_LEVEL.
     */
    private int mBatteryLevel;

    private final int mBatteryImgResId;

    /**
     * Connection battery item.
     *
     * @param connectedImgResId Drawable id for the connection icon.
     * @param isDeviceConnected Whether the device is connected or not.
     * @param batteryImgResId Drawable id for the battery status icon.
     * @param batteryLevel Accessory battery level.
     * @param viewType for FirstPage
     */
    public ConnectionBatteryItem(int connectedImgResId,
                          boolean isDeviceConnected,
                          int batteryImgResId,
                          int batteryLevel,
                          int viewType) {

        super(viewType);
        mConnectedImgResId = connectedImgResId;
        mIsDeviceConnected = isDeviceConnected;
        mBatteryImgResId = batteryImgResId;
        mBatteryLevel = batteryLevel;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        setConnectedIcon(viewHolder);
        setBatteryStatus(context, viewHolder);
    }

    /**
     * Puts the icon on the start side of the text and sets its drawable level to 1 when connected
     * and 0 otherwise, so a level-aware drawable can pick its state. The drawable read back is
     * null when the resource id is 0, hence the check.
     */
    private void setConnectedIcon(ViewHolder holder) {
        holder.mConnectedText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mConnectedImgResId, 0, 0, 0);
        Drawable connectedImg = holder.mConnectedText.getCompoundDrawablesRelative()[0];
        if (connectedImg != null) {
            connectedImg.setLevel(mIsDeviceConnected ? 1 : 0);
        }
    }

    /**
     * Example: level -1 becomes 255, shows the unknown text and sets drawable level 255; level 40
     * shows the remaining text formatted with 40 and sets drawable level 40. The level is folded
     * before the icon is set, so the icon gets 255 rather than the raw negative value.
     */
    private void setBatteryStatus(Context context, final ViewHolder viewHolder) {
        if(mBatteryLevel == UNKNOWN_LEVEL || mBatteryLevel < 0) {
            mBatteryLevel = UNKNOWN_LEVEL;
            viewHolder.mBatteryStatus.setText(context.getString(R.string.host_strings_unknown_battery_status_txt));
        } else {
            viewHolder.mBatteryStatus.setText(context.getString(R.string.host_strings_battery_remaining_txt, mBatteryLevel));
        }
        viewHolder.mBatteryStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mBatteryImgResId, 0, 0, 0);
        Drawable batteryImg = viewHolder.mBatteryStatus.getCompoundDrawablesRelative()[0];
        if (batteryImg != null) {
            // Note: Level is now set to the number too.
            batteryImg.setLevel(mBatteryLevel);
        }
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mConnectedText;
        public final TextView mBatteryStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            mConnectedText =
                    (TextView) itemView.findViewById(R.id.connected_view);
            mBatteryStatus =
                    (TextView) itemView.findViewById(R.id.battery_battery_status_view);
        }
    }

    /**
     * Factory to create {@link RecyclerView.ViewHolder}s for the ConnectionBatteryItem view.
     */
    public static class ConnectionBatteryItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.connection_battery_item, parent, false);
            // Tags the inflated row with this item's name before wrapping it in the holder.
            view.setTag(VIEW_TAG);
            return new ViewHolder(view);
        }
    }
}
