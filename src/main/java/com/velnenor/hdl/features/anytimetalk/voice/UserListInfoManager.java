/*
 * Builds and refreshes the per-user items for the controller's target group and keeps their
 * talking and online flags current. setUserInfo() reads the own user info, the group users and the
 * talking members from AnytimeTalkVoiceController. It then removes items for entries with a
 * positive guest id, appends offline placeholders for pending invitations, and has
 * AnytimeTalkUserItemProvider create the items. The other public methods use the cached own user
 * and talking-member map to toggle item flags, start or stop timer and status animations, and
 * track talk errors per user id. Only updateMembersInfo refreshes the cached fields, so callers
 * that depend on mMyUserInfo need setUserInfo() to have succeeded first.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingStatusAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItemProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListInfoManager {
    private static final Class<UserListInfoManager> LOG_TAG = UserListInfoManager.class;

    private Context mContext;

    /**
     * Stays null until updateMembersInfo finds info for the target group; while it is null, the
     * own-user methods have nothing to match.
     */
    private UserInfo mMyUserInfo;
    private String mMyId;

    /**
     * Replaced on each refresh; updateOpenGuests appends placeholders to it, so the list the
     * controller returns must accept add().
     */
    private List<UserInfo> mUserInfoList;
    /**
     * Used as a set: each key maps to itself, and lookups only use containsKey.
     */
    private Map<String, String> mTalkingMembersMap;

    /**
     * Keyed by user id. A null error type removes the entry, and clearTalkError empties the map.
     */
    private Map<String, ConnectionEventListener.TalkErrorType> mTalkErrorMap = new HashMap<>();

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    public UserListInfoManager(Context context) {
        mContext = context;
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
    }

    /**
     * Returns without changing the cache if the controller is not initialized or there is no
     * target group, so earlier values remain.
     */
    private void updateMembersInfo(String groupId) {
        HostAppLog.d(LOG_TAG, "updateMembersInfo()");

        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        if (groupId == null) {
            return;
        }

        mMyUserInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
        // mMyId is cleared together with a missing own user, which makes
        // handleOtherTalkTimeAnimation skip later calls.
        mMyId = mMyUserInfo != null ? mMyUserInfo.getId() : null;
        mUserInfoList = mAnytimeTalkVoiceController.getGroupUsers(groupId);

        updateTalkingMembers(groupId);
    }

    /**
     * For each fetched user with a positive guest id, removes the group item keyed by that guest
     * id as a string; entries with a guest id of zero or less are left alone.
     */
    private void removeInvalidUserInfo() {
        for (UserInfo userInfo : mUserInfoList) {
            if (userInfo.getGuestId() > 0) {
                AnytimeTalkGroupItem.removeUser(String.valueOf(userInfo.getGuestId()));
            }
        }
    }

    /**
     * Each non-empty invited id becomes an offline UserInfo whose id is the guest id as a string.
     * For guest id 3, the id is "3" and the name is the guest text formatted with 3, followed by
     * the invite status text in parentheses.
     */
    private void updateOpenGuests(String groupId) {
        List<String> invitedIdList = mAnytimeTalkVoiceController.getInvitedIdList(groupId);
        for (String invitedId : invitedIdList) {
            if (!TextUtils.isEmpty(invitedId)) {
                int guestId = mAnytimeTalkVoiceController.getGuestIdFromInvitedId(groupId, invitedId);
                String guestIdStr = String.valueOf(guestId);
                String guestName = mAnytimeTalkVoiceController.getString(mContext.getString(R.string.strings_att_guest_txt), Integer.valueOf(guestId))
                        + " (" + mAnytimeTalkVoiceController.getString(mContext.getString(R.string.strings_att_invite_status_txt)) + ")";

                UserInfo participant = new UserInfo(guestIdStr, guestName, OnlineState.OFFLINE, false, guestId);
                mUserInfoList.add(participant);
            }
        }
    }

    /**
     * Only TALKING sets the flag; any other state clears it. If the provider returns no item,
     * nothing changes.
     */
    public void updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState talkState) {
        HostAppLog.d(LOG_TAG, "updateMyTalkingStatus() talkState : " + talkState.name());

        AnytimeTalkUserItem myItem = AnytimeTalkUserItemProvider.getTargetUserItem(mMyUserInfo);
        if (myItem != null) {
            myItem.setIsTalking(AnytimeTalkVoiceController.TalkState.TALKING == talkState);
        }
    }

    public void updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState talkState, UserInfo userInfo) {
        HostAppLog.d(LOG_TAG, "updateUserTalkingStatus() talkState : " + talkState.name());

        AnytimeTalkUserItem userItem = AnytimeTalkUserItemProvider.getTargetUserItem(userInfo);
        if (userItem != null) {
            userItem.setIsTalking(AnytimeTalkVoiceController.TalkState.TALKING == talkState);
        }
    }

    public void updateMyOnlineStatus(OnlineState onlineState) {
        updateOnlineStatus(onlineState, mMyUserInfo);
    }

    public void updateOtherOnlineStatus(OnlineState onlineState, UserInfo userInfo) {
        updateOnlineStatus(onlineState, userInfo);
    }

    /**
     * setUserInfo() runs first so that the provider's items reflect the current group before the
     * target item is looked up.
     */
    private void updateOnlineStatus(OnlineState onlineState, UserInfo userInfo) {
        HostAppLog.d(LOG_TAG, "updateOnlineStatus() onlineState : " + onlineState.name());

        setUserInfo();

        AnytimeTalkUserItem userItem = AnytimeTalkUserItemProvider.getTargetUserItem(userInfo);
        if (userItem != null) {
            userItem.setIsOnline(OnlineState.ONLINE == onlineState);
            // Going offline also clears talking, so an offline user is never shown as talking. A
            // state that is neither ONLINE nor OFFLINE only clears the online flag.
            if (OnlineState.OFFLINE == onlineState) {
                userItem.setIsTalking(false);
            }
        }
    }

    /**
     * Users with a null id are ignored; a null error type clears that user's entry.
     */
    public void updateTalkError(ConnectionEventListener.TalkErrorType talkErrorType, UserInfo userInfo) {
        if (userInfo.getId() != null) {
            if (talkErrorType == null) {
                mTalkErrorMap.remove(userInfo.getId());
            } else {
                mTalkErrorMap.put(userInfo.getId(), talkErrorType);
            }
        }
    }

    /**
     * Refreshes the items first, then gives every item's user the same error type, overwriting
     * earlier entries.
     */
    public void updateTalkErrorAll(ConnectionEventListener.TalkErrorType talkErrorType) {
        setUserInfo();

        for (AnytimeTalkUserItem userItem : AnytimeTalkGroupItem.getList()) {
            mTalkErrorMap.put(userItem.getUserId(), talkErrorType);
        }
    }

    public void clearTalkError() {
        mTalkErrorMap.clear();
    }

    /**
     * Returns the live map, so changes a caller makes also affect this manager.
     */
    public Map<String, ConnectionEventListener.TalkErrorType> getTalkErrorMap() {
        return mTalkErrorMap;
    }

    public void handleMyTalkTimeAnimation(TalkingTimerAnimation talkTimeAnimation, AnytimeTalkVoiceController.TalkState talkState) {
        handleTalkTimeAnimation(talkTimeAnimation, talkState);
    }

    /**
     * Runs only when userInfo has the same id as the cached own user; for any other user, or
     * before the own user is known, it returns.
     */
    public void handleOtherTalkTimeAnimation(TalkingTimerAnimation talkTimeAnimation, AnytimeTalkVoiceController.TalkState talkState, UserInfo userInfo) {
        if (mMyUserInfo == null || mMyId == null || !mMyId.equals(userInfo.getId())) {
            return;
        }
        handleTalkTimeAnimation(talkTimeAnimation, talkState);
    }

    /**
     * A null animation is ignored. TALKING starts it, NOT_TALKING stops it, and any other state
     * leaves it unchanged.
     */
    private void handleTalkTimeAnimation(TalkingTimerAnimation talkTimeAnimation, AnytimeTalkVoiceController.TalkState talkState) {
        HostAppLog.d(LOG_TAG, "handleTalkTimeAnimation() talkState : " + talkState.name());

        if (talkTimeAnimation == null) {
            return;
        }

        if (AnytimeTalkVoiceController.TalkState.TALKING == talkState) {
            talkTimeAnimation.start();
        } else if (AnytimeTalkVoiceController.TalkState.NOT_TALKING == talkState) {
            talkTimeAnimation.stop();
        }
    }

    /**
     * Rebuilds the talking-member map first, so the result reflects the controller at call time
     * rather than at the last setUserInfo().
     */
    public void setTalkingStatusAnimation(AnytimeTalkUserItem item, ImageView talkingStatus) {
        HostAppLog.d(LOG_TAG, "setTalkingStatusAnimation() userId : " + item.getUserId());

        updateTalkingMembers();

        // A user counts as talking only when listed as a talking member and also online.
        if (mTalkingMembersMap.containsKey(item.getUserId()) && item.isOnline()) {
            item.setIsTalking(true);
        } else {
            item.setIsTalking(false);
        }

        // The ImageView's drawable must be an AnimationDrawable. It is started when talking and
        // stopped otherwise.
        AnimationDrawable drawable = (AnimationDrawable) talkingStatus.getDrawable();

        if (item.isTalking()) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }

    /**
     * Safe to call repeatedly; every early return leaves the existing items unchanged.
     */
    public void setUserInfo() {
        HostAppLog.d(LOG_TAG, "setUserInfo()");

        if (mAnytimeTalkVoiceController == null) {
            return;
        }

        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();

        updateMembersInfo(groupId);

        // If the own user is unknown or the group has no users, no items are removed or created.
        if (mMyUserInfo == null || mUserInfoList == null || mUserInfoList.isEmpty()) {
            HostAppLog.d(LOG_TAG, "setUserInfo() could not find userInfo");
            return;
        }

        // Order matters: guest items are removed before placeholders are appended and the items
        // are created from the updated list.
        removeInvalidUserInfo();
        updateOpenGuests(groupId);
        AnytimeTalkUserItemProvider.createMyUserItem(mMyUserInfo, mTalkingMembersMap);

        // The own user is skipped by id because createMyUserItem already handled it; null entries
        // are also skipped.
        for (UserInfo userInfo : mUserInfoList) {
            if (userInfo != null && !userInfo.getId().equals(mMyUserInfo.getId())
                    ) {
                AnytimeTalkUserItemProvider.createOtherUserItem(userInfo, mTalkingMembersMap);
            }
        }
        // The list is sorted only when the own user owns the group.
        if (mMyUserInfo.isOwner()) {
            AnytimeTalkGroupItem.sortList();
        }
    }

    /**
     * Uses the controller's current target group; it keeps the old map when the controller is not
     * initialized or there is no target group.
     */
    private void updateTalkingMembers() {
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
        if (groupId == null) {
            return;
        }

        updateTalkingMembers(groupId);
    }

    /**
     * Builds a new map instead of clearing the old one. A null list gives an empty map; ["a", "b"]
     * gives {a=a, b=b}.
     */
    private void updateTalkingMembers(String groupId) {
        HostAppLog.d(LOG_TAG, "updateTalkingMembers()");

        List<String> talkingMembers = mAnytimeTalkVoiceController.getTalkingMembers(groupId);

        mTalkingMembersMap = new HashMap<>();

        if (talkingMembers != null) {
            for (String talkingMember : talkingMembers) {
                mTalkingMembersMap.put(talkingMember, talkingMember);
            }
        }
    }

    /**
     * Stops the status animation of each current group item that has one; items without an
     * animation are skipped.
     */
    public void stopAllTalkStatusAnimation() {
        for (AnytimeTalkUserItem userItem : AnytimeTalkGroupItem.getList()) {
            TalkingStatusAnimation talkingStatusAnimation = userItem.getTalkingStatusAnimation();
            if (talkingStatusAnimation != null) {
                talkingStatusAnimation.stopAnimation();
            }
        }
    }
}
