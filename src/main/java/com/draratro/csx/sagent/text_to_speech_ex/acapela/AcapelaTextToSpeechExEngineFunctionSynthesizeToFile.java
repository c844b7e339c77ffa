/*
 * Synthesizes one sentence to a WAV file with an Acapela engine instance, then repairs the file's
 * length fields. The constructor only validates and stores its inputs. call() loads the voice,
 * registers a TextToSpeechCallback through the supplied registration, starts file synthesis and
 * blocks on a one-count latch that the callback releases. After that, fixWaveFileHeader reads the
 * first 44 bytes and fixWaveHeader checks them and recomputes the RIFF and data sizes from the
 * real file length. The header is written back only when a size changed. abort() stops the shared
 * engine before the base class abort runs.
 */
package com.draratro.csx.sagent.text_to_speech_ex.acapela;

import android.content.Context;

import com.acapelagroup.android.tts.acattsandroid;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineFunctionBase;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExVoice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acapela TTS engine's synthesizeToFile function implementation.
 */
public final class AcapelaTextToSpeechExEngineFunctionSynthesizeToFile extends TextToSpeechExEngineFunctionBase {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final Context mContext;

    private final TextToSpeechExVoice mVoice;

    private final String mSentence;

    private final String mOutputFilePath;

    /**
     * Engine instance passed in by the caller; call() loads the voice and synthesizes through it,
     * and abort() stops it.
     */
    private final acattsandroid mTextToSpeech;

    private final TtsEventCallbackRegistration mTtsEventCallbackRegistration;

    /**
     * Lets the caller decide how a callback is attached to the engine's events; call() registers
     * one callback before synthesis and unregisters it when it exits.
     */
    public interface TtsEventCallbackRegistration {

        void unregister(acattsandroid.iTTSEventsCallback cb);

        void register(acattsandroid.iTTSEventsCallback cb);
    }

    public AcapelaTextToSpeechExEngineFunctionSynthesizeToFile(Context context,
            TextToSpeechExVoice voice, String sentence, String outputFilePath,
            acattsandroid textToSpeech,
            TtsEventCallbackRegistration ttsEventCallbackRegistration) {

        mLogger.debug("<{}>ctor(voice:{}, sentence:\"{}\", outputFilePath:\"{}\") enter",
                Integer.toHexString(this.hashCode()), voice, sentence, outputFilePath);

        // Every argument is required; a null one throws IllegalArgumentException before any field
        // is set.
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(voice != null);
        Preconditions.checkArgument(sentence != null);
        Preconditions.checkArgument(outputFilePath != null);
        Preconditions.checkArgument(textToSpeech != null);
        Preconditions.checkArgument(ttsEventCallbackRegistration != null);

        mContext = context;
        mVoice = voice;
        mSentence = sentence;
        mOutputFilePath = outputFilePath;
        mTextToSpeech = textToSpeech;
        mTtsEventCallbackRegistration = ttsEventCallbackRegistration;

        mLogger.debug("<{}>ctor() leave", Integer.toHexString(this.hashCode()));
    }

    /**
     * Stops the engine first, then runs the base class abort.
     */
    @Override
    public void abort() {
        mTextToSpeech.stop();
        super.abort();
    }

    @Override
    public Void call() throws Exception {
        // One count: the call waits for a single release from the callback.
        final CountDownLatch latch = new CountDownLatch(1);
        TextToSpeechCallback callback = new TextToSpeechCallback(latch);
        try {
            mLogger.debug("<{}>call() enter", Integer.toHexString(this.hashCode()));
            // A nonzero return from load is treated as missing voice data and ends the call before
            // any callback is registered.
            int ret = mTextToSpeech.load(mVoice.getId(), "");
            if (ret != 0)
                throw new TextToSpeechExLanguageDataMissingException("voice load error");

            // Registered before synthesis starts, so an event raised during synthesizeToFile
            // reaches the latch.
            mTtsEventCallbackRegistration.register(callback);
            mTextToSpeech.synthesizeToFile(mSentence, mOutputFilePath);
            // Blocks with no timeout until the callback sees an event of type 1; the header fix
            // runs only after that.
            latch.await();
            fixWaveFileHeader(mOutputFilePath);
        } catch (Exception e) {
            mLogger.debug("<{}>call() error thrown:{}", Integer.toHexString(this
                    .hashCode()), e.getClass().getSimpleName());
            throw e;
        } finally {
            // Runs on every exit path, whether or not register was reached.
            mTtsEventCallbackRegistration.unregister(callback);
            mLogger.debug("<{}>call() leave", Integer.toHexString(this.hashCode()));
        }
        // Void result; success is signalled only by returning normally.
        return null;
    }

