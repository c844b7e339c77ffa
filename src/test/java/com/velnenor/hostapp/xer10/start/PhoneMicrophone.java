package com.velnenor.hostapp.xer10.start;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.draratro.csx.sagent.speech_recognizer_ex.WavHeader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's microphone, which Robolectric's MediaRecorder does not play: a recording hears the
 * start's input audio from start() to stop() and leaves it in its output file, whose length the
 * phone's media metadata then gives. The input audio is a steady 440 Hz tone (16 kHz, 16-bit mono
 * PCM); no encoder of the asked format runs here, so the file holds that PCM as a WAV. Its
 * {@link Player} tells when a MediaPlayer starts playing a recording back. The start and the tests
 * that record through the app use these shadows ({@code @Config(shadows = ...)}).
 */
@Implements(MediaRecorder.class)
public class PhoneMicrophone extends ShadowMediaRecorder {
    private static final int RATE = 16000;
    /** The recordings made (their data sources, as a player opens a path or a file URI) and their names. */
    private static final Map<DataSource, String> sRecordings = new HashMap<>();
    /** What the microphone and the player did since PhoneSystem last asked. */
    private static final List<String> sDone = new ArrayList<>();
    private long mStarted;

    @Override
    @Implementation
    protected void start() {
        super.start();
        mStarted = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        long ms = SystemClock.uptimeMillis() - mStarted;
        File file = new File(getOutputPath());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(wav(hear((int) (RATE * ms / 1000))));
        } catch (IOException e) {
            throw new IllegalStateException("the recording can't be written: " + file, e);
        }
        for (String source : new String[] {file.getPath(), "file://" + file.getPath()}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            sRecordings.put(DataSource.toDataSource(source), file.getName());
        }
        synchronized (sDone) {
            sDone.add(String.format("the microphone recorded %.1f s to %s", ms / 1000.0, file.getName()));
        }
    }

    /** The start's input audio: n samples of a 440 Hz tone at a third of full scale. */
    private static short[] hear(int n) {
        short[] samples = new short[n];
        for (int i = 0; i < n; i++) {
            samples[i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return samples;
    }

    private static byte[] wav(short[] samples) {
        int size = samples.length * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put(WavHeader.createHeader(RATE, size));
        for (short s : samples) {
            b.putShort(s);
        }
        return b.array();
    }

    /** What the microphone recorded and which recordings were played since the last call. */
    public static List<String> doneSinceLastCall() {
        synchronized (sDone) {
            List<String> out = new ArrayList<>(sDone);
            sDone.clear();
            return out;
        }
    }

    @Resetter
    public static void forget() {
        sRecordings.clear();
        synchronized (sDone) {
            sDone.clear();
        }
    }

    /** The phone's media player: as Robolectric's, and it tells when it plays a recording back. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void start() {
            super.start();
            String name = sRecordings.get(getDataSource());
            if (name != null) {
                synchronized (sDone) {
                    sDone.add("plays the recording " + name);
                }
            }
        }
    }
}
