/*
 * Stand-in for the headset maker's VM-upgrade library (com.calterex.vmupgradelibrary), which is
 * not published on any package registry. Written from this app's callers only.
 *
 * Layout: [0] op code, [1..2] data length (high byte first), [3..] data.
 */
package com.calterex.vmupgradelibrary;

/**
 * One VM-upgrade packet, carried in GAIA VM-upgrade control commands and events.
 */
public class VMUPacket {

    private static final int HEADER_LENGTH = 3;

    private final int mOpCode;
    private final byte[] mData;

    /**
     * @param opCode op code, or -1 for a packet that could not be parsed.
     * @param length number of data bytes.
     * @param data   data, may be null when length is 0; bytes past its end are 0.
     */
    public VMUPacket(int opCode, int length, byte[] data) {
        mOpCode = opCode;
        mData = new byte[Math.max(0, length)];
        if (data != null) {
            System.arraycopy(data, 0, mData, 0, Math.min(mData.length, data.length));
        }
    }

    /**
     * @return the packet in the bytes, or one with op code -1 if they don't hold a whole packet.
     */
    public static VMUPacket buildPacketFromBytes(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            return new VMUPacket(-1, 0, null);
        }
        int length = ((bytes[1] & 0xFF) << 8) | (bytes[2] & 0xFF);
        if (bytes.length < HEADER_LENGTH + length) {
            return new VMUPacket(-1, 0, null);
        }
        byte[] data = new byte[length];
        System.arraycopy(bytes, HEADER_LENGTH, data, 0, length);
        return new VMUPacket(bytes[0] & 0xFF, length, data);
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[HEADER_LENGTH + mData.length];
        bytes[0] = (byte) mOpCode;
        bytes[1] = (byte) (mData.length >> 8);
        bytes[2] = (byte) mData.length;
        System.arraycopy(mData, 0, bytes, HEADER_LENGTH, mData.length);
        return bytes;
    }

    public int getOpCode() {
        return mOpCode;
    }

    public byte[] getData() {
        return mData.clone();
    }

    /**
     * @return the first data byte (unsigned), or -1 if there is no data.
     */
    public int getFirstData() {
        return mData.length > 0 ? mData[0] & 0xFF : -1;
    }
}
