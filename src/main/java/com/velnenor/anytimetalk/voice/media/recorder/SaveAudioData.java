package com.velnenor.anytimetalk.voice.media.recorder;

import android.media.AudioFormat;
import android.text.TextUtils;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <div lang="ja">
 * 音声データを保存する
 * </div>
 */
class SaveAudioData {
    /**
     * Writes raw 8- or 16-bit PCM behind a zeroed 44-byte header, which stop() fills in once the
     * data length is known. One instance handles one file at a time, so each start must be paired
     * with a stop.
     */
    private static final String LOG_TAG = "SaveAudioData";
    private static final boolean VERBOSE = false;

    private static final String DEFAULT_FILE_NAME_PREFIX = "Audio";
    private static final int MIN_SAVE_AUDIO_LENGTH_MSEC = 500;

    private static final String DATE_PATTERN = "yyyyMMdd_HHmmss";

    private static final int CHUNK_FMT_SIZE = 16;
    private static final int CHUNK_ID_SIZE_SIZE = 8;
    private static final int RIFF_TYPE_SIZE = 4;

    static final String EXTENSION_WAV = ".wav";

    private File mSaveDirectory;
    private File mFile;

    private int mSampleRateInHz;
    private int mChannels;
    private int mAudioFormat;
    private int mBlockAlign;

    private long mAudioDataSize;
    private OutputStream mOutputStream;

    /**
     * The listener is held weakly. If nothing else references it, it may be collected and then
     * gets no callback.
     */
    private WeakReference<SaveAudioDataListener> mSaveAudioDataListener
            = new WeakReference<SaveAudioDataListener>(null);

    private static void logv(String msg) {
        if (VERBOSE) {
            Log.v(LOG_TAG, msg);
        }
    }

    private static void logw(String msg) {
        Log.w(LOG_TAG, msg);
    }

    private static void logw(String msg, Throwable throwable) {
        Log.w(LOG_TAG, msg, throwable);
    }

    interface SaveAudioDataListener {
        void onAudioFileSaved(File file);
    }

    /**
     * @param saveDirectory audio file save directory
     * @see #stop()
     */
    synchronized void setSaveDirectory(File saveDirectory) {
        mSaveDirectory = saveDirectory;
    }

    /**
     * @param listener set SaveAudioDataListener
     */
    synchronized void setSaveAudioDataListener(SaveAudioDataListener listener) {
        mSaveAudioDataListener = new WeakReference<SaveAudioDataListener>(listener);
    }

    /**
     * start save
     * requires {@link #setSaveDirectory(java.io.File)}
     * @param sampleRateInHz the sample rate expressed in Hertz
     * @param channels the configuration of audio channels
     * @param audioFormat the format in which the audio data is represented
     * @see #start(int, int, int, String)
     */
    synchronized void start(int sampleRateInHz, int channels, int audioFormat) {
        // Locale.US keeps the digits ASCII, so names sort the same way under any device locale.
        String dateString = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
        start(sampleRateInHz, channels, audioFormat,
                DEFAULT_FILE_NAME_PREFIX + dateString + EXTENSION_WAV);
    }

    /**
     * start save
     * requires {@link #setSaveDirectory(java.io.File)}
     * @param sampleRateInHz the sample rate expressed in Hertz
     * @param channels the configuration of audio channels
     * @param audioFormat the format in which the audio data is represented
     * @param filename filename
     * @see #start(int, int, int)
     */
    synchronized void start(int sampleRateInHz, int channels, int audioFormat, String filename) {
        logv("start");

        // Only these two encodings are handled, because block align and bits per sample depend on
        // which one is used.
        if (audioFormat != AudioFormat.ENCODING_PCM_8BIT && audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
            throw new IllegalArgumentException("Invalid AudioFormat: " + audioFormat);
        }
        if (TextUtils.isEmpty(filename)) {
            throw new IllegalArgumentException("Invalid file name");
        }
        if (mSaveDirectory == null) {
            throw new IllegalStateException("Call setSaveDirectory");
        }

        mSampleRateInHz = sampleRateInHz;
        mChannels = channels;
        mAudioFormat = audioFormat;
        // channels is used as a channel count, not as a channel mask. For example, 16-bit stereo
        // gives 2 * 2 = 4 bytes per frame.
        mBlockAlign = (mAudioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1) * mChannels;

        // The extension check ignores case, so "a.WAV" is kept as it is.
        String fileName = filename.toLowerCase(Locale.ENGLISH).endsWith(EXTENSION_WAV)
                ? filename : (filename + EXTENSION_WAV);
        mFile = new File(mSaveDirectory, fileName);

        try {
            mOutputStream = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            logw("Failed to open write audio data file", e);
            // mFile stays set but there is no stream, so writes are dropped.
            return;
        }
        mOutputStream = new BufferedOutputStream(mOutputStream);
        try {
            // placeholder for the 44 byte header, rewritten in stop()
            mOutputStream.write(new byte[CHUNK_ID_SIZE_SIZE + RIFF_TYPE_SIZE
                    + CHUNK_ID_SIZE_SIZE + CHUNK_FMT_SIZE + CHUNK_ID_SIZE_SIZE]);
        } catch (IOException e) {
            logw("Failed to write dummy wave header", e);
        }
        mAudioDataSize = 0;
    }

