/*
 * Turns a UserInfo and the current talking map into an AnytimeTalkUserItem. It reuses the matching
 * item from the shared AnytimeTalkGroupItem list when one exists, and otherwise creates a new item
 * and registers it there. The create methods therefore both build and register items, while
 * getTargetUserItem only searches the shared list.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.item;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.Map;

public class AnytimeTalkUserItemProvider {
    private static final Class<AnytimeTalkUserItemProvider> LOG_TAG = AnytimeTalkUserItemProvider.class;

    /**
     * Marks a newly created item as the local user. An item that already exists keeps its original
     * self flag.
     */
    public static AnytimeTalkUserItem createMyUserItem(final UserInfo userInfo,
                                                       final Map<String, String> talkingUserList) {
        return createUserItem(userInfo, talkingUserList, true);
    }

    public static AnytimeTalkUserItem createOtherUserItem(final UserInfo userInfo,
                                                          final Map<String, String> talkingUserList) {
        return createUserItem(userInfo, talkingUserList, false);
    }

    /**
     * Returns null for a null userInfo. talkingUserList must not be null, because its keys are
     * checked against the user id. When the item already exists, only the talking, online and
     * owner flags are refreshed; the name, guest id and isMe stay as they were first created.
     */
    public static AnytimeTalkUserItem createUserItem(final UserInfo userInfo,
                                                     final Map<String, String> talkingUserList,
                                                     final boolean isMe) {
        if (userInfo == null) {
            return null;
        }
        HostAppLog.d(LOG_TAG, "createUserItem() userId : " + userInfo.getId());

        final String id = userInfo.getId();
        final String displayName = userInfo.getDisplayName();
        final int guestId = userInfo.getGuestId();
        // A user counts as talking only when their id is present as a key; the map's values are
        // not read.
        final boolean isTalking = talkingUserList.containsKey(id);
        // Any online state other than OnlineState.ONLINE counts as offline.
        final boolean isOnline = OnlineState.ONLINE == userInfo.getOnlineState();
        final boolean isOwner = userInfo.isOwner();

        // Reuse the existing item from the group list and update its state
        // instead of creating a new one.
        AnytimeTalkUserItem userItem = AnytimeTalkGroupItem.getUserInfo(id);
        if (userItem != null) {
            userItem.setIsTalking(isTalking);
            userItem.setIsOnline(isOnline);
            userItem.setIsOwner(isOwner);
        } else {
            userItem = new AnytimeTalkUserItem(id, displayName, isTalking, isOnline, isMe, isOwner, guestId);
            AnytimeTalkGroupItem.addUser(userItem);
        }

        return userItem;
    }

    /**
     * Looks up an item without creating one. Returns null for a null userInfo or when no item has
     * the same id.
     */
    @Nullable
    public static AnytimeTalkUserItem getTargetUserItem(final UserInfo userInfo) {
        if (AnytimeTalkGroupItem.getList() == null || userInfo == null) {
            return null;
        }

        for (AnytimeTalkUserItem item : AnytimeTalkGroupItem.getList()) {
            if (item.getUserId().equals(userInfo.getId())) {
                return item;
            }
        }
        return null;
    }
}
