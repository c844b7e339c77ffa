package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Reports the result of both protect and unprotect requests.
 */
public interface ProtectGroupCallback {
    /**
     * One enum covers both directions, so a success value also says which state the group is now
     * in.
     */
    enum ResultType {
        /** Succeeded to protect the group. */
        PROTECT_SUCCEEDED,

        /** Succeeded to unprotect the group. */
        UNPROTECT_SUCCEEDED,

        /** Group ID is illegal as firebase path. */
        INVALID_GROUP_ID,

        /** Network is unavailable. */
        NETWORK_UNAVAILABLE,

        /** Unknown error. */
        UNKNOWN_ERROR,
    }

    /**
     * Invoked when a group protect or unprotect request finishes.
     *
     * @param result Result of the request.
     * @param groupId Group ID of the request.
     */
    void onResult(@NonNull ResultType result, @Nullable String groupId);
}
