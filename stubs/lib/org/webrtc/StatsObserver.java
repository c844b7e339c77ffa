// Stand-in for org.webrtc.StatsObserver (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
