/*
 * Runs the recording engine end to end. A ShadowAudioRecord source supplies a generated microphone
 * signal, and the engine ends the utterance on its own voice detection. It then posts the kept
 * audio to the local recognition server, whose URL setUp writes into the engine's shared
 * preferences. Listener callbacks are recorded as strings in order, and a latch released by
 * onResult lets the test wait for the background work.
 */
package com.draratro.csx.sagent.speech_recognizer_ex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine.SpeechRecognizerErrorType;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import remote.asr.SpeechRecognitionStandIn;

/**
 * The Sony engine records through ShadowAudioRecord, ends on the VAD of the native library's stand-in
 * (libvaddnn) and posts the audio to the recognition server's stand-in. The test keeps Robolectric's
 * default configuration: the native library can be loaded in one sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
public class SonySpeechRecognizerExEngineTest {

    /** the engine reads and drops this much audio first */
    private static final int DROPPED = 9600;
    /** bytes per VAD chunk: 480 samples of 16 bits */
    private static final int CHUNK = 960;
    /**
     * Number of loud chunks: 40 × 960 = 38400 bytes of speech after the dropped part.
     */
    private static final int SPEECH_CHUNKS = 40;

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the listener may be called off the test thread, which also reads the
     * list.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
    /**
     * Released once by onResult, so the test can block until the recognition result arrives.
     */
    private final CountDownLatch mResult = new CountDownLatch(1);
    private final SpeechRecognitionStandIn mServer = new SpeechRecognitionStandIn();

    private final SpeechRecognizerExEngine.OnRecognitionListener mListener = new SpeechRecognizerExEngine.OnRecognitionListener() {
        @Override public void onPreRecognition() { mEvents.add("pre"); }
        @Override public void onReadyForSpeech() { mEvents.add("ready"); }
        @Override public void onBeginningOfSpeech() { mEvents.add("begin"); }
        @Override public void onRmsChanged(int rmsdB) { }
        @Override public void onEndOfSpeech() { mEvents.add("end"); }
        @Override public void onPartialResult(List<String> sentences, List<Integer> confidences) { mEvents.add("partial"); }
        @Override public void onResult(List<String> sentences, List<Integer> confidences) {
            mEvents.add("result " + sentences + " " + confidences);
            mResult.countDown();
        }
        @Override public void onError(SpeechRecognizerErrorType errorType) { mEvents.add("error " + errorType); }
    };

    /** The microphone: loud (a square wave of 8000) for SPEECH_CHUNKS chunks after the dropped part, then silence. */
    private static byte audioByte(long position) {
        // Bytes before DROPPED and after the speech are zero, so detection sees silence there;
        // position 9599 is 0 and 9600 starts the first loud sample.
        if (position < DROPPED || position >= DROPPED + SPEECH_CHUNKS * CHUNK) {
            return 0;
        }
        // Each 16-bit sample covers two byte positions; position / 2 is the sample index, and
        // samples alternate +8000 and -8000.
        short sample = (short) ((position / 2) % 2 == 0 ? 8000 : -8000);
        // Little-endian: even positions carry the low byte and odd ones the high byte, so 8000
        // (0x1F40) is written as 0x40 then 0x1F.
        return (byte) (position % 2 == 0 ? sample : sample >> 8);
    }

    @Before
    public void setUp() throws Exception {
        mServer.start();
        // commit writes synchronously, so the URL is stored before the engine is started.
        mContext.getSharedPreferences("speech_recognizer_ex", Context.MODE_PRIVATE).edit()
                .putString("asr_url", mServer.recognizeUrl()).commit();
        // A one-element array so the anonymous source can advance the position; it persists across
        // reads, making the signal continuous whatever read sizes the engine uses.
        long[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = audioByte(position[0]++);
                }
                // Every request is filled completely, so reads never come back short.
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        // Passing null deselects the engine, so the next test starts with none selected.
        SpeechRecognizerExManager.selectEngine(mContext, null, false);
        ShadowAudioRecord.clearSource();
        mServer.stop();
    }

    @Test
    public void speechUntilTheVadEndsItIsPostedAndNoWordsAreRecognised() throws Exception {
        SpeechRecognizerExManager.selectEngine(mContext, SpeechRecognizerExEngineType.SONY, false);
        SpeechRecognizerExManager.start(Locale.JAPAN, "", ResponseComplexity.NORMAL, mListener);

        assertTrue(mResult.await(20, TimeUnit.SECONDS));
        // No begin or partial callbacks come in this run; the result carries [no result] with
        // confidence [1] from the server's reply.
        assertEquals(Arrays.asList("pre", "ready", "end", "result [no result] [1]"), mEvents);
        // the speech and the 20 chunks of trailing silence the engine keeps
        byte[] expected = new byte[(SPEECH_CHUNKS + 20) * CHUNK];
        // The upload must start just after the dropped part: 40 speech chunks plus 20 silent ones,
        // (40 + 20) × 960 = 57600 bytes.
        for (int i = 0; i < expected.length; i++) {
            expected[i] = audioByte(DROPPED + i);
        }
        assertArrayEquals(expected, mServer.lastAudio());
    }

    @Test
    public void anUnreachableServerIsReportedAsAnError() throws Exception {
        // Stopping the server before start leaves nothing answering at the stored URL.
        mServer.stop();
        SpeechRecognizerExManager.selectEngine(mContext, SpeechRecognizerExEngineType.SONY, false);
        SpeechRecognizerExManager.start(Locale.JAPAN, "", ResponseComplexity.NORMAL, mListener);

        // Polls up to 200 × 50 ms = 10 s for the first callback, because an error does not release
        // the latch.
        for (int i = 0; i < 200 && mEvents.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The connection failure is the only callback, reported as ERROR_UNKNOWN, with no pre or
        // ready before it.
        assertEquals(Arrays.asList("error " + SpeechRecognizerErrorType.ERROR_UNKNOWN), mEvents);
    }
}
