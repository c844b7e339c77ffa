// Stand-in for org.webrtc.Camera2Enumerator (no camera is found here) (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(android.content.Context context) {
        super(true);
    }

    public static boolean isSupported(android.content.Context context) {
        return false;
    }
}
