/*
 * Connects a member-list screen to the voice controller taken from the feature registry, and turns
 * the controller's connection events into three callback notifications. Most membership and talk
 * events become onMemberStateChanged, so the receiver re-reads state through the query methods.
 * Every query finds its group by taking the first entry of the controller's group list, so with no
 * group it returns null, 0 or GUEST_ID_ERROR. Events reach the callback only between startListen
 * and stopListen. Each user item carries a talking flag, and the item's TalkingStatusAnimation is
 * started or stopped to match that flag.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingStatusAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItemProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for managing Anytime talk member list.
 */
public class AnytimeTalkMemberListManager {
    private static final Class<AnytimeTalkMemberListManager> LOG_TAG = AnytimeTalkMemberListManager.class;

    /**
     * Callback of AnytimeTalkMemberListManager
     */
    public interface Callback {

        /**
         * Called when count or states (online or talking) of group members changed.
         *
         * @param groupId GroupId
         */
        void onMemberStateChanged(@NonNull String groupId);

        /**
         * Called when my online state changed.
         *
         * @param groupId     GroupId
         * @param onlineState Online state result
         */
        void onMyOnlineStateChanged(@NonNull String groupId, OnlineState onlineState);

        /**
         * Called when group becomes protected.
         *
         * @param groupId GroupId
         */
        void onGroupProtected(@NonNull String groupId);
    }

