/*
 * Builds the rows of the Anytime Talk settings list from items that each pair a SettingsType with
 * a title. The type picks one of four layouts: a section header, an icon row for invite and
 * notify, a no-group row, or a normal row with a divider. Binding sets the title, an icon for the
 * two icon types, and an enabled or disabled text colour. The notify item's colour depends on the
 * state given to setOnlineState and on the member list from AnytimeTalkMemberListManager, both
 * read at bind time.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.List;

/**
 * This is the Adapter to show Anytime Talk settings.
 */

public class AnytimeTalkSettingsAdapter extends ArrayAdapter<AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem> {
    /**
     * View types must run from 0 to VIEW_TYPE_COUNT - 1, so adding a layout means adding a
     * constant and raising the count.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_CATEGORY = 1;
    private static final int VIEW_TYPE_ICON = 2;
    private static final int VIEW_TYPE_NO_GROUP = 3;
    private static final int VIEW_TYPE_COUNT = 4;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private final AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;
    /**
     * Starts as OFFLINE, which keeps the notify item disabled until setOnlineState is called.
     */
    private OnlineState mMyOnlineState = OnlineState.OFFLINE;

    /**
     * Constructor.
     * @param context Application context.
     */
    public AnytimeTalkSettingsAdapter(Context context) {
        // The base class layout is not used, because getView inflates its own layouts.
        super(context, android.R.layout.simple_list_item_1);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(context);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AnytimeTalkSettingsItem item = getItem(position);

        return getView(item, convertView, parent);
    }

