// Stand-in for org.webrtc.VideoCapturer (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public interface VideoCapturer {
    void dispose();
}
