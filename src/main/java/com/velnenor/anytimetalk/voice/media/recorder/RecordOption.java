package com.velnenor.anytimetalk.voice.media.recorder;

/**
 * Limits of one recording; -1 leaves a limit unset.
 */
public class RecordOption {
    /** Milliseconds. */
    public int maxDuration = -1;
    /** Bytes. */
    public long maxFileSize = -1L;
}
