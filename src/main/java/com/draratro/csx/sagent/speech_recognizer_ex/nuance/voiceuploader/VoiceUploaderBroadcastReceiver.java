/*
 * Names VoiceUploaderService as the only service that the scheduling base receiver starts.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.nuance.voiceuploader;

import com.draratro.csx.sagent.client.dataupload.service.ScheduledTaskBroadcastReceiver;
import com.draratro.csx.sagent.client.dataupload.service.ScheduledTaskService;

/**
 * {@link VoiceUploaderService}を定期的に起動するためのブロードキャストレシーバー。
 *
 */
public class VoiceUploaderBroadcastReceiver extends ScheduledTaskBroadcastReceiver {

    @Override
    protected Class<? extends ScheduledTaskService>[] getScheduledServiceClasses() {
        // Java cannot create a generic array directly, so a raw Class array is built and the
        // unchecked warning is suppressed.
        @SuppressWarnings("unchecked")
        Class<? extends ScheduledTaskService>[] classes = new Class[] {
            VoiceUploaderService.class
        };
        return classes;
    }
}
