package com.draratro.csx.sagent.speech_recognizer_ex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte RIFF header of a 16-bit mono linear PCM WAV file.
 */
public final class WavHeader {

    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;

    private WavHeader() {
    }

    /**
     * @param sampleRate samples per second
     * @param dataLength bytes of PCM data following the header
     */
    public static byte[] createHeader(int sampleRate, int dataLength) {
        final int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        final ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {'R', 'I', 'F', 'F'}).putInt(36 + dataLength);
        b.put(new byte[] {'W', 'A', 'V', 'E'});
        b.put(new byte[] {'f', 'm', 't', ' '}).putInt(16);
        b.putShort((short) 1).putShort(CHANNELS).putInt(sampleRate).putInt(sampleRate * blockAlign);
        b.putShort((short) blockAlign).putShort(BITS_PER_SAMPLE);
        b.put(new byte[] {'d', 'a', 't', 'a'}).putInt(dataLength);
        return b.array();
    }
}
