/*
 * A UserListAdapter for the long-press tutorial, created with the OOBE icon type, that colours
 * each user's name by online state: primary dark text when online, disabled dark text when
 * offline.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

/**
 * Adapter for Anytime Talk Long press tutorial activity.
 */
public class LongPressTutorialUserListAdapter extends UserListAdapter {
    private static final Class<LongPressTutorialUserListAdapter> LOG_TAG = LongPressTutorialUserListAdapter.class;

    /**
     * Constructor.
     *
     * @param context Application context.
     */
    public LongPressTutorialUserListAdapter(Context context) {
        super(context, IconType.OOBE);
    }

    @Override
    void switchUserNameColor(TextView nameText, boolean isOnline) {
        // Overrides the base class's name-colour hook; mContext is inherited from UserListAdapter.
        HostAppLog.d(LOG_TAG, "switchUserNameColor() isOnline : " + String.valueOf(isOnline));
        if (isOnline) {
            nameText.setTextColor(ContextCompat.getColor(mContext, R.color.text_w1_dark_primary_color));
        } else {
            nameText.setTextColor(ContextCompat.getColor(mContext, R.color.text_w3_dark_disabled_color));
        }
    }

}
