// Stand-in for org.webrtc.CameraEnumerator (no camera is found here) (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
