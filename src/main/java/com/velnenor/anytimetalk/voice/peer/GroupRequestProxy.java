package com.velnenor.anytimetalk.voice.peer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.CreateRoomOption;
import com.velnenor.anytimetalk.core.JoinRoomOption;
import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerCreateRoomEvents;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.core.PeerJoinRoomEvents;
import com.velnenor.anytimetalk.core.PeerLeftRoomEvents;
import com.velnenor.anytimetalk.core.PeerPresetInfoEvents;
import com.velnenor.anytimetalk.core.PeerProtectRoomEvents;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.List;

/**
 * The proxy class to make group requests to {@link Peer}.
 */
class GroupRequestProxy {

    private static final String LOG_TAG = "GroupRequestProxy";

    /**
     * To be notified to preset info providing state.
     */
    interface PresetInfoListener {
        /**
         * Called to be notified that preset info is provided.
         * @param presetId the id of preset
         */
        void onPresetInfoProvided(int presetId);

        /**
         * Called to be notified that preset info is released.
         */
        void onPresetInfoReleased();
    }

    /**
     * Create a new group and execute the callback to notify the result after it.
     *
     * @param peer peer interface
     * @param groupId generated id for group
     * @param groupName group name
     * @param callback callback to get the result
     * @return always true
     */
    static boolean createGroup(@NonNull final Peer peer,
                               @NonNull final String groupId,
                               @NonNull final String groupName,
                               @Nullable final CreateGroupCallback callback) {
        Log.d(LOG_TAG, "createGroup: groupId=" + groupId + ", groupName=" + groupName);

        CreateRoomOption option = new CreateRoomOption();
        option.roomId = groupId;
        option.roomName = groupName;
        // Every group created here is capped at five members; callers have no parameter to change
        // it.
        option.maxMembers = 5;
        // The return value does not reflect the outcome: it is true even when the peer later
        // reports an error. With a null callback the outcome is only logged.
        peer.createRoom(option, new PeerCreateRoomEvents() {
            private static final String LOG_TAG = "createGroup#PeerCreateRoomEvents";

            @Override
            public void onPeerReady(@NonNull String roomId) {
                Log.d(LOG_TAG, "onPeerReady: roomId=" + roomId);
                if (callback != null) {
                    // Reports the room id given by the peer, not the requested groupId.
                    callback.onResult(CreateGroupCallback.ResultType.SUCCEEDED, roomId);
                }
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                        + ", msg=" + peerError.message);
                if (callback == null) {
                    return;
                }

                // Only four error types get a dedicated result. Every other type, including
                // ROOM_PROTECTED and member limits, becomes UNKNOWN_ERROR. Failures always pass a
                // null id.
                CreateGroupCallback.ResultType result;
                switch (peerError.type) {
                    case ROOM_ALREADY_EXISTS:
                        result = CreateGroupCallback.ResultType.ALREADY_EXISTS;
                        break;
                    case ROOM_OVER_LIMIT:
                        result = CreateGroupCallback.ResultType.GROUP_OVER_LIMIT;
                        break;
                    case INVALID_ROOM_ID:
                        result = CreateGroupCallback.ResultType.INVALID_GROUP_ID;
                        break;
                    case NETWORK_UNAVAILABLE:
                        result = CreateGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    default:
                        result = CreateGroupCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                callback.onResult(result, null);
            }
        });
        return true;
    }

    /**
     * Join to a group by using group id and execute the callback to notify the result after it.
     *
     * @param peer peer interface
     * @param groupId group id which you're trying to join
     * @param displayName display name of myself
     * @param joinCallback callback to notify the result
     * @param presetInfoListener listener to be notified to preset info providing state
     * @return always true
     */
    static boolean joinToGroup(@NonNull final Peer peer,
                               @NonNull final String groupId,
                               @NonNull final String displayName,
                               @NonNull final JoinGroupCallback joinCallback,
                               @Nullable final PresetInfoListener presetInfoListener) {
        Log.d(LOG_TAG, "joinToGroup: groupId=" + groupId + ", displayName=" + displayName);

        JoinRoomOption option = new JoinRoomOption();
        option.roomId = groupId;
        option.displayName = displayName;

        // The two overloads differ only in how the room is named: this one sets roomId and the
        // link overload sets uri. Neither sets both.
        return joinToGroupInternal(peer, option, joinCallback, presetInfoListener);
    }

