package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;

/**
 * Callback interface to notify the completion result.
 */
public interface InitCallback {
    /**
     * Only pass or fail is reported; no reason for a failure is carried.
     */
    enum ResultType {
        SUCCEEDED,
        FAILED,
    }

    /**
     * Invoked when request is finished.
     *
     * @param result Result of the request.
     */
    void onResult(@NonNull ResultType result);
}
