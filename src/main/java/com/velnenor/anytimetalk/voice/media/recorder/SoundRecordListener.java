package com.velnenor.anytimetalk.voice.media.recorder;

/**
 * Errors of a sound recorder, tagged with the recorder's id.
 */
public interface SoundRecordListener {
    enum ErrorType {
        UNKNOWN,
        MEDIA_SERVER_DIED,
        MAX_DURATION,
        MAX_FILE_SIZE,
    }

    void onError(int recorderId, ErrorType errorType);
}
