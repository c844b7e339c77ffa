// Stand-in for org.webrtc.VideoTrack (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoRenderer> mRenderers = new ArrayList<>();

    VideoTrack(String id) {
        super(id);
    }

    public synchronized void addRenderer(VideoRenderer renderer) {
        mRenderers.add(renderer);
    }

    public synchronized void removeRenderer(VideoRenderer renderer) {
        mRenderers.remove(renderer);
    }
}
