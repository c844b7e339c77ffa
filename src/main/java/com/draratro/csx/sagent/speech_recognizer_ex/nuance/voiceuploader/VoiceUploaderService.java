/*
 * Scheduled service that supplies a VoiceUploaderThread as its task executor and closes it when
 * the service is destroyed.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.nuance.voiceuploader;

import com.draratro.csx.sagent.client.dataupload.service.ScheduledTaskExecutor;
import com.draratro.csx.sagent.client.dataupload.service.ScheduledTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音声データ送信サービスクラス。
 *
 */
public class VoiceUploaderService extends ScheduledTaskService {

    private final Logger mLogger = LoggerFactory.getLogger(VoiceUploaderService.class);

    private VoiceUploaderExecutor mUploader;

    @Override
    public void onCreate() {
        super.onCreate();

        mLogger.debug("VoiceUploaderService.onCreate()");

        // The thread-backed subclass is used, so uploads run off the service's main thread.
        mUploader = new VoiceUploaderThread(getSysContext());
    }

    @Override
    protected ScheduledTaskExecutor getTaskExecutor() {
        return mUploader;
    }

    @Override
    public void onDestroy() {
        mLogger.debug("VoiceUploaderService.onDestroy()");

        if (mUploader != null) {
            // Closing before super.onDestroy() stops further uploads and ends the worker thread
            // after its queued work.
            mUploader.close();
        }

        super.onDestroy();
    }
}
