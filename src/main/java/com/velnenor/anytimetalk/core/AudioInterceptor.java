/*
 * Passes the WebRTC voice engine's capture and playback callbacks to app listeners on one
 * background thread, and can install a core record implementation that is started and stopped by
 * hand. init stores the application context and must run first; setListener, disableOpenSLES and
 * the manual-recording entry points call checkInitState and throw otherwise. setListener creates
 * or shuts down one shared single-thread executor and wraps each listener in an adapter that
 * copies audio into a recycled buffer and queues every callback, so the engine thread only copies
 * and submits. enableAudioManualRecording(true) must come before startAudioManualRecording,
 * stopAudioManualRecording and enableNoiseFilter, which log an error and return while no
 * implementation exists.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * 用来截取音频信息的包装类.
 */
public class AudioInterceptor {
    private static final String LOG_TAG = "AudioInterceptor";

    /**
     * Shared by both adapters, so recording and playback callbacks run one at a time in submission
     * order; created when at least one listener is set, shut down and nulled when both are
     * cleared.
     */
    private static ExecutorService sExecutorService;
    /**
     * Application context from init; checkInitState treats null here as "not initialised".
     */
    private static Context sContext;
    /**
     * Non-null only from enableAudioManualRecording(true) until enableAudioManualRecording(false),
     * and registered with WebRtcAudioRecord for exactly that span.
     */
    private static WebRtcAudioRecordCoreImpl sWebRtcAudioRecordImpl;

    /**
     * 音频录制事件监听器
     */
    @WorkerThread
    public interface AudioRecordListener {
        /**
         * 开始录音
         *
         * @param sampleRate 采样率，用来录制和播放的音频流的采样频率。单位是Hz
         * @param numChannels 声道数
         * @param audioFormat 返回音频数据的格式是什么。其中AudioFormat.ENCODING_PCM_16BIT是可以保证在所有设备上支持的格式。
         *                    返回值为AudioFormat.ENCODING_PCM_8BIT（音频数据为8bit）或AudioFormat.ENCODING_PCM_16BIT（音频数据为16bit）
         */
        void onRecordStart(int sampleRate, int numChannels, int audioFormat);

        /**
         * 录制音频
         * <p>
         * 注意：<p/>
         * 1.独立线程上操作！<p/>
         * 2.返回的ByteBuffer会被循环利用，不要再这个方法中保存返回的ByteBuffer，而应该将它深度拷贝！
         *
         * @param recordData 录制的音频数据
         * @param sizeInBytes 音频数据的长度
         */
        void onRecordRead(@NonNull ByteBuffer recordData, int sizeInBytes);

        /**
         * 结束录音
         */
        void onRecordStop();
    }

    /**
     * 音频播放事件监听器
     */
    @WorkerThread
    public interface AudioTrackListener {
        /**
         * 开始播放
         *
         * @param sampleRate 采样率，用来录制和播放的音频流的采样频率。单位是Hz
         * @param numChannels 声道数
         * @param audioFormat 返回音频数据的格式是什么。其中AudioFormat.ENCODING_PCM_16BIT是可以保证在所有设备上支持的格式。
         *                    返回值为AudioFormat.ENCODING_PCM_8BIT（音频数据为8bit）或AudioFormat.ENCODING_PCM_16BIT（音频数据为16bit）
         */
        void onTrackStart(int sampleRate, int numChannels, int audioFormat);

        /**
         * 播放音频
         * <p>
         * 注意：
         * 1.独立线程上操作！
         * 2.返回的ByteBuffer会被循环利用，不要再这个方法中保存返回的ByteBuffer，而应该将它深度拷贝！
         *
         * @param playData 播放的音频数据
         * @param sizeInBytes 音频数据的长度
         */
        void onTrackWrite(@NonNull ByteBuffer playData, int sizeInBytes);

        /**
         * 结束播放
         */
        void onTrackStop();
    }

    /**
     * 初始化
     */
    public static synchronized void init(@NonNull Context context) {
        // Keeping only the application context means an Activity passed in is not held by this
        // static field.
        sContext = context.getApplicationContext();

        LogUtils.initialize(sContext);
    }

