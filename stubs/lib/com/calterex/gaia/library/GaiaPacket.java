/*
 * Stand-in for the headset maker's GAIA library (com.calterex.gaia.library), which is not
 * published on any package registry. Written from this app's callers only.
 *
 * Frame on the RFCOMM link (all numbers big-endian):
 *   [0] 0xFF start of frame, [1] 0x01 version, [2] flags (0), [3] payload length,
 *   [4..5] vendor id, [6..7] command id (bit 0x8000 set in acknowledgements), [8..] payload.
 */
package com.calterex.gaia.library;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * One GAIA packet: vendor id, command id and payload. Offsets of the getters count from the
 * start of the payload; bytes past its end read as 0.
 */
public class GaiaPacket {

    public static final int START_OF_FRAME = 0xFF;
    public static final int VERSION = 0x01;
    public static final int HEADER_LENGTH = 8;
    public static final int MAX_PAYLOAD_LENGTH = 0xFF;

    private final int mVendorId;
    private final int mCommandId;
    private final byte[] mPayload;

    /**
     * @param vendorId  vendor id (16 bits).
     * @param commandId command id including the acknowledgement bit (16 bits).
     * @param payload   payload, null for none.
     */
    public GaiaPacket(int vendorId, int commandId, byte[] payload) {
        if (payload != null && payload.length > MAX_PAYLOAD_LENGTH) {
            throw new IllegalArgumentException("Payload too long: " + payload.length);
        }
        mVendorId = vendorId & 0xFFFF;
        mCommandId = commandId & 0xFFFF;
        mPayload = payload == null ? new byte[0] : payload.clone();
    }

    /**
     * Reads one frame from the stream, skipping bytes until a start of frame.
     *
     * @return the packet, or null at the end of the stream.
     * @throws IOException if reading fails or the frame is malformed.
     */
    public static GaiaPacket read(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != START_OF_FRAME);
        byte[] header = readFully(in, HEADER_LENGTH - 1);
        if (header == null) {
            return null;
        }
        if ((header[0] & 0xFF) != VERSION) {
            throw new IOException("Unknown GAIA version " + (header[0] & 0xFF));
        }
        int length = header[2] & 0xFF;
        int vendorId = ((header[3] & 0xFF) << 8) | (header[4] & 0xFF);
        int commandId = ((header[5] & 0xFF) << 8) | (header[6] & 0xFF);
        byte[] payload = readFully(in, length);
        if (payload == null) {
            return null;
        }
        return new GaiaPacket(vendorId, commandId, payload);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int count = in.read(data, read, length - read);
            if (count < 0) {
                return null;
            }
            read += count;
        }
        return data;
    }

    /**
     * @return the whole frame as sent on the link.
     */
    public byte[] getBytes() {
        byte[] frame = new byte[HEADER_LENGTH + mPayload.length];
        frame[0] = (byte) START_OF_FRAME;
        frame[1] = VERSION;
        frame[2] = 0;
        frame[3] = (byte) mPayload.length;
        frame[4] = (byte) (mVendorId >> 8);
        frame[5] = (byte) mVendorId;
        frame[6] = (byte) (mCommandId >> 8);
        frame[7] = (byte) mCommandId;
        System.arraycopy(mPayload, 0, frame, HEADER_LENGTH, mPayload.length);
        return frame;
    }

    public int getVendorId() {
        return mVendorId;
    }

    /**
     * @return the command id without the acknowledgement bit.
     */
    public int getCommand() {
        return mCommandId & ~Gaia.ACKNOWLEDGMENT_MASK;
    }

    public boolean isAcknowledgement() {
        return (mCommandId & Gaia.ACKNOWLEDGMENT_MASK) != 0;
    }

    /**
     * @return the status of an acknowledgement (its first payload byte), else null.
     */
    public Gaia.Status getStatus() {
        if (!isAcknowledgement() || mPayload.length == 0) {
            return null;
        }
        return Gaia.Status.valueOf(mPayload[0]);
    }

    /**
     * @return the event of an event notification (its first payload byte), else null.
     */
    public Gaia.EventId getEvent() {
        if (getCommand() != Gaia.COMMAND_EVENT_NOTIFICATION || mPayload.length == 0) {
            return null;
        }
        return Gaia.EventId.valueOf(mPayload[0]);
    }

    public byte[] getPayload() {
        return mPayload.clone();
    }

    public byte getByte(int offset) {
        return offset >= 0 && offset < mPayload.length ? mPayload[offset] : 0;
    }

    /**
     * @return 16 bits, high byte first, as an unsigned value.
     */
    public int getShort(int offset) {
        return ((getByte(offset) & 0xFF) << 8) | (getByte(offset + 1) & 0xFF);
    }

    /**
     * @return 32 bits, high byte first.
     */
    public int getInt(int offset) {
        return (getShort(offset) << 16) | getShort(offset + 2);
    }

    public boolean getBoolean(int offset) {
        return getByte(offset) != 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : mPayload) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return String.format(Locale.US, "GaiaPacket{vendor=0x%04X, command=0x%04X, payload=%s}",
                mVendorId, mCommandId, sb);
    }
}
