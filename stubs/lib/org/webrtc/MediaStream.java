// Stand-in for org.webrtc.MediaStream (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    private final String mLabel;

    MediaStream(String label) {
        mLabel = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    boolean sendsAudio() {
        for (AudioTrack track : audioTracks) {
            if (track.enabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + mLabel + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