    /**
     * 设定事件监听器
     *
     * @param audioRecordListener 音频录制事件监听器
     * @param audioTrackListener 音频播放事件监听器
     */
    public static synchronized void setListener(@Nullable AudioRecordListener audioRecordListener,
                                                @Nullable AudioTrackListener audioTrackListener) {
        checkInitState();

        LogCore.w(LOG_TAG, "setListener: audioRecordListener=" + audioRecordListener + " audioTrackListener=" + audioTrackListener);

        // Clearing both listeners shuts the executor down: tasks already queued still run, but
        // adapters still holding it see isShutdown and drop later events.
        if (audioRecordListener == null && audioTrackListener == null) {
            if (sExecutorService != null) {
                sExecutorService.shutdown();
                sExecutorService = null;
            }
        } else if (sExecutorService == null) {
            // An existing executor is reused, so replacing one listener keeps callbacks already
            // queued for the old one ahead of the new one's.
            sExecutorService = ExecutorUtils.newSingleThreadExecutor("AnytimeTalkCoreAudioInterceptorThread");
        }

        if (audioRecordListener != null) {
            WebRtcAudioRecord.setWebRtcAudioRecordListener(new CoreAudioRecordListener(sExecutorService,
                    audioRecordListener));
        } else {
            WebRtcAudioRecord.setWebRtcAudioRecordListener(null);
        }

        if (audioTrackListener != null) {
            // Setting a playback listener always blacklists OpenSL ES for the device first;
            // passing a null track listener later does not reverse this.
            disableOpenSLES();
            WebRtcAudioTrack.setWebRtcAudioTrackListener(new CoreAudioTrackListener(sExecutorService,
                    audioTrackListener));
        } else {
            WebRtcAudioTrack.setWebRtcAudioTrackListener(null);
        }
    }

    /**
     * 使能噪音过滤
     *
     * @param enable 使能/禁止
     */
    public static synchronized void enableNoiseFilter(boolean enable) {
        // No checkInitState here; the flag goes only to an existing implementation, and a later
        // enableAudioManualRecording(true) builds a fresh one that does not receive it.
        if (sWebRtcAudioRecordImpl == null) {
            LogCore.e(LOG_TAG, "sWebRtcAudioRecordImpl is null");
            return;
        }
        LogCore.d(LOG_TAG, "enableNoiseFilter: enable=" + enable);

        sWebRtcAudioRecordImpl.setEnableNoiseFilter(enable);
    }

    /**
     * 使能手动录音
     *
     * @param enable 使能/禁止
     */
    public static synchronized void enableAudioManualRecording(boolean enable) {
        checkInitState();

        LogCore.d(LOG_TAG, "enableAudioManualRecording: enable=" + enable);

        if (enable) {
            if (sWebRtcAudioRecordImpl == null) {
                // Enabling twice does nothing the second time: build, register with
                // WebRtcAudioRecord, prepare and switch to manual mode happen only when no
                // implementation exists.
                sWebRtcAudioRecordImpl = new WebRtcAudioRecordCoreImpl(sContext);

                WebRtcAudioRecord.setWebRtcAudioRecordImpl(sWebRtcAudioRecordImpl);

                sWebRtcAudioRecordImpl.prepare();
                sWebRtcAudioRecordImpl.enableManualRecording(enable);
            }
        } else {
            if (sWebRtcAudioRecordImpl != null) {
                // Teardown runs in reverse: unregister from WebRtcAudioRecord, leave manual mode,
                // release the record and its effects, dispose, then drop the reference; disabling
                // while disabled does nothing.
                WebRtcAudioRecord.setWebRtcAudioRecordImpl(null);

                sWebRtcAudioRecordImpl.enableManualRecording(enable);
                sWebRtcAudioRecordImpl.releaseAudioRecordAndEffect();

                sWebRtcAudioRecordImpl.dispose();
                sWebRtcAudioRecordImpl = null;
            }
        }
    }

    /**
     * 开始录音
     */
    public static synchronized void startAudioManualRecording() {
        checkInitState();

        LogCore.d(LOG_TAG, "startAudioManualRecording");

        if (sWebRtcAudioRecordImpl == null) {
            LogCore.e(LOG_TAG, "manual record is disabled");
            return;
        }
        // The talk start time is stored with the wall clock just before recording starts;
        // stopAudioManualRecording stores no matching end time.
        MyTalkTimeManager.setMyTalkingStartTime(System.currentTimeMillis(), sContext);
        sWebRtcAudioRecordImpl.startManualRecording();
    }

