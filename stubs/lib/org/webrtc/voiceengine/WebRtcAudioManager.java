// Stand-in for org.webrtc.voiceengine.WebRtcAudioManager (WebRTC for Android, not runnable here).
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    private static boolean sBlacklistDeviceForOpenSLESUsage;
    private static boolean sStereoInput;

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        sBlacklistDeviceForOpenSLESUsage = enable;
    }

    public static synchronized boolean getStereoInput() {
        return sStereoInput;
    }
}
