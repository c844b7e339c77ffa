// Stand-in for org.webrtc.voiceengine.WebRtcAudioRecord of a patched WebRTC for Android build (a
// native engine that cannot run here). The app may hand in its own recorder (the "impl"); while a
// connected PeerConnection sends local audio, the stand-in engine starts that recorder and takes
// the recorded bytes, which it counts (no media is encoded or carried). Written from the callers.
package org.webrtc.voiceengine;

import android.media.AudioRecord;

import java.nio.ByteBuffer;

public class WebRtcAudioRecord {

    public interface WebRtcAudioRecordImpl {
        void init(WebRtcAudioRecord webRtcAudioRecord);

        int initRecording(int sampleRate, int channels);

        boolean startRecording();

        boolean stopRecording();

        boolean enableBuiltInAEC(boolean enable);

        boolean enableBuiltInNS(boolean enable);
    }

    public interface WebRtcAudioRecordListener {
        void onRecordStart(WebRtcAudioRecord webRtcAudioRecord, AudioRecord audioRecord);

        void onRecordRead(WebRtcAudioRecord webRtcAudioRecord, ByteBuffer recordData, int bytesRead);

        void onRecordStop(WebRtcAudioRecord webRtcAudioRecord);
    }

    public interface WebRtcAudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    private static WebRtcAudioRecordImpl sImpl;
    private static WebRtcAudioRecordListener sListener;
    private static WebRtcAudioRecordErrorCallback sErrorCallback;
    private static boolean sMicrophoneMute;
    private static int sUsers;
    private static WebRtcAudioRecordImpl sRunningImpl;

    private ByteBuffer mBuffer;
    private long mRecordedBytes;

    public static synchronized void setWebRtcAudioRecordImpl(WebRtcAudioRecordImpl impl) {
        sImpl = impl;
    }

    public static synchronized void setWebRtcAudioRecordListener(WebRtcAudioRecordListener listener) {
        sListener = listener;
    }

    public static synchronized WebRtcAudioRecordListener getWebRtcAudioRecordListener() {
        return sListener;
    }

    public static synchronized WebRtcAudioRecordErrorCallback getErrorCallback() {
        return sErrorCallback;
    }

    public static synchronized boolean isMicrophoneMute() {
        return sMicrophoneMute;
    }

    /** The engine's audio device: one more connection sends local audio. */
    public static void startDevice() {
        WebRtcAudioRecordImpl impl;
        synchronized (WebRtcAudioRecord.class) {
            if (++sUsers != 1 || sImpl == null) {
                return;
            }
            impl = sImpl;
            sRunningImpl = impl;
        }
        WebRtcAudioRecord record = new WebRtcAudioRecord();
        impl.init(record);
        int channels = WebRtcAudioManager.getStereoInput() ? 2 : 1;
        if (impl.initRecording(WebRtcAudioUtils.getDefaultSampleRateHz(), channels) >= 0) {
            impl.startRecording();
        }
    }

    /** The engine's audio device: one connection less sends local audio. */
    public static void stopDevice() {
        WebRtcAudioRecordImpl impl;
        synchronized (WebRtcAudioRecord.class) {
            if (sUsers == 0 || --sUsers != 0 || sRunningImpl == null) {
                return;
            }
            impl = sRunningImpl;
            sRunningImpl = null;
        }
        impl.stopRecording();
    }

    public synchronized void cacheDirectBufferAddress(ByteBuffer byteBuffer) {
        mBuffer = byteBuffer;
    }

    public synchronized void dataIsRecorded(int bytes) {
        if (mBuffer != null) {
            mRecordedBytes += bytes;
        }
    }
}
