package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callback interface of the string ID of created group delivered when a group creation
 * request finishes.
 */
public interface CreateGroupCallback {
    /**
     * Outcome of a group creation request. Only SUCCEEDED comes with the new group's ID; every
     * other value is delivered with a null groupId.
     */
    enum ResultType {
        /** Succeeded to create a new group. */
        SUCCEEDED,

        /** Same group ID already exists. */
        ALREADY_EXISTS,

        /** Number of groups of the user is over the upper limit. */
        GROUP_OVER_LIMIT,

        /** Group ID is illegal as firebase path. */
        INVALID_GROUP_ID,

        /** Network is unavailable. */
        NETWORK_UNAVAILABLE,

        /** Unknown error. */
        UNKNOWN_ERROR,
    }

    /**
     * Invoked when a new group creation request finishes.
     * If the request succeeds, <code>groupId</code> will be the group ID of the new group.
     * If the request fails, <code>groupId</code> will be null.
     *
     * @param result Result of the request.
     * @param groupId Created group's ID.
     */
    void onResult(@NonNull ResultType result, @Nullable String groupId);
}
