package jp.co.draratro.agent.client.audio.bt;

import com.google.common.base.Preconditions;

import java.text.ParseException;

/**
 * Bluetooth Device Address class.
 */
public final class BtBdAddress {

    /** Pseudo Bluetooth Device Address. */
    public static final BtBdAddress PSEUDO = new BtBdAddress(new int[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00});

    /**
     * Always six values, each 0x00 to 0xff as enforced by the parsers. The array is never changed
     * after construction, so equals() and hashCode() stay stable.
     */
    private final int[] mAddressBytes;

    private BtBdAddress(final int[] addressBytes) {
        mAddressBytes = addressBytes;
    }

    @Override
    public String toString() {
        // Output is lower-case, zero-padded and colon-separated; {0xa, 0xb, 0xc, 0xd, 0xe, 0xf}
        // gives "0a:0b:0c:0d:0e:0f".
        return String.format(
                "%02x:%02x:%02x:%02x:%02x:%02x",
                mAddressBytes[0],
                mAddressBytes[1],
                mAddressBytes[2],
                mAddressBytes[3],
                mAddressBytes[4],
                mAddressBytes[5]);
    }

    /**
     * Checks this {@link BtBdAddress} is equals to argument.
     *
     * @param object    {@link Object} to be compared
     *
     * @return {@link Boolean#TRUE} to this is equals to {@code object}, {@link Boolean#FALSE}
     *         otherwise, or {@code object} is {@code null}
     */
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof BtBdAddress)) {
            return false;
        }

        final BtBdAddress bdAddress = BtBdAddress.class.cast(object);
        return mAddressBytes[0] == bdAddress.mAddressBytes[0]
                && mAddressBytes[1] == bdAddress.mAddressBytes[1]
                && mAddressBytes[2] == bdAddress.mAddressBytes[2]
                && mAddressBytes[3] == bdAddress.mAddressBytes[3]
                && mAddressBytes[4] == bdAddress.mAddressBytes[4]
                && mAddressBytes[5] == bdAddress.mAddressBytes[5];
    }

    @Override
    public int hashCode() {
        // Hashing the canonical string keeps hashCode() consistent with equals(), because equal
        // values always format identically.
        return toString().hashCode();
    }

    /**
     * Gets {@link BtBdAddress} instance according to argument.<br>
     * Argument string format is equals to the string of {@link #toString()},
     * or {@code 12} hexadecimal characters.<br>
     *
     * @param string    String to be parsed
     * @return {@link BtBdAddress} instance.<br>
     * @exception ParseException            If argument {@code string} is {@code null},
     *                                      cannot be parsed,
     *                                      or {@link BtBdAddress} instance cannot be created.<br>
     *                                      details {@link Exception#getMessage()},
     *                                      {@link ParseException#getErrorOffset()}<br>
     */
    public static BtBdAddress parse(final String string) throws ParseException {
        BtBdAddress bdAddress = null;

        if (string == null) {
            // An offset of -1 means the failure is not tied to one byte position.
            throw new ParseException(string, -1);
        }

        // With no colon there is one token, handled as the 12-digit form; five colons give six
        // tokens. Any other count fails.
        final String[] tokens = string.split(":");
        if (tokens.length == 1) {
            bdAddress = parse1Token(string);
        } else if (tokens.length == 6) {
            bdAddress = parse6Tokens(string, tokens);
        } else {
            throw new ParseException(string, -1);
        }

        // Both branches either return a new instance or throw, so this check never fails.
        return Preconditions.checkNotNull(bdAddress);
    }

    private static BtBdAddress parse1Token(final String string) throws ParseException {
        final int[] addressBytes = new int[6];

        // Exactly 12 hex digits; "0a0b0c0d0e0f" parses to the same address as "0a:0b:0c:0d:0e:0f".
        if (string.length() != addressBytes.length * 2) {
            throw new ParseException(string, -1);
        }

        int index = 0;
        for (int i = 0; i < addressBytes.length; ++i) {
            final String[] numbers = {
                    String.valueOf(string.charAt(index++)),
                    String.valueOf(string.charAt(index++))
            };

            try {
                // parseInt() accepts a sign, so a pair like "-1" parses to a negative number and
                // is rejected by the range check below. The error offset is the byte index, not
                // the character index.
                final int addressByte = Integer.parseInt(numbers[0] + numbers[1], 16);
                if (addressByte < 0x00 || 0xff < addressByte) {
                    throw new ParseException(string, i);
                }
                addressBytes[i] = addressByte;
            } catch (NumberFormatException e) {
                throw new ParseException(string, i);
            }
        }

        return new BtBdAddress(addressBytes);
    }

    private static BtBdAddress parse6Tokens(final String string, final String[] tokens)
            throws ParseException {

        // Also guards direct calls, although parse() only calls this with six tokens.
        if (tokens.length != 6) {
            throw new ParseException(string, -1);
        }

        final int[] addressBytes = new int[6];
        for (int i = 0; i < addressBytes.length; ++i) {
            try {
                // Token length is not limited: "a", "0a" and "00a" all give 0x0a, while "100"
                // exceeds 0xff and fails. The error offset is the token index.
                int addressByte = Integer.parseInt(tokens[i], 16);
                if (addressByte < 0x00 || 0xff < addressByte) {
                    throw new ParseException(string, i);
                }
                addressBytes[i] = addressByte;
            } catch (NumberFormatException e) {
                throw new ParseException(string, i);
            }
        }

        return new BtBdAddress(addressBytes);
    }

    /**
     * Checks two {@link BtBdAddress} instances are equals or both are {@code null}.
     *
     * @param bdAddress0    One {@link BtBdAddress}
     * @param bdAddress1    The other {@link BtBdAddress}
     *
     * @return {@link Boolean#TRUE} to both are equals or both are {@code null},
     *         {@link Boolean#FALSE} otherwise, or either one is {@code null}
     */
    public static boolean equalsOrBothNull(final BtBdAddress bdAddress0, final BtBdAddress bdAddress1) {
        // Null-safe equality: two nulls are equal, and null never equals an address.
        return bdAddress0 == null ? bdAddress1 == null : bdAddress0.equals(bdAddress1);
    }

    /**
     * Checks two {@link BtBdAddress} instances are equals or either one is
     * {@link BtBdAddress#PSEUDO}.
     *
     * @param bdAddress0    One {@link BtBdAddress}
     * @param bdAddress1    The other {@link BtBdAddress}
     *
     * @return {@link Boolean#TRUE} to equivalent with {@code bdAddress0} and {@code bdAddress1},
     *         {@link Boolean#FALSE} otherwise
     */
    public static boolean equalsOrPseudo(final BtBdAddress bdAddress0, final BtBdAddress bdAddress1) {

        // A null on either side is always false, even against PSEUDO. Otherwise PSEUDO matches any
        // address.
        return bdAddress0 == null || bdAddress1 == null ? false
                : bdAddress0.equals(PSEUDO) || bdAddress1.equals(PSEUDO)
                    ? true : bdAddress0.equals(bdAddress1);

    }

}
