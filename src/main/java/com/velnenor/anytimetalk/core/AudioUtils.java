/*
 * Exposes platform ("hardware") audio effects as switches over WebRtcAudioUtils' flags for the
 * WebRTC software versions, which mean the opposite. Each enable method stores the negation of its
 * argument; each support check clears the software flag, asks whether the platform effect is
 * supported, then sets the flag back to true only if it was true before.
 */
package com.velnenor.anytimetalk.core;

import org.webrtc.voiceengine.WebRtcAudioUtils;

public class AudioUtils {

    /**
     * 激活硬件回声消除
     *
     * @param enable 激活/不激活
     */
    public static void enableHardwareAcousticEchoCanceler(boolean enable) {
        // enable=true turns the WebRTC software echo canceller off; enable=false turns it on.
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(!enable);
    }

    /**
     * 是否支持硬件回声消除
     *
     * @return 是否支持
     */
    public static boolean isHardwareAcousticEchoCancelerSupported() {
        boolean useWebRTCBasedEchoCanceler = WebRtcAudioUtils.useWebRtcBasedAcousticEchoCanceler();
        // Example: with the software flag true, it is set false for the query and restored to
        // true; with it false, nothing needs restoring. Until the restore the flag is briefly
        // false.
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        boolean isSupported = WebRtcAudioUtils.isAcousticEchoCancelerSupported();

        // restore status
        if (useWebRTCBasedEchoCanceler) {
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        }

        return isSupported;
    }

    /**
     * 激活硬件自动增益控制
     *
     * @param enable 激活/不激活
     */
    public static void enableHardwareAutomaticGainControl(boolean enable) {
        // Same inversion as the echo canceller: enabling the platform gain control turns the
        // software one off.
        WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(!enable);
    }

    /**
     * 是否支持硬件自动增益控制
     *
     * @return 是否支持
     */
    public static boolean isHardwareAutomaticGainControlSupported() {
        boolean useWebRTCBasedGainControler = WebRtcAudioUtils.useWebRtcBasedAutomaticGainControl();
        // Queried with the software flag cleared, restored afterwards as in
        // isHardwareAcousticEchoCancelerSupported.
        WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        boolean isSupported = WebRtcAudioUtils.isAutomaticGainControlSupported();

        if (useWebRTCBasedGainControler) {
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        }

        return isSupported;
    }

    /**
     * 激活硬件噪音消除
     *
     * @param enable 激活/不激活
     */
    public static void enableHardwareNoiseSuppressor(boolean enable) {
        // Same inversion for noise suppression.
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(!enable);
    }

    /**
     * 是否支持硬件噪音消除
     *
     * @return 是否支持
     */
    public static boolean isHardwareNoiseSuppressorSupported() {
        boolean useWebRTCBasedNoiseSuppressor = WebRtcAudioUtils.useWebRtcBasedNoiseSuppressor();
        // Same clear, query and restore sequence as the other two support checks.
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        boolean isSupported = WebRtcAudioUtils.isNoiseSuppressorSupported();

        if (useWebRTCBasedNoiseSuppressor) {
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        }

        return isSupported;
    }
}
