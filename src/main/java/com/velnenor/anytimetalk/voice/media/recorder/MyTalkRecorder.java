/*
 * Receives audio capture callbacks from AudioInterceptor and passes the raw bytes to a
 * SaveAudioData, which is created fresh on each start and finished on stop or release. Before a
 * new session begins, the oldest WAV files are deleted. Both finished and deleted files are passed
 * to MediaScannerConnection so the media index stays in step. getRecordedFiles returns the
 * finished WAV files sorted by name and leaves out the one still being written. Once release() has
 * run, start and read callbacks do nothing.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.AudioInterceptor;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * <div lang="ja">
 * MyTalk 録音
 * 保存するファイルは最大5件まで
 * </div>
 */
public class MyTalkRecorder implements AudioInterceptor.AudioRecordListener {
    /**
     * Writes each recording session to its own WAV file under the app's external files directory
     * and keeps at most MAX_FILE_COUNT files. Every callback and release() take this object's lock,
     * so a read never runs during a start or a stop.
     */
    private static final String LOG_TAG = "MyTalkRecorder";

    /**
     * Subdirectory of getExternalFilesDir(null); pruning and listing both look only here.
     */
    private static final String DIR_NAME = "mytalk";
    private static final String MIME_WAV = "audio/wav";

    /**
     * Counts files ending in .wav, ignoring case, and includes the file about to be created.
     */
    private static final int MAX_FILE_COUNT = 5;

    /**
     * Non-null only from a successful onRecordStart until the next stop or release.
     */
    private SaveAudioData mSaveAudioData;
    /**
     * Set by release() and never cleared, so the recorder cannot be restarted.
     */
    private boolean mIsReleased;

    private final Context mContext;

    /**
     * constructor
     * @param context context
     */
    public MyTalkRecorder(Context context) {
        mContext = context;
    }

