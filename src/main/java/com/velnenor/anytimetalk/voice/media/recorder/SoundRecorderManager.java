package com.velnenor.anytimetalk.voice.media.recorder;

import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * MediaRecorder を使った録音を管理する
 * <p/>
 * マルチスレッドを考慮して、getInstance以外はすべてsynchronized.
 */
public class SoundRecorderManager {
    /**
     * A singleton that holds recorders keyed by id. Ids start at FIRST_RECORDER_ID, grow by one
     * and are never reused, so neither 0 nor ERROR_RECORDER_ID ever names a recorder. A recorder
     * stays registered after stop until it is released.
     */
    private static final String LOG_TAG = "SoundRecorderManager";

    private static final int FIRST_RECORDER_ID = 100;
    private static final SoundRecorderManager sSelf = new SoundRecorderManager();

    /**
     * <div lang="ja">
     * レコーディング処理に於いて問題が発生した場合に返される
     * </div>
     *
     * <div lang="en">
     * When an error occurred in record process ,error code return
     * </div>
     */
    public static final int ERROR_RECORDER_ID = -1;

    /**
     * ID to be assigned next
     */
    private int mRecorderId = FIRST_RECORDER_ID;
    private final HashMap<Integer, SoundRecorder> mRecorders = new HashMap<>();

    private SoundRecorderManager() {
    }

    /**
     * <div lang="ja">
     * 独自定義したシングルトンインスタンスを取得する
     * </div>
     *
     * <div lang="en">
     * The singleton instance exclusive
     * </div>
     *
     * @return singleton instance
     */
    public static SoundRecorderManager getInstance() {
        return sSelf;
    }

    /**
     * <div lang="ja">
     * 指定したIDのレコーダーを解放します
     * </div>
     *
     * <div lang="en">
     * Release Recorders that specified ID
     * </div>
     *
     * @param id to specify the recorder ID to be released
     */
    public synchronized void release(int id) {
        Log.d(LOG_TAG, "release: id=" + id);
        SoundRecorder recorder = mRecorders.remove(id);
        if (recorder != null) {
            // The recorder is reset before release, under its own lock, which record() also takes.
            synchronized (recorder) {
                recorder.reset();
                recorder.release();
            }
        } else {
            Log.w(LOG_TAG, "release: recorder is not registered.(" + id + ")");
        }
    }

    /**
     * <div lang="ja">
     * 登録してあるすべてのレコーダーを解放します
     * </div>
     *
     * <div lang="en">
     * Release all registered Recorders
     * </div>
     */
    public synchronized void release() {
        Log.d(LOG_TAG, "release");
        for (SoundRecorder recorder : mRecorders.values()) {
            recorder.release();
        }
        mRecorders.clear();
    }

    /**
     * <div lang="ja">
     * 指定したIDのレコーダーにエラーリストナーを登録します.
     * もし登録済みのものがあれば上書きされます.
     * </div>
     *
     * <div lang="en">
     * The Error listener to the recorder specifying the ID register.
     * overwritten if already registered.
     * </div>
     *
     * @param id              to specify the registered ID of the recorder error listener
     * @param recordListener listener is registered
     */
    public synchronized boolean setRecordErrorListener(int id,
                                                       @Nullable SoundRecordListener recordListener) {
        Log.d(LOG_TAG, "setRecordErrorListener: id=" + id);
        SoundRecorder recorder = mRecorders.get(id);
        if (recorder != null) {
            recorder.setOnErrorListener(recordListener);
            return true;
        } else {
            Log.w(LOG_TAG, "registerRecordErrorListener: recorder is not registered.("
                    + id + ")");
        }
        return false;
    }

    /**
     * <div lang="ja">
     * レコード処理開始
     * </div>
     *
     * <div lang="en">
     * Start Recording
     * </div>
     *
     * @param outputPath    Path to the file to store the recorded file
     * @param errorListener to set the call back if you receive a recording error
     * @param option        SoundRecorder{@link com.velnenor.anytimetalk.voice.media.recorder.SoundRecorder} option (maxDuration, maxFileSize)
     * @return id This registered SoundRecorder'ID,
     * SoundRecorder when you start recording failed returns ERROR_RECORDER_ID
     */
    public synchronized int record(@NonNull String outputPath,
                                   @Nullable SoundRecordListener errorListener,
                                   @Nullable RecordOption option) {
        // An id of 0 asks for a new recorder.
        return record(0, outputPath, errorListener, option);
    }

