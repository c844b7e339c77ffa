// Stand-in for org.webrtc.SessionDescription (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