    @NonNull
    public View getView(AnytimeTalkSettingsItem item, @Nullable View convertView, @NonNull ViewGroup parent) {
        int viewType = getItemViewType(item);
        // A view is inflated only when none is given; ListView recycles views by getItemViewType,
        // so a reused view has the matching layout.
        if (convertView == null) {
            if (viewType == VIEW_TYPE_CATEGORY) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_settings_category, parent, false);
            } else if (viewType == VIEW_TYPE_ICON) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_settings_icon, parent, false);
            } else if (viewType == VIEW_TYPE_NO_GROUP) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_settings_member, parent, false);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_settings, parent, false);
            }
        }

        TextView titleTextView;
        ImageView iconImageView = null;
        if (viewType == VIEW_TYPE_CATEGORY) {
            titleTextView = (TextView) convertView.findViewById(R.id.anytime_talk_category_title);
        } else if (viewType == VIEW_TYPE_ICON) {
            titleTextView = (TextView) convertView.findViewById(R.id.category_title);
            iconImageView = (ImageView) convertView.findViewById(R.id.category_icon);
        } else if (viewType == VIEW_TYPE_NO_GROUP) {
            titleTextView = (TextView) convertView.findViewById(R.id.user_name);
        } else {
            titleTextView = (TextView) convertView.findViewById(R.id.title);
            // The divider visibility is set each time the view is bound.
            if (item != null) {
                // Divider visibility is set on every bind, so a recycled row never keeps the
                // previous item's choice.
                hideDividerIfNeeds(item, convertView);
            }
        }

        if (titleTextView != null) {
            String title = null;
            Drawable drawable = null;

            if (item != null) {
                AnytimeTalkSettingsAdapter.SettingsType type = item.getType();

                if (type == AnytimeTalkSettingsAdapter.SettingsType.INVITE_NEW_MEMBER) {
                    drawable = mAnytimeTalkVoiceController.getDrawable(getContext().getString(R.string.icon_talk_invite));
                } else if (type == AnytimeTalkSettingsAdapter.SettingsType.NOTIFY_OFFLINE_MEMBER) {
                    drawable = mAnytimeTalkVoiceController.getDrawable(getContext().getString(R.string.icon_talk_notify));
                }

                // Section headers keep the colour from their layout; every other row shows whether
                // it is enabled.
                if (viewType != VIEW_TYPE_CATEGORY) {
                    if (isEnabled(item)) {
                        titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.anytime_talk_settings_enabled_color));
                    } else {
                        titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.anytime_talk_settings_disabled_color));
                    }
                }

                title = item.getTitle();
            }

            // An icon is applied only when the type has a drawable and the layout has an icon
            // view.
            if (drawable != null && iconImageView != null) {
                iconImageView.setImageDrawable(drawable);
            }

            titleTextView.setText(title);
        }

        return convertView;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int getItemViewType(int position) {
        // Delegates to the item-based version so that position-based and item-based calls pick the
        // same layout.
        return getItemViewType(getItem(position));
    }

    /**
     * Get view type.
     * @param item Settings item.
     * @return Item view type.
     */
    public int getItemViewType(AnytimeTalkSettingsItem item) {
        int viewType = VIEW_TYPE_NORMAL;
        if (item != null) {
            AnytimeTalkSettingsAdapter.SettingsType type = item.getType();
            switch (type) {
                case SECTION:
                    viewType = VIEW_TYPE_CATEGORY;
                    break;
                case INVITE_NEW_MEMBER:
                case NOTIFY_OFFLINE_MEMBER:
                    viewType = VIEW_TYPE_ICON;
                    break;
                case NO_GROUP_INFO:
                    viewType = VIEW_TYPE_NO_GROUP;
                    break;
                default:
                    viewType = VIEW_TYPE_NORMAL;
                    break;
            }
        }

        return viewType;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public enum SettingsType {
        SECTION,
        INVITE_NEW_MEMBER,
        NOTIFY_OFFLINE_MEMBER,
        HOW_TO_START_TALK,
        WHAT_IS_ANYTIME_TALK,
        HOW_TO_USE_GESTURE_SOUND,
        ONLINE_OFFLINE,
        VOICE_STAMP,
        CREATE_NEW_GROUP,
        JOIN_NEW_GROUP,
        NO_GROUP_INFO
    }

    public static class AnytimeTalkSettingsItem {
        private final SettingsType mType;
        private final String mTitle;

        /**
         * Constructor.
         * @param type Item type
         * @param title Item title
         */
        public AnytimeTalkSettingsItem(SettingsType type, String title) {
            mType = type;
            mTitle = title;
        }

        public SettingsType getType() {
            return mType;
        }

        public String getTitle() {
            return mTitle;
        }

    }

    /**
     * Set the online state to be used in the adapter (e.g. to be able to handle disabled items).
     * @param onlineState the current online state
     */
    public void setOnlineState(OnlineState onlineState) {
        // Does not notify the adapter, so the new state shows on the next bind.
        mMyOnlineState = onlineState;
    }

    /**
     * Used here only to choose the text colour in getView. The no-group row is always shown as
     * disabled, and every other type except notify is always shown as enabled.
     */
    private boolean isEnabled(AnytimeTalkSettingsItem item) {
        boolean enabled = true;
        switch (item.getType()) {
            case NO_GROUP_INFO:
                enabled = false;
                break;
            case NOTIFY_OFFLINE_MEMBER:
                enabled = false;
                // Notify is enabled only when the own state is not OFFLINE, the list has at least
                // two users, and any one of them is OFFLINE. For example, online with three users,
                // one of them offline, gives enabled; two users both online gives disabled.
                if (mMyOnlineState != OnlineState.OFFLINE) {
                    // Disabled Notification item when no one offline
                    List<UserInfo> userInfoList = mAnytimeTalkMemberListManager.getUserList();
                    if (userInfoList != null && userInfoList.size() > 1) { // at least two people
                        for (UserInfo userInfo : userInfoList) {
                            if (userInfo.getOnlineState() == OnlineState.OFFLINE) {
                                enabled = true;
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return enabled;
    }

    /**
     * Hides the divider under the three listed types and shows it under every other type.
     */
    private void hideDividerIfNeeds(AnytimeTalkSettingsItem item, View view) {
        AnytimeTalkSettingsAdapter.SettingsType type = item.getType();
        switch (type) {
            case HOW_TO_USE_GESTURE_SOUND:
            case VOICE_STAMP:
            case JOIN_NEW_GROUP:
                if (view != null) {
                    View divider = view.findViewById(R.id.divider);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                if (view != null) {
                    View divider = view.findViewById(R.id.divider);
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
