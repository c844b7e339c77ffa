// Stand-in for org.webrtc.MediaStreamTrack (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class MediaStreamTrack {
    private volatile boolean mEnabled = true;

    public boolean enabled() {
        return mEnabled;
    }

    public boolean setEnabled(boolean enable) {
        mEnabled = enable;
        return true;
    }
}