    /**
     * Join to a group by using uri and execute the callback to notify the result after it.
     *
     * @param peer peer interface
     * @param appsLink group link
     * @param displayName display name of myself
     * @param joinCallback callback to notify the result
     * @param presetInfoListener listener to be notified to preset info providing state
     *
     * @return always true
     */
    static boolean joinToGroup(@NonNull final Peer peer,
                               @NonNull final Uri appsLink,
                               @NonNull final String displayName,
                               @NonNull final JoinGroupCallback joinCallback,
                               @Nullable final PresetInfoListener presetInfoListener) {
        Log.d(LOG_TAG, "joinToGroup: uri=" + appsLink + ", displayName=" + displayName);

        JoinRoomOption option = new JoinRoomOption();
        option.uri = appsLink;
        option.displayName = displayName;

        return joinToGroupInternal(peer, option, joinCallback, presetInfoListener);
    }

    /**
     * Sends the join request. Joining alone does not finish it: on onPeerJoined the preset info is
     * registered, and joinCallback gets SUCCEEDED only when that registration reports back. Always
     * returns true, whatever the outcome.
     */
    static boolean joinToGroupInternal(@NonNull final Peer peer,
                                       @NonNull JoinRoomOption option,
                                       @NonNull final JoinGroupCallback joinCallback,
                                       @Nullable final PresetInfoListener presetInfoListener) {
        peer.joinRoom(option, new PeerJoinRoomEvents() {
            private static final String LOG_TAG = "joinToGroup#PeerJoinRoomEvents";

            @Override
            public void onPeerJoined(String roomId) {
                Log.d(LOG_TAG, "onPeerJoined: roomId=" + roomId);
                // Success is deferred to providePresetInfo, so a preset-info failure after a
                // successful join still reaches the caller as a join failure.
                providePresetInfo(peer, roomId, joinCallback, presetInfoListener);
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                        + ", msg=" + peerError.message);
                if (joinCallback == null) {
                    return;
                }

                // Errors raised before the join completes pass a null id. Preset-info errors in
                // providePresetInfo pass the requested group id instead.
                JoinGroupCallback.ResultType result;
                switch (peerError.type) {
                    case ROOM_OVER_LIMIT:
                        result = JoinGroupCallback.ResultType.GROUP_OVER_LIMIT;
                        break;
                    case INVALID_ROOM_ID:
                        result = JoinGroupCallback.ResultType.INVALID_GROUP_ID;
                        break;
                    case NETWORK_UNAVAILABLE:
                        result = JoinGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    case ROOM_PROTECTED:
                        result = JoinGroupCallback.ResultType.ALREADY_PROTECTED;
                        break;
                    case ROOM_MEMBER_OVER_LIMIT:
                        result = JoinGroupCallback.ResultType.MEMBER_OVER_LIMIT;
                        break;
                    default:
                        result = JoinGroupCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                joinCallback.onResult(result, null);
            }
        });
        return true;
    }

    /**
     * Leave a group by group id and execute the callback to notify the result after it.
     *
     * @param peer peer interface
     * @param groupId group id which is left from
     * @param callback callback to get the result
     * @param presetInfoListener listener to be notified to preset info releasing state
     * @return always true
     */
    static boolean leaveGroup(@NonNull final Peer peer,
                              @NonNull final String groupId,
                              @Nullable final LeaveGroupCallback callback,
                              @Nullable final PresetInfoListener presetInfoListener) {
        Log.d(LOG_TAG, "leaveGroup: groupId=" + groupId);

        // getMyRooms() is evaluated before leaveRoom is called. The handler later compares that
        // list with the rooms the peer reports after leaving.
        peer.leaveRoom(groupId, new PeerLeftRoomEventsImpl(peer.getMyRooms(), callback,
                presetInfoListener));
        return true;
    }

    /**
     * Leave a group by using uri and execute the callback to notify the result after it.
     *
     * @param peer peer interface
     * @param appsLink group link
     * @param groupId group id which is left from
     * @param callback callback to get the result
     * @param presetInfoListener listener to be notified to preset info releasing state
     * @return always true
     */
    static boolean leaveGroup(@NonNull final Peer peer,
                              @NonNull final Uri appsLink,
                              @NonNull final String groupId,
                              @Nullable final LeaveGroupCallback callback,
                              @Nullable final PresetInfoListener presetInfoListener) {
        Log.d(LOG_TAG, "leaveGroup: uri=" + appsLink);

        // Result handling is the same as leaving by id; both the link and the id are passed to the
        // peer.
        peer.leaveRoom(appsLink, groupId, new PeerLeftRoomEventsImpl(peer.getMyRooms(), callback,
                presetInfoListener));
        return true;
    }

