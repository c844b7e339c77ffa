package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callback interface of the result of a group join request.
 */
public interface JoinGroupCallback {
    /**
     * Outcome of a join request. The two limit values differ in whose limit is hit:
     * GROUP_OVER_LIMIT is the user's group count, MEMBER_OVER_LIMIT the group's member count.
     */
    enum ResultType {
        /** Succeeded to join the group. */
        SUCCEEDED,

        /** Join request is blocked since the group is protected. */
        ALREADY_PROTECTED,

        /** Number of groups of the user is over the upper limit. */
        GROUP_OVER_LIMIT,

        /** Number of members in the group is over the upper limit. */
        MEMBER_OVER_LIMIT,

        /** Failed to exchange initial information of PeerConnection P2P session. */
        PRESET_INFO_FAILED,

        /** Group ID is illegal as firebase path. */
        INVALID_GROUP_ID,

        /** Network is unavailable. */
        NETWORK_UNAVAILABLE,

        /** Unknown error. */
        UNKNOWN_ERROR,
    }

    /**
     * Invoked when a group join request finishes.
     *
     * @param result Result of the request.
     * @param groupId Group ID of the request.
     */
    void onResult(@NonNull ResultType result, @Nullable String groupId);
}
