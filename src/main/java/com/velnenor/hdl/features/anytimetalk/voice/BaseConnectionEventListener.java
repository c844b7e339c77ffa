/*
 * An abstract adapter for ConnectionEventListener. Each callback it overrides has an empty body,
 * so a subclass overrides only the events it handles and the other events are dropped. It holds no
 * state.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;

public abstract class BaseConnectionEventListener implements ConnectionEventListener {

    /**
     * Discovery, departure and expired-access events are ignored unless a subclass overrides them.
     */
    @Override
    public void onUserFound(@NonNull String groupId, @NonNull final UserInfo userInfo) {
    }

    @Override
    public void onUserLeft(@NonNull String groupId, @NonNull String userId) {

    }

    @Override
    public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String accessId, int guestId) {

    }

    /**
     * Changes to group protection are also no-ops by default.
     */
    @Override
    public void onGroupProtected(@NonNull final String groupId) {
    }

    @Override
    public void onGroupUnprotected(@NonNull final String groupId) {
    }

    @Override
    public void onTalkStarted(@NonNull final String groupId, @NonNull final UserInfo userInfo) {

    }

    @Override
    public void onTalkStopped(@NonNull String groupId, @NonNull final UserInfo userInfo) {

    }

    /**
     * groupId may be null; errType never is.
     */
    @Override
    public void onError(@Nullable final String groupId, @NonNull final ErrorType errType) {
    }

    /**
     * talkerInfo may be null, so an override must not dereference it without a check.
     */
    @Override
    public void onTalkError(@NonNull String groupId, @NonNull TalkErrorType errorType, @Nullable UserInfo talkerInfo) {

    }

    /**
     * Network and online-state changes do nothing here. A subclass that shows connectivity must
     * override these methods.
     */
    @Override
    public void onNetworkStateChanged(final boolean isConnected) {
    }

    @Override
    public void onMyTalkStarted(@NonNull String groupId) {

    }

    @Override
    public void onMyTalkStopped(@NonNull String groupId) {

    }

    @Override
    public void onOnlineStateChanged(@NonNull String groupId, @NonNull UserInfo userInfo) {

    }

    @Override
    public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull OnlineState state) {

    }

    /**
     * Avatar sound events carry the group, sound type and sound id, plus the sender's user id in
     * the received case; by default both are ignored.
     */
    @Override
    public void onAvatarSoundReceived(@NonNull String groupId, @NonNull String userId, @NonNull AvatarSound.Type avatarSoundType, @NonNull String soundId) {

    }

    @Override
    public void onAvatarSoundArrived(@NonNull String groupId, @NonNull AvatarSound.Type avatarSoundType, @NonNull String soundId) {

    }
}
