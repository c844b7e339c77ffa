// Stand-in for org.webrtc.voiceengine.WebRtcAudioEffects (WebRTC for Android, not runnable here).
// No built-in effect is available here, so none can be switched on.
package org.webrtc.voiceengine;

public class WebRtcAudioEffects {
    public static WebRtcAudioEffects create() {
        return new WebRtcAudioEffects();
    }

    public void enable(int audioSession) {
    }

    public boolean setAEC(boolean enable) {
        return !enable || WebRtcAudioUtils.isAcousticEchoCancelerSupported();
    }

    public boolean setNS(boolean enable) {
        return !enable || WebRtcAudioUtils.isNoiseSuppressorSupported();
    }

    public void release() {
    }
}
