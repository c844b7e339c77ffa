// Stand-in for org.webrtc.voiceengine.WebRtcAudioUtils (WebRTC for Android, not runnable here).
// No built-in audio effects are found here, so the WebRTC-based ones are the ones in use.
package org.webrtc.voiceengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class WebRtcAudioUtils {
    private static final int DEFAULT_SAMPLE_RATE_HZ = 16000;

    private static int sDefaultSampleRateHz = DEFAULT_SAMPLE_RATE_HZ;
    private static boolean sDefaultSampleRateOverridden;
    private static boolean sWebRtcBasedAec;
    private static boolean sWebRtcBasedAgc;
    private static boolean sWebRtcBasedNs;

    private WebRtcAudioUtils() {
    }

    public static synchronized int getDefaultSampleRateHz() {
        return sDefaultSampleRateHz;
    }

    public static synchronized void setDefaultSampleRateHz(int sampleRateHz) {
        sDefaultSampleRateOverridden = true;
        sDefaultSampleRateHz = sampleRateHz;
    }

    public static synchronized boolean isDefaultSampleRateOverridden() {
        return sDefaultSampleRateOverridden;
    }

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fixed false here, as are the gain-control and noise-suppressor checks below; the real
     * methods ask the device whether its platform effect exists.
     */
    public static boolean isAcousticEchoCancelerSupported() {
        return false;
    }

    public static boolean isAutomaticGainControlSupported() {
        return false;
    }

    public static boolean isNoiseSuppressorSupported() {
        return false;
    }

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        sWebRtcBasedAec = enable;
    }

    public static synchronized void setWebRtcBasedAutomaticGainControl(boolean enable) {
        sWebRtcBasedAgc = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        sWebRtcBasedNs = enable;
    }

    public static synchronized boolean useWebRtcBasedAcousticEchoCanceler() {
        return sWebRtcBasedAec;
    }

    public static synchronized boolean useWebRtcBasedAutomaticGainControl() {
        return sWebRtcBasedAgc;
    }

    public static synchronized boolean useWebRtcBasedNoiseSuppressor() {
        return sWebRtcBasedNs;
    }
}
