// Stand-in for org.webrtc.MediaStreamTrack (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class MediaStreamTrack {
    private final String mId;
    private volatile boolean mEnabled = true;

    MediaStreamTrack(String id) {
        mId = id;
    }

    public boolean enabled() {
        return mEnabled;
    }

    public boolean setEnabled(boolean enable) {
        mEnabled = enable;
        return true;
    }
}
