// Stand-in for org.webrtc.MediaSource (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class MediaSource {
    public void dispose() {
    }
}
