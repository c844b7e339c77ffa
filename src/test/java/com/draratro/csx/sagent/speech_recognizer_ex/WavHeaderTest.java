/*
 * Drives the Google engine's recognition listener through one utterance with a file path set, then
 * reads that file back and checks it byte by byte. The file should hold a 44-byte PCM WAV header
 * followed by exactly the bytes passed to onBufferReceived, in the order they arrived. The
 * listener is an inner class, so it is built through an engine instance. A no-op outer listener
 * absorbs every callback it forwards, so only the file is checked.
 */
package com.draratro.csx.sagent.speech_recognizer_ex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.draratro.csx.sagent.speech_recognizer_ex.google.GoogleSpeechRecognizerExEngine;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Google engine saves the audio it was given, behind a WAV header, when recording is on. */
@RunWith(RobolectricTestRunner.class)
public class WavHeaderTest {

    @Test
    public void recordedAudioIsSavedAsWav() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "rec");
        GoogleSpeechRecognizerExEngine engine = new GoogleSpeechRecognizerExEngine(context, SpeechRecognizerExEngineType.GOOGLE);
        File file = new File(dir, "s1.wav");
        GoogleSpeechRecognizerExEngine.MyRecognitionListener listener =
                engine.new MyRecognitionListener(new NoOpListener(), file.getPath(), 2000);

        // The calls follow a recognition session: ready, two buffers, end. The sizes asserted
        // below (6 data bytes) are only known once the last buffer has arrived.
        listener.onReadyForSpeech(new Bundle());
        listener.onBufferReceived(new byte[] {1, 2, 3, 4});
        listener.onBufferReceived(new byte[] {5, 6});
        listener.onEndOfSpeech();

        byte[] wav = Files.readAllBytes(file.toPath());
        // 44 header bytes plus the 4 + 2 audio bytes from the two buffers.
        assertEquals(44 + 6, wav.length);
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF chunk size counts everything after its own 8 bytes: the 36 remaining header
        // bytes plus 6 data bytes, which is 42.
        assertEquals(36 + 6, b.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(16, b.getInt(16));
        // Format tag 1 is PCM, followed by 1 channel at offset 22.
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(8000, b.getInt(24));
        // Byte rate = 8000 samples per second x 1 channel x 2 bytes per 16-bit sample = 16000.
        assertEquals(16000, b.getInt(28));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        // The data chunk size counts the audio alone, 6, and the two buffers follow in arrival
        // order.
        assertEquals(6, b.getInt(40));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, Arrays.copyOfRange(wav, 44, 50));
    }

    /**
     * Every callback is ignored, because the test checks only the saved file.
     */
    private static final class NoOpListener implements SpeechRecognizerExEngine.OnRecognitionListener {
        @Override public void onPreRecognition() { }
        @Override public void onReadyForSpeech() { }
        @Override public void onBeginningOfSpeech() { }
        @Override public void onRmsChanged(int rmsdB) { }
        @Override public void onEndOfSpeech() { }
        @Override public void onPartialResult(List<String> sentences, List<Integer> confidences) { }
        @Override public void onResult(List<String> sentences, List<Integer> confidences) { }
        @Override public void onError(SpeechRecognizerExEngine.SpeechRecognizerErrorType errorType) { }
    }
}