    /**
     * 停止录音
     */
    public static synchronized void stopAudioManualRecording() {
        checkInitState();

        LogCore.d(LOG_TAG, "stopAudioManualRecording");

        if (sWebRtcAudioRecordImpl == null) {
            LogCore.e(LOG_TAG, "manual record is disabled");
            return;
        }

        sWebRtcAudioRecordImpl.stopManualRecording();
    }

    /**
     * 设置扬声器（内放）静音
     *
     * @param on true 静音， false 取消静音
     */
    public static void setSpeakerMute(boolean on) {
        LogCore.d(LOG_TAG, "setSpeakerMute: enable=" + on);
        // Unlike the other entry points this is neither synchronized nor guarded by
        // checkInitState.
        WebRtcAudioTrack.setSpeakerMute(on);
    }

    /**
     * 禁止使用OpenSL ES
     * 注意：init()完成后就可以调用这个API！
     */
    public static void disableOpenSLES() {
        checkInitState();

        LogCore.d(LOG_TAG, "disableOpenSLES");
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
    }

    /**
     * 声明AudioRecordListener
     * 多线程排队保护
     */
    private static class CoreAudioRecordListener implements WebRtcAudioRecord.WebRtcAudioRecordListener {
        /**
         * Adapter that moves each engine callback onto the shared executor instead of running the
         * app listener on the engine's recording thread.
         */
        private final AudioRecordListener mAudioRecordListener;
        private final ExecutorService mExecutorService;
        /**
         * Spare copy buffer: holds the buffer the worker last finished with, or null while that
         * buffer is queued or being read.
         */
        private final AtomicReference<ByteBuffer> mCacheBuffer = new AtomicReference<>(null);

        CoreAudioRecordListener(ExecutorService executorService, AudioRecordListener audioRecordListener) {
            mExecutorService = executorService;
            mAudioRecordListener = audioRecordListener;
        }