    /**
     * <div lang="ja">
     * 音声データの保存を停止する
     *
     * @return 保存したファイルを返す. 最小保存時間を満たせなかった場合 null を返す.
     * </div>
     *
     * <div lang="en">
     * if could not satisfy {@link #MIN_SAVE_AUDIO_LENGTH_MSEC}, delete file
     * </div>
     * @return saved file, null if short time
     */
    synchronized File stop() {
        logv("stop");

        if (mOutputStream != null) {
            try {
                // Closing flushes the buffered stream. This must happen before the header is
                // rewritten through a second handle.
                mOutputStream.close();
            } catch (IOException e) {
                logw("Failed to close", e);
            }
            mOutputStream = null;
        }

        if (mFile == null) {
            // unexpected
            return null;
        }

        // This is half a second of data in bytes. 16000 Hz mono 16-bit gives 16000 * 2 * 500 /
        // 1000 = 16000 bytes.
        int minSaveLength = mSampleRateInHz * mBlockAlign * MIN_SAVE_AUDIO_LENGTH_MSEC / 1000;

        File returnValue = null;
        if (mAudioDataSize >= minSaveLength) {
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(mFile, "rw");
                writeWaveHeader(file);
                file.close();
                file = null;

                // The listener hears only about files whose header was written and closed.
                SaveAudioDataListener listener = mSaveAudioDataListener.get();
                if (listener != null) {
                    listener.onAudioFileSaved(mFile);
                }
                returnValue = mFile;
            } catch (IOException e) {
                logw("Failed to write wave header", e);
            } finally {
                // This handle is non-null only if an exception was thrown before the close above.
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        logw("Failed to close", e);
                    }
                }
            }
        } else {
            // too short, delete the file
            if (mFile.exists()) {
                boolean result = mFile.delete();
                if (!result) {
                    logw("Failed to delete too short audio data file: " + mFile);
                }
            }
        }
        // The field is cleared on every path, so getCurrentRecordingFile() returns null once
        // recording has stopped.
        mFile = null;
        return returnValue;
    }

    /**
     * Writes the specified number of bytes.
     * Call {@link #start(int, int, int)} before calling {@code write}
     * @param data audio data
     * @param position offset
     * @param size the number of bytes
     */
    synchronized void writeAudioData(byte[] data, int position, int size) {
        logv("writeAudioData: count=" + size);

        if (mOutputStream != null) {
            try {
                mOutputStream.write(data, position, size);
                // Bytes are counted only after a successful write. This count, not the file
                // length, becomes the data chunk size.
                mAudioDataSize += size;
            } catch (IOException e) {
                logw("Failed to write audio data", e);
            }
        }
    }

    /**
     * @return recording file, null if not start
     */
    synchronized File getCurrentRecordingFile() {
        return mFile;
    }

    /**
     * All fields are little-endian, as RIFF requires. The header overwrites the placeholder in
     * place, so the layout must stay exactly 44 bytes.
     */
    private void writeWaveHeader(RandomAccessFile file) throws IOException {
        // WAVE PCM soundfile format: PCM, 8 or 16 bits per sample
        // No sub chunks

        long totalSize = file.length();
        file.seek(0);

        ByteBuffer shortBuffer = ByteBuffer.allocate(Short.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer intBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN);

        // ChunkID
        file.write('R');
        file.write('I');
        file.write('F');
        file.write('F');

        // ChunkSize
        intBuffer.rewind();
        // The RIFF size leaves out the 8-byte "RIFF" id and size field. A 16044-byte file stores
        // 16036.
        intBuffer.putInt((int) (totalSize - Integer.SIZE / Byte.SIZE * 2));
        file.write(intBuffer.array());

        // Format
        file.write('W');
        file.write('A');
        file.write('V');
        file.write('E');

        // id string for "fmt chunk" ("fmt ")
        file.write('f');
        file.write('m');
        file.write('t');
        file.write(' ');

        // Subchunk1Size
        intBuffer.rewind();
        intBuffer.putInt(Short.SIZE / Byte.SIZE * 2 + Integer.SIZE / Byte.SIZE * 2 + Short.SIZE / Byte.SIZE * 2);  // 16
        file.write(intBuffer.array());

        // AudioFormat
        shortBuffer.rewind();
        shortBuffer.putShort((short) 1);  // PCM
        file.write(shortBuffer.array());

        // number of channels
        shortBuffer.rewind();
        shortBuffer.putShort((short) mChannels);
        file.write(shortBuffer.array());

        // sample rate
        intBuffer.rewind();
        intBuffer.putInt(mSampleRateInHz);
        file.write(intBuffer.array());

        // Byte Rate -> mSampleRate * mNumChannels * (mAudioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1)
        intBuffer.rewind();
        // For example, 16000 Hz mono 16-bit gives 32000 bytes per second.
        intBuffer.putInt(mSampleRateInHz * mBlockAlign);
        file.write(intBuffer.array());

        // Block Align
        shortBuffer.rewind();
        shortBuffer.putShort((short) mBlockAlign);  // (mAudioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1) * mNumChannels
        file.write(shortBuffer.array());

        // Bits Per Sample
        shortBuffer.rewind();
        shortBuffer.putShort((short) (mAudioFormat == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8));
        file.write(shortBuffer.array());

        // Subchunk2ID
        file.write('d');
        file.write('a');
        file.write('t');
        file.write('a');

        // Subchunk2Size
        intBuffer.rewind();
        // The size fields in this format are 32 bits wide, so the long count is cast to int.
        intBuffer.putInt((int) mAudioDataSize);
        file.write(intBuffer.array());
    }

}
