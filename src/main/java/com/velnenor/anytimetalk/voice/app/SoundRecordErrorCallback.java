package com.velnenor.anytimetalk.voice.app;

import android.support.annotation.NonNull;

/**
 * A callback interface to notify the error received during sound message recording.
 */
public interface SoundRecordErrorCallback {
    /**
     * MAX_DURATION and MAX_FILE_SIZE mean recording stopped at a limit and the recording is
     * complete; only UNKNOWN reports an actual failure.
     */
    enum ErrorType {
        /**
         * Sound recorded is completed because its duration reaches the
         * maximum duration threshold.
         */
        MAX_DURATION,

        /**
         * Sound recorded is completed because its size reaches the
         * maximum file size threshold.
         */

        MAX_FILE_SIZE,

        /**
         * Unknown error.
         */
        UNKNOWN
    }

    /**
     * Notifies that error is received during recording.
     *
     * @param errorType {@link SoundRecordErrorCallback.ErrorType}.
     */
    void onError(@NonNull ErrorType errorType);
}
