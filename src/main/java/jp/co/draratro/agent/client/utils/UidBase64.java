package jp.co.draratro.agent.client.utils;

import java.util.UUID;

/**
 * create base64 UUID
 */
public class UidBase64 {

    /**
     * base64 UUID (UUID version4)
     * @return generated UUID
     */
    @SuppressWarnings({"unused"})
    public static UUID getUidBase64(){

        // 16 byte.
        UUID uidDec = UUID.randomUUID();

        // encode with base64. should remove last character "=", it is padding.
        String uidBase64 = android.util.Base64.encodeToString(
                asByteArray(uidDec), android.util.Base64.DEFAULT).split("=")[0];

        // decode, 16 byte.
        byte[] bytes = android.util.Base64.decode(uidBase64, android.util.Base64.DEFAULT);

        // to UUID
        byte[] bytes128 = new byte[128 / 8];
        // Copies exactly 16 bytes. The decoded array must hold at least 16 or this throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < 16; i++){
            bytes128[i] = bytes[i];
        }
        UUID uidDecByte = toUUID(bytes128);
        // unit-test. sample
        if(uidDecByte.equals(uidDec)){
        }

        return uidDecByte;
    }

    /**
     * convert UUID to byte array
     *
     * @param uuid UUID
     * @return 128 bit (16 byte) byteArray
     */
    public static byte[] asByteArray(UUID uuid) {
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        byte[] buffer = new byte[16]; // 128 bits (16 byte)

        // high byte
        for (int i = 0; i < 8; i++) {
            // Byte 0 takes the top 8 bits of msb (shift 56), byte 7 the lowest (shift 0):
            // big-endian order.
            buffer[i] = (byte) (msb >>> 8 * (7 - i));
        }

        // low byte
        for (int i = 8; i < 16; i++) {
            buffer[i] = (byte) (lsb >>> 8 * (7 - i));
        }

        return buffer;
    }

    /**
     * convert byte array to UUID
     * @param bytes128 original UUID byte(128 bit)
     * @return UUID
     */
    public static UUID toUUID(byte[] bytes128) {
        long msb = 0;
        long lsb = 0;

        // high byte
        for (int i = 0; i < 8; i++) {
            // The & 0xff stops sign extension. Byte -1 adds 255, not a value with all high bits
            // set.
            msb = (msb << 8) | (bytes128[i] & 0xff);
        }
        // low byte
        for (int i = 8; i < 16; i++) {
            lsb = (lsb << 8) | (bytes128[i] & 0xff);
        }
        // Rebuilds the UUID from big-endian bytes, the reverse of asByteArray's high half.
        return new UUID(msb, lsb);
    }
}
