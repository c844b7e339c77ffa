package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;

/**
 * Callback interface of the result of a reserved member event request.
 */
public interface ReservedMemberEventCallback {
    /**
     * Only cancelling an invite has a success value here. INVALID_FORMAT reports a malformed event
     * key, not a bad group ID.
     */
    enum ResultType {
        /** Succeeded to cancel invite request */
        CANCEL_INVITE_SUCCEEDED,

        /** Invalid event key */
        INVALID_FORMAT,

        /** Network is unavailable */
        NETWORK_UNAVAILABLE,

        /** Unknown error. */
        UNKNOWN_ERROR,
    }

    /**
     * Invoked when reserved member event cancel request finishes.
     * If the request succeeds or fails, <code>ResultType</code> will indicate the result.
     *
     * @param result Result of the request
     */
    void onResult(@NonNull ResultType result);
}