    /**
     * Set once in the constructor; every query, registration and removal goes through it.
     */
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * Null before startListen and after stopListen; every forwarding path checks it, so events
     * outside that window are dropped.
     */
    private Callback mCallback;
    /**
     * Used as a set of talking user IDs, with each key mapped to itself. It stays null until
     * updateUserInfo first gets past its checks, and each refresh replaces it with a new map.
     */
    private Map<String, String> mTalkingMembersMap;
    /**
     * Only logs onError, onNetworkStateChanged, the avatar sound events and onGroupUnprotected,
     * and ignores onTalkError. Talk events here never touch item talking flags; they only ask the
     * callback to refresh.
     */
    private ConnectionEventListener mConnectionEventListener = new ConnectionEventListener() {
        @Override
        public void onUserFound(@NonNull String groupId, @NonNull UserInfo info) {
            HostAppLog.d(LOG_TAG, "onUserFound " + info.getId());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onMyTalkStarted(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStarted");
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onMyTalkStopped(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStopped");
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onTalkStarted(@NonNull String groupId, @NonNull UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStarted " + userInfo.getId());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onTalkStopped(@NonNull String groupId, @NonNull UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStopped " + userInfo.getId());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onError(@Nullable String groupId, @NonNull ErrorType errorType) {
            HostAppLog.d(LOG_TAG, "onError " + errorType);
        }

        @Override
        public void onAvatarSoundReceived(@NonNull String groupId,
                @NonNull String userId,
                @NonNull AvatarSound.Type type,
                @NonNull String url) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundReceived " + type);
        }

        @Override
        public void onAvatarSoundArrived(@NonNull String groupId,
                @NonNull AvatarSound.Type type,
                @NonNull String userId) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundArrived " + type);
        }

        @Override
        public void onGroupProtected(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupProtected " + groupId);
            if (mCallback != null) {
                mCallback.onGroupProtected(groupId);
            }
        }

        @Override
        public void onGroupUnprotected(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupUnprotected " + groupId);
        }

        @Override
        public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
            HostAppLog.d(LOG_TAG, "onUserLeft " + userId);
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onOnlineStateChanged(@NonNull String groupId, @NonNull UserInfo info) {
            HostAppLog.d(LOG_TAG, "onOnlineStateChanged " + info.getId() + " " + info.getOnlineState());
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }

        @Override
        public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull OnlineState onlineState) {
            HostAppLog.d(LOG_TAG, "onMyOnlineStateChanged " + onlineState);
            if (mCallback != null) {
                mCallback.onMyOnlineStateChanged(groupId, onlineState);
            }
        }

        @Override
        public void onNetworkStateChanged(boolean connected) {
            HostAppLog.d(LOG_TAG, "onNetworkStateChanged " + connected);
        }

        @Override
        public void onTalkError(@NonNull String groupId, @NonNull TalkErrorType errorType, UserInfo userInfo) {
        }

        @Override
        public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String accessId, int guestId) {
            HostAppLog.d(LOG_TAG, "onExpiredAccessIdRemoved " + accessId);
            if (mCallback != null) {
                mCallback.onMemberStateChanged(groupId);
            }
        }
    };

    /**
     * Constructor of AnytimeTalkMemberListManager
     *
     * @param context Context
     */
    public AnytimeTalkMemberListManager(Context context) {
        // The registered feature is cast to the controller type; if the feature is of another
        // type, the cast throws ClassCastException.
        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
    }

    /**
     * Start to listen to group state changes
     *
     * @param callback Callback
     */
    public void startListen(Callback callback) {
        HostAppLog.d(LOG_TAG, "startListen");

        // The callback is stored before registering, so any event delivered once registration
        // completes already has a target.
        mCallback = callback;

        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
    }

    /**
     * Stop to listen to group state changes
     */
    public void stopListen() {
        HostAppLog.d(LOG_TAG, "stopListen");

        // The listener is unregistered before the callback is cleared, so no event is forwarded
        // after this method returns.
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);

        mCallback = null;
    }

    /**
     * Get groupId
     *
     * @return String : GroupId
     */
    public String getGroupId() {
        String targetGroupId = null;

        List<Group> groupList = mAnytimeTalkVoiceController.getGroups();
        // Only the first group counts: with groups [A, B] every method here acts on A. A null or
        // empty list gives null.
        if (groupList != null && groupList.size() > 0) {
            targetGroupId = groupList.get(0).getId();
        }

        HostAppLog.d(LOG_TAG, "getGroupId: " + targetGroupId);
        return targetGroupId;
    }

    /**
     * Get my user information
     */
    public UserInfo getMyUserInfo() {
        String groupId = getGroupId();
        if (groupId == null) {
            return null;
        }

        // The result is null when there is no group, and it may also be null if the controller has
        // no entry.
        UserInfo myUserInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
        HostAppLog.d(LOG_TAG, "getMyUserInfo: " + (myUserInfo != null ? myUserInfo.getDisplayName() : "null"));
        return myUserInfo;
    }

    /**
     * Get user info list of group member
     *
     * @return List of user info
     */
    public List<UserInfo> getUserList() {
        String groupId = getGroupId();
        if (groupId == null) {
            return null;
        }

        List<UserInfo> groupUsers = mAnytimeTalkVoiceController.getGroupUsers(groupId);
        HostAppLog.d(LOG_TAG, "getUserList count:" + (groupUsers != null ? groupUsers.size() : "null"));
        return groupUsers;
    }

    /**
     * Get invited id list of group
     *
     * @return List of invited id
     */
    public List<String> getInvitedIdList() {
        String groupId = getGroupId();
        if (groupId == null) {
            return null;
        }

        List<String> invitedIdList = mAnytimeTalkVoiceController.getInvitedIdList(groupId);
        HostAppLog.d(LOG_TAG, "getInvitedIdList count:" + (invitedIdList != null ? invitedIdList.size() : "null"));
        return invitedIdList;
    }

    /**
     * Get invited member count.
     *
     * @return Invited member count.
     */
    public int getInvitedCount() {
        List<String> invitedIdList = getInvitedIdList();
        // A null list counts as 0, so the caller never sees null; three invited IDs give 3.
        return invitedIdList != null ? invitedIdList.size() : 0;
    }

    /**
     * Remove user.
     *
     * @param userId User id to be removed
     */
    public void removeUser(String userId) {
        String groupId = getGroupId();
        if (groupId == null) {
            return;
        }

        mAnytimeTalkVoiceController.removeUser(groupId, userId);
    }

    /**
     * Remove invited id to cancel an invitation.
     *
     * @param invitedId Invited id to be removed
     */
    public void removeInvitedId(String invitedId) {
        final String groupId = getGroupId();
        if (groupId == null) {
            return;
        }

        // groupId is final so the anonymous callback can capture it. Only CANCEL_INVITE_SUCCEEDED
        // triggers a refresh, and mCallback is read when the result arrives, so if stopListen has
        // run by then the result is dropped.
        mAnytimeTalkVoiceController.denyInvite(groupId, invitedId, new ReservedMemberEventCallback() {
            @Override
            public void onResult(@NonNull ResultType resultType) {
                if (resultType == ResultType.CANCEL_INVITE_SUCCEEDED) {
                    if (mCallback != null) {
                        mCallback.onMemberStateChanged(groupId);
                    }
                }
            }
        });
    }

    /**
     * Update my user talking status.
     *
     * @param talkState Talking state.
     */
    public void updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState talkState) {
        AnytimeTalkUserItem targetUserItem = AnytimeTalkUserItemProvider.getTargetUserItem(getMyUserInfo());
        if (targetUserItem != null) {
            // Only TALKING sets the flag; any other state, including null, clears it.
            targetUserItem.setIsTalking(AnytimeTalkVoiceController.TalkState.TALKING == talkState);
            handleTalkingStatusIconAnimation(targetUserItem);
        }
    }

    /**
     * Update user talking status.
     *
     * @param talkState Talking state.
     * @param userInfo  User information.
     */
    public void updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState talkState, UserInfo userInfo) {
        AnytimeTalkUserItem targetUserItem = AnytimeTalkUserItemProvider.getTargetUserItem(userInfo);
        if (targetUserItem != null) {
            targetUserItem.setIsTalking(AnytimeTalkVoiceController.TalkState.TALKING == talkState);
            handleTalkingStatusIconAnimation(targetUserItem);
        }
    }

    /**
     * Handle the TalkingStatus animation.
     *
     * @param item   Anytime talk user item.
     */
    private void handleTalkingStatusIconAnimation(AnytimeTalkUserItem item) {
        TalkingStatusAnimation animation = item.getTalkingStatusAnimation();
        // Items not yet bound through setTalkingStatusAnimation just keep the new flag; the flag
        // is applied when a view is bound.
        if (animation == null) {
            return;
        }

        if (item.isTalking()) {
            animation.startAnimation();
        } else {
            animation.stopAnimation();
        }
    }

    /**
     * Set talking status animation.
     *
     * @param item   Anytime talk user item.
     * @param iv     View showing the talking status.
     */
    public void setTalkingStatusAnimation(AnytimeTalkUserItem item, ImageView iv) {
        TalkingStatusAnimation animation = item.getTalkingStatusAnimation();

        // The talking snapshot is refreshed before it is read, so a rebound view shows the current
        // state rather than a stale flag.
        updateUserInfo();

        // Talking status is decided by user ID. If the map has never been built, every item is set
        // to not talking.
        if (mTalkingMembersMap != null && mTalkingMembersMap.containsKey(item.getUserId())) {
            item.setIsTalking(true);
        } else {
            item.setIsTalking(false);
        }

        // The animation is created once per item and reused on later binds.
        if (animation == null) {
            animation = new TalkingStatusAnimation();
            animation.setTalkingStatusView(iv);
            item.setTalkingStatusAnimation(animation);
        }

        // The animation is pointed at the given view on every call, because the same item can be
        // bound to a different ImageView later.
        animation.setTalkingStatusView(iv);
        // A running animation is stopped here when the item is not talking.
        if (item.isTalking()) {
            animation.startAnimation();
        } else {
            animation.stopAnimation();
        }
    }

    private void updateUserInfo() {
        HostAppLog.d(LOG_TAG, "updateUserInfo()");

        // If the controller is not initialized or has no target group, the previous snapshot is
        // left in place unchanged.
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        // The group comes from the controller's target group, not from the first group that
        // getGroupId uses.
        String namespace = mAnytimeTalkVoiceController.getTargetGroupId();
        if (namespace == null) {
            return;
        }
        List<String> talkingMemberList = mAnytimeTalkVoiceController.getTalkingMembers(namespace);
        // A null member list yields an empty map, so every item is then shown as not talking.
        mTalkingMembersMap = new HashMap<>();
        if (talkingMemberList != null) {
            for (String member : talkingMemberList) {
                mTalkingMembersMap.put(member, member);
            }
        }
    }

    /**
     * Get guest id by invited id
     *
     * @param invitedId Invited id
     * @return Guest id, or GUEST_ID_ERROR (-1) if there is no group
     */
    public int getGuestIdFromInvitedId(String invitedId) {
        // Returns GUEST_ID_ERROR when there is no group; otherwise the controller's value is
        // returned unchanged.
        String groupId = getGroupId();
        if (groupId == null) {
            return AnytimeTalkVoiceController.GUEST_ID_ERROR;
        }

        return mAnytimeTalkVoiceController.getGuestIdFromInvitedId(groupId, invitedId);
    }
}
