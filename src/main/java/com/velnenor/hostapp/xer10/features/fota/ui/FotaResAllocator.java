/*
 * Resolves the abstract string and drawable keys used by the shared FOTA UI into this app's
 * resources, so the card, notification and dialog code can ask for a resource by its role. Many
 * keys share one resource: every card title maps to the same title string, and every notification
 * icon maps to the same drawable. A key that is not listed resolves to null instead of throwing an
 * exception, so callers must handle a missing resource.
 */
package com.velnenor.hostapp.xer10.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.velnenor.hdl.features.fota.controller.DrawableResType;
import com.velnenor.hdl.features.fota.controller.FotaResProvider;
import com.velnenor.hdl.features.fota.controller.StringResType;
import com.velnenor.hostapp.xea10.R;

/**
 * Class that provides Strings and Drawables.
 */
public class FotaResAllocator implements FotaResProvider {

    /**
     * Each call uses this context to read resources, and drawables also use its theme.
     */
    private Context mContext;

    /**
     * Constructor.
     *
     * @param context context
     */
    public FotaResAllocator(final Context context) {
        mContext = context;
    }

    @Override
    public String getString(final StringResType type) {
        // -1 means that no resource was chosen. It stays -1 when the switch has no case for the
        // type.
        int stringId = -1;

        // Cases that fall through share one resource. For example, AVAILABLE_CARD_MESSAGE and
        // TRANSFER_COMPLETE_CARD_MESSAGE both resolve to the description text. A null type throws
        // NullPointerException here, as any enum switch does.
        switch (type) {
            case AVAILABLE_CARD_MESSAGE:
            case TRANSFER_COMPLETE_CARD_MESSAGE:
                stringId = R.string.host_strings_firmware_update_description_txt;
                break;
            case AVAILABLE_CARD_TITLE:
            case PREPARING_CARD_TITLE:
            case TRANSFERRING_CARD_TITLE:
            case VALIDATING_CARD_TITLE:
            case TRANSFER_COMPLETE_CARD_TITLE:
            case REBOOTING_CARD_TITLE:
            case COMPLETE_CARD_TITLE:
            case FAILED_CARD_TITLE:
                stringId = R.string.host_strings_firmware_update_title_txt;
                break;
            case AVAILABLE_CARD_BUTTON:
            case TRANSFER_COMPLETE_CARD_BUTTON:
            case FAILED_CARD_BUTTON:
                stringId = R.string.host_strings_firmware_update_button_txt;
                break;
            case PREPARING_CARD_MESSAGE:
            case TRANSFERRING_CARD_MESSAGE:
            case VALIDATING_CARD_MESSAGE:
            case REBOOTING_CARD_MESSAGE:
                stringId = R.string.host_strings_firmware_update_tips_txt;
                break;
            case PREPARING_CARD_PROGRESS:
            case TRANSFERRING_CARD_PROGRESS:
            case REBOOTING_CARD_PROGRESS:
                stringId = R.string.host_strings_firmware_update_process_txt;
                break;
            // Only the validating progress line uses the restart text. The other progress keys use
            // the process text.
            case VALIDATING_CARD_PROGRESS:
                stringId = R.string.host_strings_firmware_update_restart_txt;
                break;
            case COMPLETE_CARD_MESSAGE:
                stringId = R.string.host_strings_firmware_update_complete_txt;
                break;
            // The low-battery dialog button reuses the text of the complete button.
            case COMPLETE_CARD_BUTTON:
            case LOW_BATTERY_DIALOG_BUTTON:
                stringId = R.string.host_strings_firmware_update_complete_button_txt;
                break;
            case FAILED_CARD_MESSAGE:
                stringId = R.string.host_strings_firmware_update_failure_txt;
                break;
            case LOW_BATTERY_DIALOG_TITLE:
                stringId = R.string.host_strings_low_battery_for_update_title_txt;
                break;
            case LOW_BATTERY_DIALOG_MESSAGE:
                stringId = R.string.host_strings_low_battery_for_update_description_txt;
                break;
            // Unlisted keys leave stringId at -1, which makes the method return null.
            default:
                break;
        }

        // Resolution happens at call time, so the text follows the context's current
        // configuration.
        if (stringId != -1) {
            return mContext.getResources().getString(stringId);
        }
        return null;
    }

    @Override
    public Drawable getDrawable(final DrawableResType type) {
        int drawableId = -1;

        switch (type) {
            case AVAILABLE_NOTIFICATION_ICON:
            case PREPARING_NOTIFICATION_ICON:
            case TRANSFERRING_NOTIFICATION_ICON:
            case VALIDATING_NOTIFICATION_ICON:
            case TRANSFER_COMPLETE_NOTIFICATION_ICON:
            case REBOOTING_NOTIFICATION_ICON:
            case COMPLETE_NOTIFICATION_ICON:
            case FAILED_NOTIFICATION_ICON:
                drawableId = R.drawable.host_notification_update_icon;
                break;
            case AVAILABLE_CARD_BACKGROUND_IMG:
            case PREPARING_CARD_BACKGROUND_IMG:
            case TRANSFERRING_CARD_BACKGROUND_IMG:
            case VALIDATING_CARD_BACKGROUND_IMG:
            case TRANSFER_COMPLETE_CARD_BACKGROUND_IMG:
            case REBOOTING_CARD_BACKGROUND_IMG:
            case FAILED_CARD_BACKGROUND_IMG:
                drawableId = R.drawable.host_update_background_image;
                break;
            // The complete card is the only card that gets its own image. Every other card
            // background shares one drawable.
            case COMPLETE_CARD_BACKGROUND_IMG:
                drawableId = R.drawable.host_update_complete_image;
                break;
            default:
                break;
        }

        if (drawableId != -1) {
            // On API 21 and above, the theme-aware overload resolves theme attributes in the
            // drawable. Older versions do not have that overload and use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return mContext.getResources().getDrawable(drawableId, mContext.getTheme());
            } else {
                return mContext.getResources().getDrawable(drawableId);
            }
        }
        return null;
    }
}
