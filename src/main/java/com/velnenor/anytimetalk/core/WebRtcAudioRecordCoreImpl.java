/*
 * Captures microphone audio with an Android AudioRecord for the WebRTC voice engine, and a manual
 * mode lets the client start capture before WebRTC asks for it. prepare() creates an executor and
 * builds the AudioRecord on it with the default rate and channel count. initRecording() rebuilds
 * the AudioRecord when WebRTC wants another format, then hands the shared direct ByteBuffer to
 * WebRtcAudioRecord. An AudioRecordTask on the same executor reads 10 ms short[] buffers into a
 * deque; while mIsWebRTCRecording is set, it copies the oldest buffer into the ByteBuffer and
 * signals dataIsRecorded. Fields are guarded by the instance lock, and the flags the task thread
 * reads are volatile.
 */
package com.velnenor.anytimetalk.core;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.webrtc.voiceengine.WebRtcAudioEffects;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * This class provides the main functionality of audio record.
 */
class WebRtcAudioRecordCoreImpl implements WebRtcAudioRecord.WebRtcAudioRecordImpl {

    private static final boolean DEBUG = LogCore.isDebugLogEnable() && false;
    private static final String LOG_TAG = WebRtcAudioRecordCoreImpl.class.getSimpleName();

    /**
     * Upper bound on buffers kept while WebRTC is not consuming: 500 buffers of 10 ms each hold
     * the last 5 seconds of audio.
     */
    private static final int CACHE_BUFFER_DEQUE_SIZE = 500;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /**
     * 1000 / 10 = 100 buffers per second, so one buffer holds sampleRate / 100 frames, e.g. 480
     * frames at 48000 Hz.
     */
    private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;
    /**
     * The AudioRecord internal buffer is twice the platform minimum, unless one callback buffer is
     * larger.
     */
    private static final int BUFFER_SIZE_FACTOR = 2;
    /**
     * First wait for the recording task to end after a polite stop; if it is exceeded, the task is
     * stopped forcibly and given the second, shorter wait.
     */
    private static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000;
    private static final long AUDIO_RECORD_THREAD_JOIN_SECOND_TIMEOUT_MS = 500;

    private Context mContext;
    private WebRtcAudioEffects mEffects = null;
    /**
     * Guarded by the instance lock; null until createAudioRecordAndEffect() succeeds and again
     * after releaseAudioResources().
     */
    private AudioRecord mAudioRecord = null;
    /**
     * Direct buffer of one 10 ms chunk, shared with WebRtcAudioRecord and written by the recording
     * task before each dataIsRecorded call.
     */
    private ByteBuffer mByteBuffer;
    /**
     * Set together with mAudioThreadFuture by startRecordingImpl() and cleared together by
     * stopRecordingImpl(); non-null means a recording task is active.
     */
    private AudioRecordTask mAudioThreadTask = null;
    private Future<?> mAudioThreadFuture = null;

    /**
     * Created by prepare() and shut down by dispose(); runs the prepare job, the recording task
     * and the deferred release job.
     */
    private ExecutorService mExecutorService;
    /**
     * When true, startRecording() from WebRTC does not start capture; the client drives it through
     * startManualRecording().
     */
    private boolean mIsManualRecording;
    /**
     * Volatile because the recording task reads it on every loop pass to choose between delivering
     * to WebRTC and only caching.
     */
    private volatile boolean mIsWebRTCRecording;
    private WebRtcAudioRecord mWebRtcAudioRecord;
    /**
     * Read once when a task starts, so a change applies from the next recording start.
     */
    private volatile boolean mIsEnableNoiseFilter;

    /*
     * true: the AudioRecord failed to start and is recreated on the next
     * initRecording() call
     */
    private boolean mRecreateAudioRecord;

