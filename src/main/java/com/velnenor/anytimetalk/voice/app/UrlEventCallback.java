package com.velnenor.anytimetalk.voice.app;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * A callback interface to notify URL invite event related result.
 */

public interface UrlEventCallback {
    /**
     * One enum serves every URL invite request. Per the method docs, CREATE_URL_SUCCEEDED and
     * VALID_URL come with a single Uri, GET_URL_SUCCEEDED with the group-to-URL map, and the
     * values that are not successes go to onError.
     */
    enum ResultType {
        /** Succeeded to create a new URL. */
        CREATE_URL_SUCCEEDED,

        /** Succeeded to get URLs. */
        GET_URL_SUCCEEDED,

        /** Succeeded to cancel invite request */
        CANCEL_INVITE_SUCCEEDED,

        /** Known short URL */
        VALID_URL,

        /** URL invite reservation failed */
        RESERVE_FAILED,

        /** Unacceptable URL format */
        INVALID_FORMAT,

        /** Unsupported firebase API version */
        UNSUPPORTED_API_VERSION,

        /** Group ID is illegal as firebase path */
        INVALID_GROUP_ID,

        /** Network is unavailable */
        NETWORK_UNAVAILABLE,

        /** Invalid guest UID */
        INVALID_GUEST_ID,

        /** URL has already expired */
        URL_EXPIRED,

        /** Unknown error. */
        UNKNOWN_ERROR
    }

    /**
     * Invoked when one of URL invite request succeeds.
     * <code>Uri</code> will be the created or known short URL.
     *
     * @param type Type of the request.
     * @param uri Created or known URL.
     */
    void onSuccess(@NonNull ResultType type, @NonNull Uri uri);

    /**
     * Invoked when a request for short URLs succeeds.
     *
     * @param type Type of the request.
     * @param uriMap Map of group and corresponding short URL under the specified guest UID.
     */
    void onSuccess(@NonNull ResultType type, @NonNull Map<String, Uri> uriMap);

    /**
     * Invoked when one or more requests error occurs.
     *
     * @param type Type of the request.
     */
    void onError(@NonNull ResultType type);
}