    /**
     * <div lang="ja">
     * レコード処理開始
     * specifiedIdパラメータを指定した場合、既存のレコーダーを再利用し、
     * 操作を行います。
     * </div>
     *
     * <div lang="en">
     * Start Recording
     * </div>
     *
     * @param specifiedId    to specify the reused ID of the recorder, 0 to create a new one
     * @param outputPath     Path to the file to store the recorded file
     * @param errorListener  to set the call back if you receive a recording error
     * @param option         SoundRecorder{@link com.velnenor.anytimetalk.voice.media.recorder.SoundRecorder} option (maxDuration, maxFileSize)
     * @return id This registered SoundRecorder'ID,
     * SoundRecorder when you start recording failed returns ERROR_RECORDER_ID
     */
    public synchronized int record(int specifiedId,
                                   @NonNull String outputPath,
                                   @Nullable SoundRecordListener errorListener,
                                   @Nullable RecordOption option) {
        Log.d(LOG_TAG, "record: id=" + specifiedId);
        // This check covers callers that pass null despite @NonNull.
        if (outputPath == null) {
            Log.w(LOG_TAG, "record: output path is null.");
            return ERROR_RECORDER_ID;
        }

        final SoundRecorder recorder;
        if (specifiedId == 0) {
            recorder = new SoundRecorder(mRecorderId);
            // The recorder is registered before setup, so the id is used up even if the start
            // below fails.
            mRecorders.put(mRecorderId, recorder);
            mRecorderId++;
        } else {
            recorder = mRecorders.get(specifiedId);
            if (recorder == null) {
                return ERROR_RECORDER_ID;
            }
        }

        synchronized (recorder) {
            // A null listener keeps any listener set earlier on a reused recorder.
            if (errorListener != null) {
                recorder.setOnErrorListener(errorListener);
            }

            // Reset returns a reused recorder to its initial state so it can be configured again.
            recorder.reset();

            try {
                // MediaRecorder needs this order: source, then output format, then encoder and
                // file, then prepare and start. A call out of order throws IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                recorder.setOutputFile(outputPath);
                // These forward MediaRecorder callbacks to the recorder's own handlers, which map
                // the codes and call the SoundRecordListener.
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        ((SoundRecorder) mr).onError(mr, what, extra);
                    }
                });
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        ((SoundRecorder) mr).onInfo(mr, what, extra);
                    }
                });
                if (option != null) {
                    // A value of -1 means the limit is left unset.
                    if (option.maxDuration != -1) {
                        recorder.setMaxDuration(option.maxDuration);
                    }
                    if (option.maxFileSize != -1L) {
                        recorder.setMaxFileSize(option.maxFileSize);
                    }
                }
                recorder.prepare();
                Log.d(LOG_TAG, "record: recorder(" + recorder.getId() + ")");
                recorder.start();

                return recorder.getId();
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "record: " + e.toString());
                // After reset a reused recorder can be used again through specifiedId.
                recorder.reset();
            } catch (IOException e) {
                Log.w(LOG_TAG, "record: " + e.toString());
                recorder.reset();
            }

        }

        // fail
        if (specifiedId == 0) {
            mRecorders.remove(recorder.getId());
            recorder.release();
        }
        return ERROR_RECORDER_ID;
    }

    /**
     * <div lang="ja">
     * 指定したIDのレコーダーの録音を停止する
     * </div>
     *
     * <div lang="en">
     * Stop the recording of the recorder specified ID
     * </div>
     *
     * @param id to specify the recorder ID to be stopped
     * @return <code>true</code> : Stop Success.
     * <code>false</code> : Stop failure
     */
    public synchronized boolean stop(int id) {
        Log.d(LOG_TAG, "stop: id=" + id);
        SoundRecorder recorder = mRecorders.get(id);
        if (recorder != null) {
            // IllegalStateException is a subclass of RuntimeException, so it must be caught first.
            // Only the RuntimeException branch deletes the file and resets the recorder.
            try {
                // The recorder stays registered and can be started again with record(id, ...).
                recorder.stop();

                return true;
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "stop: " + e.toString());
            } catch (RuntimeException e) {
                // failed to stop record in MediaRecorder class
                Log.w(LOG_TAG, "stop: " + e.toString());

                // MediaRecorder.stop throws RuntimeException when no valid audio was received. The
                // output is unusable then, so it is deleted and the recorder is reset.
                File outputFile = recorder.getOutputFile();
                if (outputFile != null && outputFile.exists()) {
                    // delete invalid file
                    outputFile.delete();
                }
                recorder.reset();
            }
        } else {
            Log.w(LOG_TAG, "stop: recorder is not registered.(" + id + ")");
        }

        return false;
    }

    /**
     * <div lang="ja">
     * レコード処理の停止
     * </div>
     *
     * <div lang="en">
     * Stop Recording
     * </div>
     */
    public synchronized void stop() {
        Log.d(LOG_TAG, "stop");
        // Iterating over the key set here is safe because stop(int) never changes the map.
        for (Integer recorderId : mRecorders.keySet()) {
            stop(recorderId);
        }
    }
}
