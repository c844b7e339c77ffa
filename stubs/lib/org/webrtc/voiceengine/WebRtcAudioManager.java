// Stand-in for org.webrtc.voiceengine.WebRtcAudioManager (WebRTC for Android, not runnable here).
// There is no OpenSL ES and no stereo microphone here.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }

    public static boolean getStereoInput() {
        return false;
    }
}
