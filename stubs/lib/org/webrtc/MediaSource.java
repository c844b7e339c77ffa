// Stand-in for org.webrtc.MediaSource (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class MediaSource {
    private boolean mDisposed;

    public void dispose() {
        mDisposed = true;
    }

    boolean isDisposed() {
        return mDisposed;
    }
}
