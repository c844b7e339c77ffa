// Stand-in for org.webrtc.AudioTrack (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
}
