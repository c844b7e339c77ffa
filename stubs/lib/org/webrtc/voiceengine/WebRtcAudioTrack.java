// Stand-in for org.webrtc.voiceengine.WebRtcAudioTrack of a patched WebRTC for Android build (a
// native engine that cannot run here). No remote audio is played here, so the listener is kept
// but never called. Written from the callers.
package org.webrtc.voiceengine;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

public class WebRtcAudioTrack {

    public interface WebRtcAudioTrackListener {
        void onTrackStart(WebRtcAudioTrack webRtcAudioTrack, AudioTrack audioTrack);

        void onTrackWrite(WebRtcAudioTrack webRtcAudioTrack, ByteBuffer playData, int sizeInBytes);

        void onTrackStop(WebRtcAudioTrack webRtcAudioTrack);
    }

    private static WebRtcAudioTrackListener sListener;
    private static boolean sSpeakerMute;

    public static synchronized void setWebRtcAudioTrackListener(WebRtcAudioTrackListener listener) {
        sListener = listener;
    }

    public static synchronized void setSpeakerMute(boolean mute) {
        sSpeakerMute = mute;
    }
}
