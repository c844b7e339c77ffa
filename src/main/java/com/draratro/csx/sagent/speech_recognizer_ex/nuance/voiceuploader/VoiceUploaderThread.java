/*
 * Runs the upload task on its own background HandlerThread. The thread starts in the constructor,
 * and each excecTask() call is queued to it, so runs go in order on one thread. close() marks the
 * executor closed and then queues a quit of the thread's looper.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.nuance.voiceuploader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.draratro.csx.sagent.client.dataupload.service.TaskListener;
import com.draratro.csx.sagent.common.util.common.SystemContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceUploaderThread extends VoiceUploaderExecutor {

    private static final String THREAD_NAME = "VoiceUploaderThread";
 
    private final Logger mLogger = LoggerFactory.getLogger(VoiceUploaderThread.class);

    private HandlerThread mThread;

    private Handler mHandler;

    public VoiceUploaderThread(SystemContext systemContext) {
        super(systemContext);

        // Background priority keeps uploads from competing with foreground work.
        mThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);

        mThread.start();

        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void excecTask(final TaskListener listener) {
        mLogger.debug("VoiceUploaderThread.excecTask()");

        // Calls queued while a run is in progress wait until the earlier run's work on the looper
        // is done.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VoiceUploaderThread.super.excecTask(listener);
            }
        });
    }

    @Override
    public void close() {
        mLogger.debug("VoiceUploaderThread.close()");

        // The closed flag is set before the quit is queued, so any queued task reaches
        // uploadVoiceFiles(), finds it closed and returns.
        super.close();

        // 実行待ちの処理の後でスレッドを終了する
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looper.quit() drops any messages queued after this one.
                mThread.getLooper().quit();
            }
        });
    }
}
