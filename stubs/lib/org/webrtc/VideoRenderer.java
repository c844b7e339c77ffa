// Stand-in for org.webrtc.VideoRenderer (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }

    public VideoRenderer(Callbacks callbacks) {
    }

    public void dispose() {
    }
}