    /**
     * WebRtcAudioEffects is created up front; later calls treat a null mEffects as "effects
     * unavailable". setContext() also fixes the default sample rate used by prepare().
     */
    WebRtcAudioRecordCoreImpl(@NonNull Context context) {
        mEffects = WebRtcAudioEffects.create();
        mIsManualRecording = false;
        setContext(context);
    }

    void setEnableNoiseFilter(boolean enableNoiseFilter) {
        mIsEnableNoiseFilter = enableNoiseFilter;
    }

    /**
     * Must be called once, before dispose(); it asserts no executor exists yet. The AudioRecord is
     * built asynchronously on the executor, under the instance lock, with the default sample rate
     * and stereo or mono input from WebRtcAudioManager. A later initRecording() with the same
     * format reuses it, except on Android 5.x.
     */
    void prepare() {
        LogCore.d(LOG_TAG, "prepare");
        synchronized (this) {
            assertTrue(mExecutorService == null);
            mExecutorService = ExecutorUtils.newSingleThreadExecutor("WebRtcAudioRecordJavaThread");
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    LogCore.d(LOG_TAG, "prepare thread start");
                    int sampleRate = WebRtcAudioUtils.getDefaultSampleRateHz();
                    int channels = WebRtcAudioManager.getStereoInput() ? 2 : 1;
                    synchronized (WebRtcAudioRecordCoreImpl.this) {
                        createAudioRecordAndEffect(sampleRate, channels);
                    }
                    LogCore.d(LOG_TAG, "prepare thread end");
                }
            });
        }
    }

    /**
     * Shutting down lets already queued jobs, such as a pending release, still run while new
     * submissions are refused. The field stays set, so prepare() asserts on any later call.
     */
    void dispose() {
        LogCore.d(LOG_TAG, "dispose");
        synchronized (this) {
            assertTrue(mExecutorService != null);
            mExecutorService.shutdown();
        }
    }

    /**
     * Only records the mode; it affects the next startRecording() and does not stop a task that is
     * running.
     */
    void enableManualRecording(final boolean enable) {
        LogCore.d(LOG_TAG, "enableManualRecording: enable=" + enable);
        synchronized (this) {
            mIsManualRecording = enable;
        }
    }

    /**
     * Starts capture whether or not WebRTC is recording; audio is cached until WebRTC calls
     * startRecording(). A start failure is reported through the error callback and the boolean
     * result is not checked here.
     */
    void startManualRecording() {
        LogCore.d(LOG_TAG, "startManualRecording");

        synchronized (this) {
            if (mAudioThreadTask == null) {
                startRecordingImpl();
            } else {
                LogCore.d(LOG_TAG, mAudioThreadTask.toShortString() + " is running already");
            }
        }
    }

    /**
     * When no WebRTC session is active, the task is stopped at once; otherwise the stop waits for
     * WebRTC's own stopRecording().
     */
    void stopManualRecording() {
        LogCore.d(LOG_TAG, "stopManualRecording");

        synchronized (this) {
            if (mIsWebRTCRecording) {
                /*
                 * lib side recording is running, so the request is ignored here
                 * and stopRecording() will be invoked in the end
                 */
                LogCore.d(LOG_TAG, "Entrust stopRecording to WebRTC");
            } else {
                if (mAudioThreadTask != null) {
                    stopRecordingImpl();
                } else {
                    LogCore.d(LOG_TAG, "AudioRecordThread is not running");
                }
            }
        }
    }

    /**
     * When a task is still active, the release is queued on the executor behind it, so it runs
     * only after the task's run() has returned. The queued job asserts that stopRecordingImpl()
     * has cleared mAudioThreadTask by then. With no task, effects and the AudioRecord are released
     * immediately on the calling thread.
     */
    void releaseAudioRecordAndEffect() {
        LogCore.d(LOG_TAG, "releaseAudioRecordAndEffect");

        synchronized (this) {
            if (mAudioThreadTask != null) {
                assertTrue(mExecutorService != null);
                LogCore.d(LOG_TAG, "Wait stopRecording");
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (WebRtcAudioRecordCoreImpl.this) {
                            assertTrue(mAudioThreadTask == null);
                            if (mEffects != null) {
                                mEffects.release();
                            }
                            releaseAudioResources();
                        }
                    }
                });
            } else {
                if (mEffects != null) {
                    mEffects.release();
                }
                releaseAudioResources();
            }
        }
    }

    @Override
    public void init(WebRtcAudioRecord webRtcAudioRecord) {
        mWebRtcAudioRecord = webRtcAudioRecord;
    }

    /**
     * Returns the frames per 10 ms buffer, e.g. 48000 / 100 = 480, or -1 when the permission is
     * missing or creation fails. The AudioRecord is rebuilt after a failed start, when none
     * exists, when the rate or channel count differs, and always on Android 5.x. Before
     * rebuilding, stopRecording() clears the task, so releaseAudioRecordAndEffect() releases
     * inline and createAudioRecordAndEffect() then finds mAudioRecord null.
     */
    @Override
    public int initRecording(int sampleRate, int channels) {
        LogCore.d(LOG_TAG, "initRecording: sampleRate=" + sampleRate + " channels=" + channels);
        if (mContext != null) {
            if (!WebRtcAudioUtils.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
                reportWebRtcAudioRecordInitError("RECORD_AUDIO permission is missing");
                return -1;
            }
        }

        synchronized (this) {
            if (mRecreateAudioRecord || (mAudioRecord == null) || (mAudioRecord.getSampleRate() != sampleRate) || (mAudioRecord.getChannelCount() != channels) || isAndroidL()) {
                mRecreateAudioRecord = false;
                if (mAudioRecord != null) {
                    LogCore.d(LOG_TAG, "Recreate AudioRecord");
                    stopRecording();
                    releaseAudioRecordAndEffect();
                }

                if (!createAudioRecordAndEffect(sampleRate, channels)) {
                    return -1;
                }
            }
        }

        // The buffer is handed over on every call because a rebuild replaces mByteBuffer with a
        // new allocation.
        mWebRtcAudioRecord.cacheDirectBufferAddress(mByteBuffer);

        return sampleRate / BUFFERS_PER_SECOND;
    }

    /**
     * The caller must hold the instance lock, and any previous AudioRecord must have been
     * released. Example: 48000 Hz stereo gives 4 bytes per frame × 480 frames = a 1920-byte
     * ByteBuffer. With a minimum buffer size of 3840, the AudioRecord gets max(7680, 1920) = 7680
     * bytes. Every failure path reports an init error and returns false, leaving mAudioRecord
     * null.
     */
    private boolean createAudioRecordAndEffect(int sampleRate, int channels) {
        LogCore.d(LOG_TAG, "createAudioRecordAndEffect: sampleRate=" + sampleRate + " channels=" + channels);
        if (mAudioRecord != null) {
            reportWebRtcAudioRecordInitError("createAudioRecordAndEffect() called twice without releaseAudioRecordAndEffect()");
            return false;
        }

        // 16-bit PCM: 2 bytes per sample
        final int bytesPerFrame = channels * 2;
        final int framesPerBuffer = sampleRate / BUFFERS_PER_SECOND;
        mByteBuffer = createByteBuffer(bytesPerFrame * framesPerBuffer);
        LogCore.d(LOG_TAG, "byteBuffer.capacity: " + mByteBuffer.capacity());
        // Get the minimum buffer size required for the successful creation of
        // an AudioRecord object.
        final int channelConfig = channelCountToConfiguration(channels);
        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            reportWebRtcAudioRecordInitError("AudioRecord.getMinBufferSize failed: " + minBufferSize);
            return false;
        }
        LogCore.d(LOG_TAG, "AudioRecord.getMinBufferSize: " + minBufferSize);

        // Use a larger buffer size than the minimum required when creating the
        // AudioRecord instance to ensure smooth recording under load.
        int bufferSizeInBytes = Math.max(BUFFER_SIZE_FACTOR * minBufferSize, mByteBuffer.capacity());
        LogCore.d(LOG_TAG, "bufferSizeInBytes: " + bufferSizeInBytes);
        try {
            mAudioRecord = new AudioRecord(AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
        } catch (IllegalArgumentException e) {
            reportWebRtcAudioRecordInitError("AudioRecord ctor error: " + e.getMessage());
            releaseAudioResources();
            return false;
        }
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            reportWebRtcAudioRecordInitError("Failed to create a new AudioRecord instance");
            releaseAudioResources();
            return false;
        }

        if (mEffects != null) {
            // Effects attach to the new record's audio session id, so they must be enabled again
            // after every rebuild.
            mEffects.enable(mAudioRecord.getAudioSessionId());
        }
        logMainParameters();
        logMainParametersExtended();

        return true;
    }

    /**
     * Allocated direct and little-endian so the 16-bit samples written through asShortBuffer() use
     * the little-endian layout the native side reads from this memory.
     */
    private static ByteBuffer createByteBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Converts a byte capacity to 16-bit samples, e.g. 1920 bytes become a 960-element array,
     * matching one ByteBuffer fill.
     */
    private static short[] createCacheBuffer(int capacity) {
        return new short[capacity / 2];
    }

    @Override
    public boolean startRecording() {
        LogCore.d(LOG_TAG, "startRecording");
        synchronized (this) {
            if (mIsManualRecording) {
                /*
                 * manual recording is enabled, so starting the recording is
                 * left to the client
                 */
                LogCore.d(LOG_TAG, "Entrust startRecording to client");
            } else {
                if (mAudioThreadTask == null) {
                    if (!startRecordingImpl()) {
                        return false;
                    }
                } else {
                    LogCore.d(LOG_TAG, mAudioThreadTask.toShortString() + " is running already");
                }
            }
            mIsWebRTCRecording = true;
            return true;
        }
    }

    /**
     * Preconditions are an existing AudioRecord, no active task and a live executor, all asserted.
     * Both start failures set mRecreateAudioRecord so the next initRecording() builds a fresh
     * AudioRecord instead of reusing the failed one.
     */
    private boolean startRecordingImpl() {
        LogCore.d(LOG_TAG, "startRecordingImpl start");
        assertTrue(mAudioRecord != null);
        assertTrue(mAudioThreadTask == null);
        assertTrue(mExecutorService != null);

        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            reportWebRtcAudioRecordStartError("AudioRecord.startRecording failed: " + e.getMessage());
            // set flag to true thus re-initialize Microphone later
            mRecreateAudioRecord = true;
            return false;
        }

        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            reportWebRtcAudioRecordStartError("AudioRecord.startRecording failed - incorrect state :" + mAudioRecord.getRecordingState());
            // set flag to true thus re-initialize Microphone later
            mRecreateAudioRecord = true;
            return false;
        }

        mAudioThreadTask = new AudioRecordTask(mAudioRecord);
        LogCore.d(LOG_TAG, mAudioThreadTask.toShortString() + " submit");
        mAudioThreadFuture = mExecutorService.submit(mAudioThreadTask);
        LogCore.d(LOG_TAG, "startRecordingImpl end");
        return true;
    }

    @Override
    public boolean stopRecording() {
        LogCore.d(LOG_TAG, "stopRecording");
        synchronized (this) {
            /*
             * even if this method is invoked while manual recording and start
             * recording request is received from client, ignores the request
             * and try to stop recording
             */
            if (mAudioThreadTask != null) {
                stopRecordingImpl();
            } else {
                LogCore.d(LOG_TAG, "AudioRecordTask stopped already");
            }

            mIsWebRTCRecording = false;
            return true;
        }
    }

    /**
     * The first wait lets run() finish its loop and drain cached buffers. If 2000 ms pass, the
     * forced stop makes run() skip the drain, and another 500 ms are allowed. The fields are
     * cleared even when both waits time out, so a new start can proceed while the old task may
     * still be finishing.
     */
    private void stopRecordingImpl() {
        LogCore.d(LOG_TAG, "stopRecordingImpl start");
        assertTrue(mAudioThreadTask != null);
        assertTrue(mAudioThreadFuture != null);
        mAudioThreadTask.stopThread();
        if (!joinUninterruptibly(mAudioThreadFuture, AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS)) {
            mAudioThreadTask.stopThreadForcibly();
            if (!joinUninterruptibly(mAudioThreadFuture, AUDIO_RECORD_THREAD_JOIN_SECOND_TIMEOUT_MS)) {
                LogCore.e(LOG_TAG, "Join of AudioRecordTask timed out");
            }
        }

        mAudioThreadFuture = null;
        mAudioThreadTask = null;
        LogCore.d(LOG_TAG, "stopRecordingImpl end");
    }

    /**
     * Returns whether the future completed within timeoutMillis. An interrupt does not end the
     * wait: the remaining time is recomputed from the deadline, e.g. interrupted after 300 of 2000
     * ms, it waits about 1700 ms more, and the interrupt flag is restored afterwards. A task
     * failure is rethrown unwrapped when it is a RuntimeException or Error, otherwise wrapped.
     */
    private static boolean joinUninterruptibly(Future<?> future, long timeoutMillis) {
        boolean interrupted = false;
        final long limit = SystemClock.elapsedRealtime() + timeoutMillis;
        long remaining = timeoutMillis;
        while (remaining > 0) {
            try {
                future.get(remaining, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (TimeoutException e) {
                break;
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                } else {
                    throw new RuntimeException(cause);
                }
            }
            remaining = limit - SystemClock.elapsedRealtime();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        return future.isDone();
    }

    @Override
    public boolean enableBuiltInAEC(boolean enable) {
        if (mEffects == null) {
            LogCore.e(LOG_TAG, "Built-in AEC is not supported on this platform");
            return false;
        }
        return mEffects.setAEC(enable);
    }

    @Override
    public boolean enableBuiltInNS(boolean enable) {
        if (mEffects == null) {
            LogCore.e(LOG_TAG, "Built-in NS is not supported on this platform");
            return false;
        }
        return mEffects.setNS(enable);
    }

    private void logMainParameters() {
        LogCore.d(LOG_TAG, "AudioRecord: session ID: " + mAudioRecord.getAudioSessionId() + ", channels: " + mAudioRecord.getChannelCount() + ", sample rate: " + mAudioRecord.getSampleRate());
    }

    /**
     * Runs on the executor from start to stop. It owns the deque of cached short[] buffers and the
     * NoiseFilter, and it reads the shared flags mIsWebRTCRecording and mIsEnableNoiseFilter on
     * each use.
     */
    private class AudioRecordTask implements Runnable {

        private final AudioRecord mAudioRecordOnThread;
        private final WebRtcAudioRecord.WebRtcAudioRecordListener mListener;
        private volatile boolean mKeepAlive = true;
        private final ArrayDeque<short[]> mCacheBuffers = new ArrayDeque<>();
        private final NoiseFilter mNoiseFilter = new NoiseFilter();
        private volatile boolean mStopForcibly = false;

        /**
         * The listener is looked up once here, so a listener registered after the task starts is
         * not used by this task.
         */
        AudioRecordTask(AudioRecord audioRecord) {
            mAudioRecordOnThread = audioRecord;
            mListener = WebRtcAudioRecord.getWebRtcAudioRecordListener();
        }

        @Override
        public void run() {
            LogCore.d(LOG_TAG, toShortString() + " start" + WebRtcAudioUtils.getThreadInfo());
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            assertTrue(mAudioRecordOnThread.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);

            if (mListener != null) {
                mListener.onRecordStart(mWebRtcAudioRecord, mAudioRecordOnThread);
            }

            LogCore.d(LOG_TAG, "NoiseFilter: enable=" + mIsEnableNoiseFilter);
            if (mIsEnableNoiseFilter) {
                mNoiseFilter.initialize(NoiseFilter.FilterType.RC_LOW_PASS_090);
            } else {
                mNoiseFilter.initialize(NoiseFilter.FilterType.PASS_THROUGH);
            }

            long lastTime = System.nanoTime();

            short[] cacheBuffer = null;
            int bytesRead = 0;

            while (mKeepAlive) {
                // WebRTC branch: the oldest cached buffer is copied to the shared ByteBuffer, the
                // same array is then refilled with fresh audio, and dataIsRecorded is told that 2
                // × length bytes are ready. The refilled array goes back to the tail, so the cache
                // length stays constant and delivery lags by that many 10 ms buffers. With an
                // empty cache, a fresh buffer is read and queued, and it is delivered on the next
                // pass.
                if (mIsWebRTCRecording) {
                    cacheBuffer = mCacheBuffers.poll();
                    if (cacheBuffer != null) {
                        putCachedBufferToJniBridgeBuffer(cacheBuffer);
                        bytesRead = mAudioRecordOnThread.read(cacheBuffer, 0, cacheBuffer.length);
                        passThroughLowPassFilter(bytesRead, cacheBuffer);
                        mWebRtcAudioRecord.dataIsRecorded(2 * cacheBuffer.length);
                    } else {
                        // Nothing was cached, so this pass only reads; nothing is delivered until
                        // the next pass.
                        cacheBuffer = createCacheBuffer(mByteBuffer.capacity());
                        bytesRead = mAudioRecordOnThread.read(cacheBuffer, 0, cacheBuffer.length);
                        passThroughLowPassFilter(bytesRead, cacheBuffer);
                    }
                    // A buffer whose read failed is not queued again, so in this branch each
                    // failed read shrinks the cache by one.
                    if (handleAudioRecordReadResult(bytesRead, cacheBuffer)) {
                        mCacheBuffers.add(cacheBuffer);
                    }
                    cacheBuffer = null;
                } else {
                    // Caching-only branch: buffers are allocated until 500 exist, then the oldest
                    // is reused, keeping a rolling 5 seconds of the most recent audio.
                    cacheBuffer = getNextCacheBuffer();
                    bytesRead = mAudioRecordOnThread.read(cacheBuffer, 0, cacheBuffer.length);
                    passThroughLowPassFilter(bytesRead, cacheBuffer);
                    if (handleAudioRecordReadResult(bytesRead, cacheBuffer)) {
                        mCacheBuffers.add(cacheBuffer);
                    }
                    cacheBuffer = null;
                }

                if (DEBUG) {
                    long nowTime = System.nanoTime();
                    long durationInMs = TimeUnit.NANOSECONDS.toMillis(nowTime - lastTime);
                    lastTime = nowTime;
                    LogCore.d(LOG_TAG, "bytesRead[" + durationInMs + "] " + bytesRead);
                }
            }

            // Stopping here can throw if stopThreadForcibly() has already stopped the record from
            // the other thread; the exception is only logged.
            try {
                mAudioRecordOnThread.stop();
            } catch (IllegalStateException e) {
                LogCore.e(LOG_TAG, "AudioRecord.stop failed: " + e.getMessage());
            }

            /*
             * deliver the remaining cached buffers unless the task was stopped
             * forcibly or the microphone is muted
             */
            if (!mStopForcibly && !mCacheBuffers.isEmpty() && !WebRtcAudioRecord.isMicrophoneMute()) {
                LogCore.d(LOG_TAG, "Remain buffer: size=" + mCacheBuffers.size());
                // Checked on each pass so a forced stop arriving during the drain ends it
                // promptly. Buffers are removed even when WebRTC is no longer recording; they are
                // only delivered when it is.
                while (!mStopForcibly) {
                    cacheBuffer = mCacheBuffers.poll();
                    if (cacheBuffer == null) {
                        break;
                    }
                    if (mIsWebRTCRecording) {
                        putCachedBufferToJniBridgeBuffer(cacheBuffer);
                        mWebRtcAudioRecord.dataIsRecorded(2 * cacheBuffer.length);
                    }
                    cacheBuffer = null;
                }
            }

            if (mListener != null) {
                mListener.onRecordStop(mWebRtcAudioRecord);
            }

            LogCore.d(LOG_TAG, toShortString() + " end" + WebRtcAudioUtils.getThreadInfo());
        }

        /*
         * Stops the inner thread loop which results in calling AudioRecord.stop().
         * Does not block the calling thread.
         */
        public void stopThread() {
            LogCore.d(LOG_TAG, "stopThread");
            mKeepAlive = false;
        }

        /**
         * Also stops the AudioRecord from the calling thread, so a blocked read() in run() can
         * return and the loop can see mKeepAlive is false.
         */
        public void stopThreadForcibly() {
            LogCore.d(LOG_TAG, "stopThreadForcibly");
            mKeepAlive = false;
            mStopForcibly = true;
            try {
                mAudioRecordOnThread.stop();
            } catch (IllegalStateException e) {
                LogCore.e(LOG_TAG, "AudioRecord.stop failed: " + e.getMessage());
            }
        }

        /**
         * AudioRecord.read(short[]) returns the count of shorts read, so success means exactly
         * cacheBuffer.length. Only ERROR_INVALID_OPERATION ends the loop and raises a run-time
         * error; other short or failed reads just drop the buffer. When muted, the buffer is
         * zeroed so silence is cached and delivered. Otherwise the listener gets a little-endian
         * heap copy of bytesRead × 2 bytes, e.g. 960 shorts become 1920 bytes.
         */
        private boolean handleAudioRecordReadResult(final int bytesRead, final short[] cacheBuffer) {
            // Check if the recorded audio buffer transfer was successful.
            if (bytesRead != cacheBuffer.length) {
                String errorMessage = "AudioRecord.read failed: " + bytesRead;
                LogCore.e(LOG_TAG, errorMessage);
                if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    mKeepAlive = false;
                    reportWebRtcAudioRecordError(errorMessage);
                }
                return false;
            }

            if (WebRtcAudioRecord.isMicrophoneMute()) {
                Arrays.fill(cacheBuffer, (short) 0);
            } else {
                if (mListener != null) {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(cacheBuffer.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                    byteBuffer.asShortBuffer().put(cacheBuffer);
                    mListener.onRecordRead(mWebRtcAudioRecord, byteBuffer, bytesRead * 2);
                }
            }

            return true;
        }

        /**
         * Returns a fresh array below the limit, otherwise the oldest cached array, whose audio is
         * discarded by being overwritten.
         */
        private short[] getNextCacheBuffer() {
            if (mCacheBuffers.size() < CACHE_BUFFER_DEQUE_SIZE) {
                return createCacheBuffer(mByteBuffer.capacity());
            } else {
                return mCacheBuffers.poll();
            }
        }

        /**
         * clear() resets position and limit so the short view starts at byte 0 and covers the
         * whole capacity; rewind() leaves position 0 for the consumer. The calls go through Buffer
         * so they bind to its method signatures.
         */
        private void putCachedBufferToJniBridgeBuffer(final short[] cacheBuffer) {
            ((Buffer) mByteBuffer).clear();
            mByteBuffer.asShortBuffer().put(cacheBuffer);
            ((Buffer) mByteBuffer).rewind();
        }

        private void passThroughLowPassFilter(final int bytesRead, final short[] cacheBuffer) {
            // (2 × bytesRead) / 2 equals bytesRead, e.g. 960 stays 960, and this count is what
            // NoiseFilter receives.
            int length = (2 * bytesRead) / 2;
            mNoiseFilter.inputMonoralAudioData(cacheBuffer, length);
        }

        public String toShortString() {
            return "AudioRecordTask@" + Integer.toHexString(hashCode());
        }
    }

    private void logMainParametersExtended() {
        // getBufferSizeInFrames() exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogCore.d(LOG_TAG, "AudioRecord: buffer size in frames: " + mAudioRecord.getBufferSizeInFrames());
        }
    }

    /**
     * Throws AssertionError unconditionally on failure, independent of the JVM's assert setting.
     */
    private static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * Caller must hold the instance lock; safe to call when nothing was created, which the
     * creation error paths rely on.
     */
    private void releaseAudioResources() {
        LogCore.d(LOG_TAG, "releaseAudioResources");
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * Each report method logs, then notifies the error callback registered on WebRtcAudioRecord,
     * if any; the three differ only in the callback method used.
     */
    private void reportWebRtcAudioRecordInitError(String errorMessage) {
        LogCore.e(LOG_TAG, "Init recording error: " + errorMessage);
        WebRtcAudioRecord.WebRtcAudioRecordErrorCallback errorCallback = WebRtcAudioRecord.getErrorCallback();
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordInitError(errorMessage);
        }
    }

    private void reportWebRtcAudioRecordStartError(String errorMessage) {
        LogCore.e(LOG_TAG, "Start recording error: " + errorMessage);
        WebRtcAudioRecord.WebRtcAudioRecordErrorCallback errorCallback = WebRtcAudioRecord.getErrorCallback();
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordStartError(errorMessage);
        }
    }

    private void reportWebRtcAudioRecordError(String errorMessage) {
        LogCore.e(LOG_TAG, "Run-time recording error: " + errorMessage);
        WebRtcAudioRecord.WebRtcAudioRecordErrorCallback errorCallback = WebRtcAudioRecord.getErrorCallback();
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordError(errorMessage);
        }
    }

    // Whether the device runs Android 5.0 or 5.1.
    private static boolean isAndroidL() {
        // Used by initRecording() to force a new AudioRecord on every call for these two API
        // levels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        return false;
    }

    private void setContext(@NonNull Context context) {
        LogCore.d(LOG_TAG, "setContext");
        mContext = context;
        initDefaultSampleRateHz(context);
    }

    private int channelCountToConfiguration(int channelCount) {
        // Any count other than 1, e.g. 2, maps to stereo input.
        return (channelCount == 1) ? AudioFormat.CHANNEL_IN_MONO
                : AudioFormat.CHANNEL_IN_STEREO;
    }

    /**
     * Runs only when no override has been set on WebRtcAudioUtils. From API 17, the device's
     * native output rate replaces the default, e.g. a property of "48000" makes 48000 the rate
     * prepare() uses. If the property is absent, the existing default is written back unchanged.
     */
    private void initDefaultSampleRateHz(Context context) {
        LogCore.d(LOG_TAG, "initDefaultSampleRateHz");
        if (!WebRtcAudioUtils.isDefaultSampleRateOverridden()) {
            int sampleRateHz = WebRtcAudioUtils.getDefaultSampleRateHz();
            LogCore.d(LOG_TAG, " DefaultSampleRateHz: " + sampleRateHz);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Override the default sample rate with a device specific native sample
                // rate given a specific audio stream type.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                String sampleRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (sampleRateString != null) {
                    sampleRateHz = Integer.parseInt(sampleRateString);
                    LogCore.d(LOG_TAG, " PROPERTY_OUTPUT_SAMPLE_RATE: " + sampleRateHz);
                }
            }
            WebRtcAudioUtils.setDefaultSampleRateHz(sampleRateHz);
        }
    }
}
