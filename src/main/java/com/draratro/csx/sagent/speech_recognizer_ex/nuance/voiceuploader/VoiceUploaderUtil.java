/*
 * Asks Android to start VoiceUploaderService and reports whether the request was accepted.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.nuance.voiceuploader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.SystemContext;

public final class VoiceUploaderUtil {

    /**
     * No instances; only the static method is used.
     */
    private VoiceUploaderUtil() {
    }

    /**
     * 音声データ送信の呼び出し。
     *
     * @param systemContext システムコンテキスト
     * @return サービスの起動を依頼できた場合はtrue
     */
    public static boolean requestVoiceUpload(SystemContext systemContext) {
        Context context = SystemContextAndroid.getApplicationContext(systemContext);
        ComponentName compName = context.startService(new Intent(context, VoiceUploaderService.class));
        // startService returns null when no matching service exists, and that case is reported as
        // false.
        return compName != null;
    }

}
