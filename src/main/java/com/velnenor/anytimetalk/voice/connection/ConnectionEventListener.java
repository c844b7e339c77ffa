/*
 * Callback interface through which connection events for a talk group reach a listener. The events
 * cover users being found or leaving, talk starting and stopping for the local user and for
 * others, avatar sounds, online-state and network changes, group protection changes, and errors.
 * All callbacks except onNetworkStateChanged take a group id, and only onError allows that id to
 * be null.
 */
package com.velnenor.anytimetalk.voice.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;

public interface ConnectionEventListener {
    /**
     * Reported through onError, as distinct from the talk failures in TalkErrorType.
     */
    enum ErrorType {
        INVALID_GROUP_ID,
        TOKEN_EXPIRED,
        ABNORMAL_GROUP_CHANGE,
        UNKNOWN_ERROR,
    }

    /**
     * Reported through onTalkError, together with an optional UserInfo.
     */
    enum TalkErrorType {
        TARGET_USER_LOST,
        ALL_TARGET_USER_LOST,
        UNKNOWN_ERROR,
    }

    void onUserFound(@NonNull final String groupId, @NonNull final UserInfo userInfo);

    void onUserLeft(@NonNull final String groupId, @NonNull final String userId);

    void onMyTalkStarted(@NonNull final String groupId);

    void onMyTalkStopped(@NonNull final String groupId);

    void onTalkStarted(@NonNull final String groupId, @NonNull final UserInfo userInfo);

    void onTalkStopped(@NonNull final String groupId, @NonNull final UserInfo userInfo);

    /**
     * Unlike onAvatarSoundArrived, this callback also names a user id.
     */
    void onAvatarSoundReceived(
            @NonNull final String groupId, @NonNull final String userId,
            @NonNull final AvatarSound.Type soundType, @NonNull final String soundId);

    void onMyOnlineStateChanged(
            @NonNull final String groupId, @NonNull final OnlineState onlineState);

    void onOnlineStateChanged(@NonNull final String groupId, @NonNull final UserInfo userInfo);

    /**
     * userInfo may be null, so implementations must handle a talk error that names no user.
     */
    void onTalkError(@NonNull final String groupId, @NonNull final TalkErrorType type,
                     @Nullable final UserInfo userInfo);

    /**
     * groupId may be null here, unlike every other group-scoped callback.
     */
    void onError(@Nullable final String groupId, @NonNull final ErrorType errorType);

    void onNetworkStateChanged(final boolean isConnect);

    void onExpiredAccessIdRemoved(
            @NonNull final String groupId, @NonNull final String rtpStatsClientIdentifier,
            final int errorCode);

    void onGroupUnprotected(@NonNull final String groupId);

    void onGroupProtected(@NonNull final String groupId);

    void onAvatarSoundArrived(
            @NonNull final String groupId, @NonNull final AvatarSound.Type soundType,
            @NonNull final String soundId);
}
