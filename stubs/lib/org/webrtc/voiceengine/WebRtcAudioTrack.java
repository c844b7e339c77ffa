// Stand-in for org.webrtc.voiceengine.WebRtcAudioTrack of a patched WebRTC for Android build (a
// native engine that cannot run here). No remote audio is played here, so the listener is never
// called. Written from the callers.
package org.webrtc.voiceengine;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

public class WebRtcAudioTrack {

    public interface WebRtcAudioTrackListener {
        void onTrackStart(WebRtcAudioTrack webRtcAudioTrack, AudioTrack audioTrack);

        void onTrackWrite(WebRtcAudioTrack webRtcAudioTrack, ByteBuffer playData, int sizeInBytes);

        void onTrackStop(WebRtcAudioTrack webRtcAudioTrack);
    }

    public static void setWebRtcAudioTrackListener(WebRtcAudioTrackListener listener) {
    }

    public static void setSpeakerMute(boolean mute) {
    }
}
