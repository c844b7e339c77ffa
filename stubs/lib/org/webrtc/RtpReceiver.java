// Stand-in for org.webrtc.RtpReceiver (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class RtpReceiver {
}