        @Override
        public void onRecordStart(WebRtcAudioRecord webRtcAudioRecord, final AudioRecord audioRecord) {
            // Once the shared executor is shut down this adapter drops events; the catch below
            // covers a shutdown that lands between this check and execute.
            if (mExecutorService.isShutdown()) {
                LogCore.w(LOG_TAG, "Already shutdown");
                return;
            }
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sample rate, channel count and format are read from the captured
                        // AudioRecord on the worker thread, not at the moment the engine called.
                        mAudioRecordListener.onRecordStart(audioRecord.getSampleRate(),
                                audioRecord.getChannelCount(),
                                audioRecord.getAudioFormat());
                    }
                });
            } catch (RejectedExecutionException ree) {
                LogCore.w(LOG_TAG, "Already shutdown: " + ree.toString());
            }
        }

        @Override
        public void onRecordRead(WebRtcAudioRecord webRtcAudioRecord, ByteBuffer recordData, final int bytesRead) {
            if (mExecutorService.isShutdown()) {
                LogCore.w(LOG_TAG, "Already shutdown");
                return;
            }

            // getAndSet(null) takes the spare so one buffer is never handed to two tasks. Example:
            // chunk A is still queued when chunk B arrives, the slot is null, so B gets a new
            // buffer; A and then B are put back, leaving only B kept for reuse.
            final ByteBuffer cacheBuffer = copyByteBufferToCache(recordData, mCacheBuffer.getAndSet(null));

            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mAudioRecordListener.onRecordRead(cacheBuffer, bytesRead);

                        // The buffer is returned only after the listener returns, so the listener
                        // must copy any data it keeps; if execute is rejected the buffer is not
                        // returned and the next read allocates.
                        mCacheBuffer.set(cacheBuffer);
                    }
                });
            } catch (RejectedExecutionException ree) {
                LogCore.w(LOG_TAG, "Already shutdown: " + ree.toString());
            }
        }

        @Override
        public void onRecordStop(WebRtcAudioRecord webRtcAudioRecord) {
            if (mExecutorService.isShutdown()) {
                LogCore.w(LOG_TAG, "Already shutdown");
                return;
            }

            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mAudioRecordListener.onRecordStop();
                    }
                });
            } catch (RejectedExecutionException ree) {
                LogCore.w(LOG_TAG, "Already shutdown: " + ree.toString());
            }
        }
    }

    /**
     * 声明AudioTrackListener
     * 多线程排队保护
     */
    private static class CoreAudioTrackListener implements WebRtcAudioTrack.WebRtcAudioTrackListener {
        /**
         * Same pattern as CoreAudioRecordListener, applied to playback callbacks from
         * WebRtcAudioTrack.
         */
        private final AudioTrackListener mAudioTrackListener;
        private final ExecutorService mExecutorService;
        private final AtomicReference<ByteBuffer> mCacheBuffer = new AtomicReference<>(null);

        CoreAudioTrackListener(ExecutorService executorService, AudioTrackListener audioTrackListener) {
            mExecutorService = executorService;
            mAudioTrackListener = audioTrackListener;
        }

        @Override
        public void onTrackStart(WebRtcAudioTrack webRtcAudioTrack, final AudioTrack audioTrack) {
            if (mExecutorService.isShutdown()) {
                LogCore.w(LOG_TAG, "Already shutdown");
                return;
            }
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mAudioTrackListener.onTrackStart(audioTrack.getSampleRate(),
                                audioTrack.getChannelCount(),
                                audioTrack.getAudioFormat());
                    }
                });
            } catch (RejectedExecutionException ree) {
                LogCore.w(LOG_TAG, "Already shutdown: " + ree.toString());
            }
        }

        @Override
        public void onTrackWrite(WebRtcAudioTrack webRtcAudioTrack, ByteBuffer playData, final int sizeInBytes) {
            if (mExecutorService.isShutdown()) {
                LogCore.w(LOG_TAG, "Already shutdown");
                return;
            }

            // Same hand-off as recording: take the spare buffer, or allocate when the previous
            // playback chunk is still held by a queued task.
            final ByteBuffer cacheBuffer = copyByteBufferToCache(playData, mCacheBuffer.getAndSet(null));

            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mAudioTrackListener.onTrackWrite(cacheBuffer, sizeInBytes);

                        // Returned only once onTrackWrite has finished with it, making it the
                        // spare for the next write.
                        mCacheBuffer.set(cacheBuffer);
                    }
                });
            } catch (RejectedExecutionException ree) {
                LogCore.w(LOG_TAG, "Already shutdown: " + ree.toString());
            }
        }

        @Override
        public void onTrackStop(WebRtcAudioTrack webRtcAudioTrack) {
            if (mExecutorService.isShutdown()) {
                LogCore.w(LOG_TAG, "Already shutdown");
                return;
            }

            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mAudioTrackListener.onTrackStop();
                    }
                });
            } catch (RejectedExecutionException ree) {
                LogCore.w(LOG_TAG, "Already shutdown: " + ree.toString());
            }
        }
    }

    /**
     * 拷贝ByteBuffer 到 Cache
     * 注意：必须重置原始缓存的的状态！
     *
     * @param source 需要被拷贝的缓存
     * @param cache Cache
     * @return Cache副本
     */
    private static ByteBuffer copyByteBufferToCache(@NonNull ByteBuffer source, @Nullable ByteBuffer cache) {
        // Copies the bytes from source's position to its limit; put advances source, so its
        // position is restored afterwards and the caller sees source unchanged.
        int size = source.remaining();
        // Example: 1920 bytes remaining and a cache of capacity 3840 are reused with limit 1920; a
        // cache of capacity 1000, or none, is replaced by a new 1920-byte buffer. Either way the
        // result has position 0 and limit equal to the copied size.
        if (cache == null || cache.capacity() < size) {
            // 需要创建一个新的Cache
            if (source.isDirect()) {
                // A new buffer is direct only when source is direct, matching the kind of memory
                // the engine hands over.
                cache = ByteBuffer.allocateDirect(size);
            } else {
                cache = ByteBuffer.allocate(size);
            }
        } else {
            ((Buffer) cache).rewind();
            ((Buffer) cache).limit(size);
        }

        // 保存source原始的状态
        int position = source.position();

        // 将source数据拷贝到cache中
        cache.put(source);

        // 恢复source原始的状态
        ((Buffer) source).position(position);

        ((Buffer) cache).rewind();

        return cache;
    }

    /**
     * Throws IllegalStateException until init has stored a context; enableNoiseFilter and
     * setSpeakerMute skip this check.
     */
    private static void checkInitState() {
        if (sContext == null) {
            throw new IllegalStateException("Call AudioInterceptor.init(Context) at first!");
        }
    }
}
