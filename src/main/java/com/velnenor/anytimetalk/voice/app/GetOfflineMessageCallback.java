package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callback interface of the data delivered when an offline message request finishes.
 */

public interface GetOfflineMessageCallback {
    /**
     * Outcome of an offline message request. groupId names the group that holds the stored data
     * and may be null.
     */
    enum ResultType {
        /** Request succeeded. */
        SUCCEEDED,

        /** Network is unavailable. */
        NETWORK_UNAVAILABLE,

        /** Unknown error. */
        UNKNOWN_ERROR
    }

    /**
     * Invoked when an offline message request is finished.
     *
     * @param result Result of the request.
     * @param groupId Group ID which has stored offline message data.
     */
    void onResult(@NonNull ResultType result, @Nullable String groupId);
}
