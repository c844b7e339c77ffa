// Stand-in for the Acapela TTS SDK for Android (com.acapelagroup.android.tts.acattsandroid), which
// cannot be had here. It holds no licence: setLicense refuses every licence, so the engine shows no
// voices and loads none, as an unlicensed engine does.
package com.acapelagroup.android.tts;

import android.content.Context;

import java.util.Map;

public class acattsandroid {

    /** engine events: type 1 = synthesis done */
    public interface iTTSEventsCallback {
        void ttsevents(long type, long param1, long param2, long param3, long param4);
    }

    private static final int ERROR_NO_LICENSE = -1;

    public acattsandroid(Context context, iTTSEventsCallback callback, String libraryPath) {
    }

    public void setLog(boolean enabled) {
    }

    /** refuses every licence */
    public int setLicense(long userId, long password, String license) {
        return ERROR_NO_LICENSE;
    }

    public String getVersion() {
        return "stand-in (unlicensed)";
    }

    /** the voices found in the given directories; none without a licence */
    public String[] getVoicesList(String[] directories) {
        return new String[0];
    }

    /** null: no voice is known without a licence */
    public Map<String, String> getVoiceInfo(String voice) {
        return null;
    }

    public int load(String voice, String options) {
        return ERROR_NO_LICENSE;
    }

    public int synthesizeToFile(String text, String path) {
        return ERROR_NO_LICENSE;
    }

    public int stop() {
        return 0;
    }

    public void shutdown() {
    }
}
