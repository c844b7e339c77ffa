/*
 * Renders the talk group's member list, where each row shows a user name styled by self and online
 * state, a talking icon and an error icon. Each update method first hands the event to a
 * UserListInfoManager, then refills the adapter from AnytimeTalkGroupItem.getList() and notifies,
 * so getView reads back whatever the group list and the manager hold after the event. The two
 * animation methods only forward to the manager and do not reload rows. The IconType fixed at
 * construction picks which named drawables the rows use, and OOBE also adds a margin above every
 * row after the first.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.UserListInfoManager;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;

public class UserListAdapter extends ArrayAdapter<AnytimeTalkUserItem> {
    /**
     * Picks the row style. OOBE switches both the error and talking-icon drawables and shows row
     * margins, while CARD and SETTINGS both take the card drawables here.
     */
    public enum IconType {
        CARD, OOBE, SETTINGS
    }

    private static final Class<UserListAdapter> LOG_TAG = UserListAdapter.class;
    private final IconType mIconType;
    /**
     * Holds the talking, online and error state, and handles talking-status animations. The
     * adapter delegates every state event to it before reloading rows.
     */
    private UserListInfoManager mUserListInfoManager;
    private LayoutInflater mLayoutInflater;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    protected Context mContext;

    public UserListAdapter(Context context, IconType iconType) {
        // getView inflates list_item_anytime_talk_user itself and never calls super, so this stock
        // layout is only what the ArrayAdapter constructor requires.
        super(context, android.R.layout.simple_list_item_1);

        mIconType = iconType;
        mLayoutInflater = LayoutInflater.from(context);
        mUserListInfoManager = new UserListInfoManager(context);
        mContext = context;

        // Relies on mUserListInfoManager having been created just above. Any talking animations
        // still running are stopped before the first row is built.
        stopAllTalkStatusAnimation();
        // Fetched by feature key. getView and the view holder both load drawables through it by
        // name, so it must be set before the first row is drawn.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HostAppLog.d(LOG_TAG, "getView() position : " + position);
        UserListViewHolder holder;
        final AnytimeTalkUserItem item = getItem(position);
        String userId = item.getUserId();
        // A new row gets a holder that looks up and fills the talking icon once and records the
        // user id. A recycled row reuses its tag, and the stored id is replaced only when the row
        // now shows a different user.
        if (convertView == null) {
            HostAppLog.d(LOG_TAG, "convertView is null");
            convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_user, parent, false);
            holder = new UserListViewHolder(convertView);
            holder.setUserId(userId);
            convertView.setTag(holder);
        } else {
            holder = (UserListViewHolder) convertView.getTag();
            if (!userId.equals(holder.getUserId().toString())) {
                holder.setUserId(userId);
                convertView.setTag(holder);
            }
        }

        final TextView userNameText = (TextView) convertView.findViewById(R.id.user_name);
        // Defaults to the card error drawable. OOBE replaces it and shows the margin only for rows
        // after the first: positions 1 and 2 get the margin, position 0 does not.
        int errorStringResourceId = R.string.icon_talk_card_status_error;
        final View marginView = convertView.findViewById(R.id.item_margin);
        // Reset on every bind, because a recycled row from a later position may still have its
        // margin visible.
        marginView.setVisibility(View.GONE);
        if (mIconType == IconType.OOBE) {
            errorStringResourceId = R.string.icon_talk_oobe_status_error;
            if (position > 0) {
                marginView.setVisibility(View.VISIBLE);
            }
        }

        userNameText.setText(item.getUserName());

        final ImageView errorIcon = (ImageView) convertView.findViewById(R.id.talk_error_icon);
        // The drawable is resolved by a name read from a string resource, not by a drawable id.
        errorIcon.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(getContext().getString(errorStringResourceId)));
        HostAppLog.d(LOG_TAG, " holder : " + holder.getUserId().toString() + ", userId : " + userId);

        // The error icon is shown only on the user's own row. It is visible while the talk error
        // map has at least one entry.
        if (item.isSelf()) {
            if (mUserListInfoManager.getTalkErrorMap().size() > 0) {
                errorIcon.setVisibility(View.VISIBLE);
            } else {
                errorIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            errorIcon.setVisibility(View.INVISIBLE);
        }

        // Each helper sets a value in both branches, so a recycled row never keeps the previous
        // user's bold style, colour or icon visibility.
        switchUserNameTypeface(userNameText, item.isSelf());
        switchUserNameColor(userNameText, item.isOnline());
        switchTalkingIcon(holder, item.isTalking());

        // Gives the manager this item together with the row's talking icon, so the animation is
        // tied to the view that currently shows that user.
        mUserListInfoManager.setTalkingStatusAnimation(item, holder.mTalkingIcon);

        return convertView;
    }

    /**
     * Every update method keeps the same order: change state in the manager, clear, refill from
     * the group list, then notify, so that visible rows are redrawn through getView.
     */
    public void updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState talkState) {
        mUserListInfoManager.updateMyTalkingStatus(talkState);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    public void updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState talkState, UserInfo userInfo) {
        mUserListInfoManager.updateUserTalkingStatus(talkState, userInfo);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    public void updateMyOnlineStatus(OnlineState onlineState) {
        mUserListInfoManager.updateMyOnlineStatus(onlineState);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    public void updateOtherOnlineStatus(OnlineState onlineState, UserInfo userInfo) {
        mUserListInfoManager.updateOtherOnlineStatus(onlineState, userInfo);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    /**
     * After this, getView shows the error icon on the self row whenever the manager's talk error
     * map is non-empty.
     */
    public void updateTalkError(final ConnectionEventListener.TalkErrorType errorType, final UserInfo userInfo) {
        mUserListInfoManager.updateTalkError(errorType, userInfo);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    public void updateTalkErrorAll(final ConnectionEventListener.TalkErrorType errorType) {
        mUserListInfoManager.updateTalkErrorAll(errorType);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    public void clearTalkError() {
        mUserListInfoManager.clearTalkError();
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    /**
     * Only forwards to the manager. The adapter's rows are neither reloaded nor redrawn here.
     */
    public void handleMyTalkTimeAnimation(TalkingTimerAnimation talkingTimerAnimation, AnytimeTalkVoiceController.TalkState talkState) {
        mUserListInfoManager.handleMyTalkTimeAnimation(talkingTimerAnimation, talkState);
    }

    public void handleOtherTalkTimeAnimation(TalkingTimerAnimation talkingTimerAnimation, AnytimeTalkVoiceController.TalkState talkState, UserInfo userInfo) {
        mUserListInfoManager.handleOtherTalkTimeAnimation(talkingTimerAnimation, talkState, userInfo);
    }

    /**
     * No explicit notifyDataSetChanged follows. ArrayAdapter's clear and addAll notify on their
     * own while notify-on-change is left at its default.
     */
    public void refreshUserInfo() {
        HostAppLog.d(LOG_TAG, "refreshUserInfo()");
        mUserListInfoManager.setUserInfo();

        clear();
        addAll(AnytimeTalkGroupItem.getList());
    }

    public void stopAllTalkStatusAnimation() {
        mUserListInfoManager.stopAllTalkStatusAnimation();
    }

    protected void switchUserNameTypeface(TextView userNameText, boolean isMySelf) {
        HostAppLog.d(LOG_TAG, "switchUserNameTypeface() isMySelf : " + String.valueOf(isMySelf));
        if (isMySelf) {
            userNameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            userNameText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    /**
     * Colours are read through mContext, the same context the constructor passes to super.
     */
    void switchUserNameColor(TextView userNameText, boolean isOnline) {
        HostAppLog.d(LOG_TAG, "switchUserNameColor() isOnline : " + String.valueOf(isOnline));
        if (isOnline) {
            userNameText.setTextColor(ContextCompat.getColor(mContext, R.color.anytime_talk_online_user_color));
        } else {
            userNameText.setTextColor(ContextCompat.getColor(mContext, R.color.anytime_talk_offline_user_color));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when a
     * user starts or stops talking.
     */
    protected void switchTalkingIcon(UserListViewHolder holder, boolean isTalking) {
        HostAppLog.d(LOG_TAG, "switchTalkingIcon() isTalking : " + String.valueOf(isTalking));
        if (isTalking) {
            holder.mTalkingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mTalkingIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches a row's talking icon and the id of the user last bound to it. As an inner class it
     * reads the adapter's icon type and controller.
     */
    protected class UserListViewHolder {
        /**
         * Object-typed. getView stores String ids here and compares them through toString.
         */
        protected Object mUserId = null;
        protected ImageView mTalkingIcon;

        protected UserListViewHolder(View rootView) {
            // Chosen once per inflated row. Because mIconType is final, a recycled row's drawable
            // always matches the adapter's type.
            int idLabelOfAnimVectorDrawable = R.string.anytime_talk_card_status_anim;
            if (mIconType == IconType.OOBE) {
                idLabelOfAnimVectorDrawable = R.string.anytime_talk_oobe_status_anim;
            }

            mTalkingIcon = (ImageView) rootView.findViewById(R.id.talking_icon);
            mTalkingIcon.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(getContext().getString(idLabelOfAnimVectorDrawable)));
        }

        protected void setUserId(Object userId) {
            mUserId = userId;
        }

        protected Object getUserId() {
            return mUserId;
        }
    }
}
