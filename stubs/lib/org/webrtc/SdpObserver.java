// Stand-in for org.webrtc.SdpObserver (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