    @Override
    public synchronized void onRecordStart(int sampleRateInHz, int channels, int audioFormat) {
        if (mIsReleased) {
            Log.d(LOG_TAG, "onRecordStart: already released");
            return;
        }

        // Finishes any session that is still open, so a start with no stop between writes that
        // file's header or deletes it if it is too short. Because this runs before the listing, a
        // file kept here counts toward the cap.
        stopSaveAudioData();

        File targetDir = getTargetDirectory();
        // mSaveAudioData was already nulled by the stop above, so reads are dropped until a later
        // start finds the directory.
        if (targetDir == null) {
            Log.w(LOG_TAG, "onRecordStart: directory error");
            return;
        }

        String[] fileNames = targetDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lowercasing lets names ending in .WAV count as well.
                return name.toLowerCase(Locale.ENGLISH).endsWith(SaveAudioData.EXTENSION_WAV);
            }
        });

        // delete the oldest files so that at most MAX_FILE_COUNT remain including the new one
        if (fileNames != null && fileNames.length >= MAX_FILE_COUNT) {
            // SaveAudioData names its files with a fixed prefix plus a yyyyMMdd_HHmmss stamp, so
            // name order is age order and the lowest indexes are the oldest.
            Arrays.sort(fileNames);
            // This deletes length - MAX_FILE_COUNT + 1 files. With 7 files, 3 are deleted, which
            // leaves 4 plus the new one.
            for (int i = 0; i < fileNames.length - MAX_FILE_COUNT + 1; i++) {
                File file = new File(targetDir, fileNames[i]);
                // If a delete fails, the file stays, and the directory can then hold more than the
                // cap.
                if (file.delete()) {
                    Log.d(LOG_TAG, "delete old file: " + fileNames[i]);
                    MediaScannerConnection.scanFile(mContext, new String[] { file.getPath() }, null, null);
                } else {
                    Log.w(LOG_TAG, "delete old file failed: " + fileNames[i]);
                }
            }
        }

        mSaveAudioData = new SaveAudioData();
        mSaveAudioData.setSaveDirectory(targetDir);
        // start throws IllegalArgumentException for encodings other than 8- or 16-bit PCM, and
        // that exception reaches the caller.
        mSaveAudioData.start(sampleRateInHz, channels, audioFormat);
    }

    @Override
    public synchronized void onRecordRead(@NonNull ByteBuffer buffer, int readSize) {
        if (mIsReleased) {
            Log.d(LOG_TAG, "onRecordRead: already released");
            return;
        }
        if (mSaveAudioData == null) {
            Log.d(LOG_TAG, "onRecordRead: not start save");
            return;
        }

        // For a heap buffer, the bytes are written straight from the backing array at the current
        // position, with no copy.
        if (buffer.hasArray()) {
            mSaveAudioData.writeAudioData(buffer.array(), buffer.position(), readSize);
        } else {
            // A direct buffer has no array, so readSize bytes are copied out. readSize must not
            // exceed buffer.remaining(), or get throws BufferUnderflowException.
            byte[] data = new byte[readSize];
            int position = buffer.position();
            buffer.get(data);  // moved position
            // get advanced the position, so it is restored here and the caller's buffer is left as
            // it was.
            buffer.position(position);
            mSaveAudioData.writeAudioData(data, 0, readSize);
        }
    }

    @Override
    public synchronized void onRecordStop() {
        stopSaveAudioData();
    }

    /**
     * release
     */
    public synchronized void release() {
        // The flag is set first so that any callback after this returns early.
        mIsReleased = true;
        stopSaveAudioData();
    }

    /**
     * get recorded files,
     * except currently recording file
     * @return recorded files
     */
    @Nullable
    public File[] getRecordedFiles() {
        File targetDir = getTargetDirectory();
        if (targetDir == null) {
            Log.w(LOG_TAG, "getRecordedFiles: directory error");
            return null;
        }

        final String currentRecordingFileName;
        String[] fileNames;
        // Holding the lock means no session can start or stop between reading the current file
        // name and listing the directory.
        synchronized (this) {
            File currentFile = mSaveAudioData != null ? mSaveAudioData.getCurrentRecordingFile() : null;
            if (currentFile != null) {
                currentRecordingFileName = currentFile.getName();
            } else {
                currentRecordingFileName = null;
            }

            fileNames = targetDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (currentRecordingFileName != null && currentRecordingFileName.equals(name)) {
                        return false;
                    } else {
                        return name.toLowerCase(Locale.ENGLISH).endsWith(SaveAudioData.EXTENSION_WAV);
                    }
                }
            });
        }

        // list returns null when the directory cannot be read.
        if (fileNames == null) {
            return null;
        }

        Arrays.sort(fileNames);

        File[] files = new File[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            files[i] = new File(targetDir, fileNames[i]);
        }
        return files;
    }

    private void stopSaveAudioData() {
        if (mSaveAudioData != null) {
            // stop returns null when the recording is shorter than the minimum length (the file is
            // deleted) or when the header write fails. Only a kept file is scanned, as audio/wav.
            File audioFile = mSaveAudioData.stop();
            mSaveAudioData = null;

            if (audioFile != null) {
                MediaScannerConnection.scanFile(mContext, new String[]{ audioFile.getPath() },
                        new String[]{MIME_WAV}, null);
            }
        }
    }

    /**
     * <div lang="ja">
     * 保存先ディレクトリ
     * 外部ストレージが使用可能でなければnullを返す
     *
     * @return the directory, otherwise null
     * </div>
     */
    @Nullable
    private File getTargetDirectory() {
        // Null when external storage is not available.
        File extDir = mContext.getExternalFilesDir(null);
        if (extDir == null) {
            // unmounted external storage
            Log.w(LOG_TAG, "getTargetDirectory: external storage mount failed");
            return null;
        }

        File targetDir = new File(extDir.getPath() + File.separator + DIR_NAME);
        // A failed mkdirs is only logged; the check below decides the result, and it also rejects
        // a plain file with this name.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            Log.d(LOG_TAG, "mkdir failed: " + targetDir.getPath());
        }

        if (targetDir.exists() && targetDir.isDirectory()) {
            return targetDir;
        } else {
            Log.w(LOG_TAG, "getTargetDirectory: unavailable path " + targetDir.getPath());
            return null;
        }
    }
}