    /**
     * Protect a group and notify the result to the callback.
     *
     * @param peer peer interface
     * @param groupId group id which is set
     * @param callback callback to get the result
     * @return true if this request is executed
     */
    static boolean protectGroup(@NonNull final Peer peer,
                                @NonNull final String groupId,
                                @Nullable final ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "protectGroup: groupId=" + groupId);

        peer.protectRoom(groupId, new PeerProtectRoomEvents() {
            private static final String LOG_TAG = "protectGroup#PeerProtectRoomEvents";

            // Both protect events are forwarded, so the result type follows the event the peer
            // reports, not the request that was made.
            @Override
            public void onProtected(String roomId) {
                Log.d(LOG_TAG, "onProtected: roomId=" + roomId);
                if (callback != null) {
                    callback.onResult(ProtectGroupCallback.ResultType.PROTECT_SUCCEEDED, roomId);
                }
            }

            @Override
            public void onUnprotected(String roomId) {
                Log.d(LOG_TAG, "onUnprotected: roomId=" + roomId);
                if (callback != null) {
                    callback.onResult(ProtectGroupCallback.ResultType.UNPROTECT_SUCCEEDED, roomId);
                }
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                        + ", msg=" + peerError.message);
                if (callback == null) {
                    return;
                }

                // Only id and network errors are told apart; everything else becomes UNKNOWN_ERROR
                // with a null id.
                ProtectGroupCallback.ResultType result;
                switch (peerError.type) {
                    case INVALID_ROOM_ID:
                        result = ProtectGroupCallback.ResultType.INVALID_GROUP_ID;
                        break;
                    case NETWORK_UNAVAILABLE:
                        result = ProtectGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    default:
                        result = ProtectGroupCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                callback.onResult(result, null);
            }
        });
        return true;
    }

    /**
     * Unprotect a group and notify the result to the callback.
     *
     * @param peer peer interface
     * @param groupId group id which is unset
     * @param callback callback
     * @return true if this request is executed
     */
    static boolean unprotectGroup(@NonNull final Peer peer,
                                  @NonNull final String groupId,
                                  @Nullable final ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "unprotectGroup: groupId=" + groupId);

        peer.unprotectRoom(groupId, new PeerProtectRoomEvents() {
            private static final String LOG_TAG = "unprotectGroup#PeerProtectRoomEvents";

            // Same mapping as protectGroup. An unprotect request that gets onProtected from the
            // peer reports PROTECT_SUCCEEDED.
            @Override
            public void onProtected(String roomId) {
                Log.d(LOG_TAG, "onProtected: roomId=" + roomId);
                if (callback != null) {
                    callback.onResult(ProtectGroupCallback.ResultType.PROTECT_SUCCEEDED, roomId);
                }
            }

            @Override
            public void onUnprotected(String roomId) {
                Log.d(LOG_TAG, "onUnprotected: roomId=" + roomId);
                if (callback != null) {
                    callback.onResult(ProtectGroupCallback.ResultType.UNPROTECT_SUCCEEDED, roomId);
                }
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                        + ", msg=" + peerError.message);
                if (callback == null) {
                    return;
                }

                ProtectGroupCallback.ResultType result;
                switch (peerError.type) {
                    case INVALID_ROOM_ID:
                        result = ProtectGroupCallback.ResultType.INVALID_GROUP_ID;
                        break;
                    case NETWORK_UNAVAILABLE:
                        result = ProtectGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    default:
                        result = ProtectGroupCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                callback.onResult(result, null);
            }
        });
        return true;
    }

    /**
     * Registers for the preset info of the joined room and finishes the pending join through
     * joinCallback, on success and on error alike.
     */
    private static boolean providePresetInfo(
            @NonNull final Peer peer,
            @NonNull final String groupId,
            @NonNull final JoinGroupCallback joinCallback,
            @Nullable final PresetInfoListener listener) {
        Log.d(LOG_TAG, "providePresetInfo: groupId=" + groupId);

        peer.registerPresetInfo(groupId, new PeerPresetInfoEvents() {
            @Override
            public void onPeerPresetInfo(@NonNull String roomId,
                                         @NonNull String peerId,
                                         @Nullable Integer presetId) {
                Log.d(LOG_TAG, "onPeerPresetInfo: roomId=" + roomId
                        + ", peerId=" + peerId + ", presetId=" + presetId);
                // A null preset id still completes the join; only the listener is skipped.
                if (listener != null && presetId != null) {
                    listener.onPresetInfoProvided(presetId);
                }

                // Success comes after the listener call, so by the time the caller sees SUCCEEDED
                // any preset id has already been delivered.
                if (joinCallback != null) {
                    joinCallback.onResult(JoinGroupCallback.ResultType.SUCCEEDED, roomId);
                }
            }

            @Override
            public void onPeerError(@NonNull PeerError peerError) {
                // All branches below report the requested groupId rather than the id from the
                // peer.
                Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type);

                switch (peerError.type) {
                    case INVALID_ROOM_ID:
                        joinCallback.onResult(
                                JoinGroupCallback.ResultType.INVALID_GROUP_ID, groupId);
                        break;
                    case NETWORK_UNAVAILABLE:
                        joinCallback.onResult(
                                JoinGroupCallback.ResultType.NETWORK_UNAVAILABLE, groupId);
                        break;
                    case PRESET_INFO_FAILED:
                        joinCallback.onResult(
                                JoinGroupCallback.ResultType.PRESET_INFO_FAILED, groupId);
                        break;
                    default:
                        joinCallback.onResult(
                                JoinGroupCallback.ResultType.UNKNOWN_ERROR, groupId);
                        break;
                }
            }
        });
        return true;
    }

    /**
     * Shared handler for both leave overloads. mGroups holds the rooms the peer had when the leave
     * was requested, and is only read here.
     */
    private static class PeerLeftRoomEventsImpl implements PeerLeftRoomEvents {
        private static final String LOG_TAG = "leaveGroup#PeerLeftRoomEvents";
        private final List<String> mGroups;
        private final LeaveGroupCallback mCallback;
        private final PresetInfoListener mListener;

        PeerLeftRoomEventsImpl(@NonNull final List<String> groups,
                               @Nullable final LeaveGroupCallback callback,
                               @Nullable final PresetInfoListener listener) {
            mCallback = callback;
            mListener = listener;
            mGroups = groups;
        }

        @Override
        public void onPeerLeft(String roomId) {
            Log.d(LOG_TAG, "onPeerLeft: roomId=" + roomId);
            // Preset info is released before the caller hears the result, and it is released even
            // when there is no callback.
            if (mListener != null) {
                mListener.onPresetInfoReleased();
            }
            if (mCallback != null) {
                mCallback.onResult(LeaveGroupCallback.ResultType.SUCCEEDED, roomId);
            }
        }

        @Override
        public void onPeerLeft(List<String> rooms) {
            Log.d(LOG_TAG, "onPeerLeft");
            // The listener is told once per event, however many groups turn out to be left.
            if (mListener != null) {
                mListener.onPresetInfoReleased();
            }
            if (mCallback == null) {
                return;
            }

            // Reports SUCCEEDED for each group held at request time that is absent from rooms.
            // Example: mGroups [a, b, c] with rooms [c] gives two callbacks, for a and b. An empty
            // mGroups gives none, and a group listed twice is reported twice.
            for (String groupId : mGroups) {
                if (rooms.contains(groupId)) {
                    continue;
                }
                mCallback.onResult(LeaveGroupCallback.ResultType.SUCCEEDED, groupId);
            }
        }

        @Override
        public void onPeerError(@NonNull PeerError peerError) {
            Log.d(LOG_TAG, "onPeerError: peerError=" + peerError.type
                    + ", msg=" + peerError.message);
            if (mCallback == null) {
                return;
            }

            // Only id and network errors are told apart; other errors become UNKNOWN_ERROR with a
            // null id.
            LeaveGroupCallback.ResultType result;
            switch (peerError.type) {
                case INVALID_ROOM_ID:
                    result = LeaveGroupCallback.ResultType.INVALID_GROUP_ID;
                    break;
                case NETWORK_UNAVAILABLE:
                    result = LeaveGroupCallback.ResultType.NETWORK_UNAVAILABLE;
                    break;
                default:
                    result = LeaveGroupCallback.ResultType.UNKNOWN_ERROR;
                    break;
            }
            mCallback.onResult(result, null);
        }
    }
}
