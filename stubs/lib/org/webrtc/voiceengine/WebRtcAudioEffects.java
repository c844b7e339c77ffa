// Stand-in for org.webrtc.voiceengine.WebRtcAudioEffects (WebRTC for Android, not runnable here).
// No built-in effect is available here, so none can be switched on.
package org.webrtc.voiceengine;

public class WebRtcAudioEffects {
    private boolean mAec;
    private boolean mNs;

    public static WebRtcAudioEffects create() {
        return new WebRtcAudioEffects();
    }

    public void enable(int audioSession) {
    }

    public boolean setAEC(boolean enable) {
        mAec = enable && WebRtcAudioUtils.isAcousticEchoCancelerSupported();
        return !enable || mAec;
    }

    public boolean setNS(boolean enable) {
        mNs = enable && WebRtcAudioUtils.isNoiseSuppressorSupported();
        return !enable || mNs;
    }

    public void release() {
    }
}
