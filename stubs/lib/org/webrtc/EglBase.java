// Stand-in for org.webrtc.EglBase (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context mContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return mContext;
    }

    public void release() {
    }
}
