/*
 * A MediaRecorder that carries a numeric id and turns the platform's error and info callbacks into
 * SoundRecordListener.onError calls tagged with that id. It remembers the path given to
 * setOutputFile so the output file can be found later. The listener field is read and written
 * under the object's lock, and release clears it.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

import android.media.MediaRecorder;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;

class SoundRecorder extends MediaRecorder implements MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {
    private static final String LOG_TAG = "SoundRecorder";

    private final int mId;
    private String mPath;
    private SoundRecordListener mErrorListener;

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        Log.d(LOG_TAG, "onError: what=" + what);

        // MEDIA_RECORDER_ERROR_UNKNOWN and any other code stay UNKNOWN, so every error still
        // reaches the listener.
        SoundRecordListener.ErrorType errorType = SoundRecordListener.ErrorType.UNKNOWN;
        switch (what) {
            case MEDIA_ERROR_SERVER_DIED:
                errorType = SoundRecordListener.ErrorType.MEDIA_SERVER_DIED;
                break;

            case MEDIA_RECORDER_ERROR_UNKNOWN:
                // do nothing
                break;

            default:
                break;
        }

        SoundRecordListener mediaErrorListener;
        // The field is copied under the lock and called outside it, so listener code runs without
        // this object's lock held.
        synchronized (this) {
            mediaErrorListener = mErrorListener;
        }
        if (mediaErrorListener != null) {
            mediaErrorListener.onError(mId, errorType);
        }
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        Log.d(LOG_TAG, "onInfo: what=" + what);

        SoundRecordListener.ErrorType errorType = SoundRecordListener.ErrorType.UNKNOWN;
        switch (what) {
            case MEDIA_RECORDER_INFO_UNKNOWN:
                // do nothing
                break;
            case MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                errorType = SoundRecordListener.ErrorType.MAX_DURATION;
                break;
            case MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                errorType = SoundRecordListener.ErrorType.MAX_FILE_SIZE;
                break;
            // Info codes other than the three listed return without notifying anyone. INFO_UNKNOWN
            // is still passed on as UNKNOWN.
            default:
                return;
        }

        SoundRecordListener mediaErrorListener;
        synchronized (this) {
            mediaErrorListener = mErrorListener;
        }
        if (mediaErrorListener != null) {
            mediaErrorListener.onError(mId, errorType);
        }
    }

    @Override
    public synchronized void release() {
        super.release();
        // After release, later callbacks find null and notify no one.
        mErrorListener = null;
    }

    @Override
    public void setOutputFile(String path) throws IllegalStateException {
        super.setOutputFile(path);
        // The path is stored only after the super call succeeds, so a path the platform rejected
        // with an exception is not remembered.
        mPath = path;
    }

    SoundRecorder(int id) {
        mId = id;
    }

    int getId() {
        return mId;
    }

    public File getOutputFile() {
        // Null until setOutputFile has succeeded.
        if (mPath != null) {
            return new File(mPath);
        }
        return null;
    }

    /**
     * This overloads MediaRecorder.setOnErrorListener rather than overriding it, because it takes
     * a SoundRecordListener; the platform listener is set separately.
     */
    synchronized void setOnErrorListener(SoundRecordListener listener) {
        mErrorListener = listener;
    }

}
