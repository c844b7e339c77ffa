package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callback interface of the result of a group leave request.
 */
public interface LeaveGroupCallback {
    /**
     * Outcome of a leave request. groupId echoes the requested group but is nullable, so handlers
     * should not rely on it being set.
     */
    enum ResultType {
        /** Succeeded to leave the group. */
        SUCCEEDED,

        /** Leave request is blocked because the group ID is illegal */
        INVALID_GROUP_ID,

        /** Network is unavailable. */
        NETWORK_UNAVAILABLE,

        /** Unknown error. */
        UNKNOWN_ERROR,
    }

    /**
     * Invoked when a group leave request finishes.
     *
     * @param result Result of the request.
     * @param groupId Group ID of the request.
     */
    void onResult(@NonNull ResultType result, @Nullable String groupId);
}
