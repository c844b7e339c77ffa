// Stand-in for org.webrtc.VideoTrack (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    public void addRenderer(VideoRenderer renderer) {
    }

    public void removeRenderer(VideoRenderer renderer) {
    }
}
