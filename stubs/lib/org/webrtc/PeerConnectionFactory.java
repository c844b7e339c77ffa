// Stand-in for org.webrtc.PeerConnectionFactory (WebRTC for Android, a native media engine that
// cannot run here). Every callback of the stand-in engine runs on one engine thread, as the real
// engine's signaling thread does. Written from the callers.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {

    public static class Options {
    }

    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "webrtc-standin-signaling");
            t.setDaemon(true);
            return t;
        }
    });

    private static int sNextId;

    private boolean mDisposed;

    static void post(Runnable runnable) {
        ENGINE.execute(runnable);
    }

    static synchronized String nextId(String prefix) {
        return prefix + (++sNextId);
    }

    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean videoHwAcceleration) {
        return context != null;
    }

    public PeerConnectionFactory(Options options) {
    }

    /**
     * Empty here; the real factory hands these EGL contexts to its hardware video codecs.
     */
    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        if (mDisposed) {
            return null;
        }
        return new PeerConnection(nextId("pc"), observer, rtcConfig != null ? rtcConfig.iceServers : null);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * Ignores the id and source, unlike the real factory, which builds a native track with that id
     * fed by that source.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack();
    }

    public void dispose() {
        mDisposed = true;
    }
}