    /**
     * Patches the header in place; I/O errors are logged and swallowed, so call() still returns
     * normally.
     */
    private void fixWaveFileHeader(String outputFilePath) {
        Preconditions.checkArgument(outputFilePath != null);

        RandomAccessFile randomAccessFile = null;

        try {
            mLogger.debug("<{}>fixWaveFileHeader({}) enter",
                    Integer.toHexString(this.hashCode()), outputFilePath);

            randomAccessFile = new RandomAccessFile(outputFilePath, "rw");

            randomAccessFile.seek(0);

            byte[] waveHeader = new byte[44];
            // A single read may return fewer than 44 bytes, or -1 on an empty file; either way the
            // file is left untouched.
            int waveHeaderLength = randomAccessFile.read(waveHeader);

            if (waveHeaderLength != waveHeader.length) {
                mLogger.debug("<{}>fixWaveFileHeader() error waveHeaderLength:{}",
                        Integer.toHexString(this.hashCode()), waveHeaderLength);
                return;
            }

            // The read moved the position to 44, so rewind before a possible write of the header.
            randomAccessFile.seek(0);

            if (fixWaveHeader(waveHeader, randomAccessFile.length())) {
                mLogger.debug("<{}>fixWaveFileHeader() fixed then save",
                        Integer.toHexString(this.hashCode()));
                // Overwrites only the first 44 bytes; the sample data after them is not touched.
                randomAccessFile.write(waveHeader);
            }
            else {
                mLogger.debug("<{}>fixWaveFileHeader() not fixed then skip save",
                        Integer.toHexString(this.hashCode()));
            }
        } catch (FileNotFoundException e) {
            mLogger.debug("<{}>fixWaveFileHeader() error {}", Integer.toHexString(this
                    .hashCode()), e.getClass().getSimpleName());
        } catch (IOException e) {
            mLogger.debug("<{}>fixWaveFileHeader() error {}", Integer.toHexString(this
                    .hashCode()), e.getClass().getSimpleName());
        } finally {
            // Null when the open itself failed.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    mLogger.debug("<{}>fixWaveFileHeader() error randomAccessFile.close() {}",
                            Integer.toHexString(this.hashCode()), e.getClass().getSimpleName());
                }
            }
            mLogger.debug("<{}>fixWaveFileHeader() leave", Integer.toHexString(this
                    .hashCode()));
        }
    }

    /**
     * Checks the RIFF, WAVE and "fmt " tags and requires 16 at offset 16, which makes this the
     * plain 44-byte layout with the data length at offset 40. Returns true only if offset 4 or 40
     * was rewritten. Example: a 1044-byte file gets 1036 at offset 4 and 1000 at offset 40.
     */
    private boolean fixWaveHeader(byte[] waveHeader, long waveFileLength) {

        try {
            mLogger.debug("<{}>fixWaveHeader(waveFileLength:{}) enter",
                    Integer.toHexString(this.hashCode()), waveFileLength);
            mLogger.debug("<{}>fixWaveHeader() before : {}", Integer.toHexString(this
                    .hashCode()), dumpByteArray(waveHeader));

            if (waveHeader[0] != 'R' || waveHeader[1] != 'I' || waveHeader[2] != 'F'
                    || waveHeader[3] != 'F') {
                mLogger.debug("<{}>fixWaveHeader() error invalid RIFF field", Integer
                        .toHexString(this.hashCode()));
                return false;
            }

            if (waveHeader[8] != 'W' || waveHeader[9] != 'A' || waveHeader[10] != 'V'
                    || waveHeader[11] != 'E') {
                mLogger.debug("<{}>fixWaveHeader() error invalid WAVE field", Integer
                        .toHexString(this.hashCode()));
                return false;
            }

            if (waveHeader[12] != 'f' || waveHeader[13] != 'm' || waveHeader[14] != 't'
                    || waveHeader[15] != ' ') {
                mLogger.debug("<{}>fixWaveHeader() error invalid WAVE field", Integer
                        .toHexString(this.hashCode()));
                return false;
            }

            long PCMFormat = getLe4bytes(waveHeader, 16);

            if (PCMFormat != 16) {
                mLogger.debug("<{}>fixWaveHeader() error non linear PCM format", Integer
                        .toHexString(this.hashCode()));
                return false;
            }

            boolean fixed = false;

            // The RIFF size excludes the 4-byte tag and the 4-byte size field, hence file length
            // minus 8.
            if (getLe4bytes(waveHeader, 4) != waveFileLength - 8) {
                putLe4bytes(waveHeader, 4, waveFileLength - 8);
                fixed = true;
            }

            // Everything after the 44 header bytes counts as data; a 44-byte file gives 0 here and
            // 36 at offset 4.
            long waveChunkLength = waveFileLength - waveHeader.length;

            if (getLe4bytes(waveHeader, 40) != waveChunkLength) {
                putLe4bytes(waveHeader, 40, waveChunkLength);
                fixed = true;
            }

            return fixed;

        } finally {
            mLogger.debug("<{}>fixWaveHeader()  after : {}", Integer.toHexString(this
                    .hashCode()), dumpByteArray(waveHeader));
            mLogger.debug("<{}>fixWaveHeader() leave", Integer.toHexString(this.hashCode()));
        }
    }

    /**
     * Reads four bytes little-endian as an unsigned value; masking with 0xFFL stops sign
     * extension, so bytes 0xE8 0x03 0x00 0x00 give 1000 rather than a negative number.
     */
    private static long getLe4bytes(byte[] input, int offset) {
        // @formatter:off
        return (
                  (input[offset + 0] & 0xFFL) <<  0)
                | ((input[offset + 1] & 0xFFL) <<  8)
                | ((input[offset + 2] & 0xFFL) << 16)
                | ((input[offset + 3] & 0xFFL) << 24);
        // @formatter:on
    }

    /**
     * Writes the low 32 bits of payload little-endian, lowest byte first; 1000 becomes 0xE8 0x03
     * 0x00 0x00.
     */
    private static void putLe4bytes(byte[] input, int offset, long payload) {
        input[offset + 0] = (byte) ((payload >>  0) & 0xFF);
        input[offset + 1] = (byte) ((payload >>  8) & 0xFF);
        input[offset + 2] = (byte) ((payload >> 16) & 0xFF);
        input[offset + 3] = (byte) ((payload >> 24) & 0xFF);
    }

    /**
     * Formats each byte as a space and two uppercase hex digits for the debug log, so the RIFF tag
     * prints as " 52 49 46 46".
     */
    private static String dumpByteArray(byte[] waveHeader) {
        StringBuilder sb = new StringBuilder();
        for (byte b : waveHeader) {
            sb.append(String.format(" %02X", b));
        }
        return sb.toString();
    }

    /**
     * Inner class so it can use the outer logger; its only effect is releasing the latch it was
     * given.
     */
    class TextToSpeechCallback implements acattsandroid.iTTSEventsCallback {

        private final CountDownLatch mCountDownLatch;

        public TextToSpeechCallback(CountDownLatch countDownLatch) {
            mCountDownLatch = countDownLatch;
        }

        @Override
        public void ttsevents(long type, long param1, long param2, long param3, long param4) {
            mLogger.debug(
                    "<{}>ttsevents(type:{}, param1:{}, param2:{}, param3:{}, param4:{}) enter",
                    Integer.toHexString(this.hashCode()), type, param1, param2, param3, param4);

            // Only event type 1 releases the latch; other events are just logged, and countDown
            // calls after the first do nothing.
            if (type == 1) {
                mCountDownLatch.countDown();
            }
            mLogger.debug("<{}>ttsevents() leave", Integer.toHexString(this.hashCode()));
        }
    }
}
