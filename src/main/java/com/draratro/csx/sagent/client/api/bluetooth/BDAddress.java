package com.draratro.csx.sagent.client.api.bluetooth;

import java.text.ParseException;

/**
 * This class represents bluetooth device address and includes methods to parse the address from
 * string and compare devices.
 */
public final class BDAddress {

    /**
     * Bluetooth device address consists of six 8bits digits. In {@link #toString}, these digits
     * are printed out as hexadecimal string in six digits. This array is used to keep the six
     * hexadecimal digits.
     */
    private final int[] mAddressBytes;

    /**
     * Constructor
     *
     * @param addressBytes bytes to be used for this class.
     */
    private BDAddress(final int[] addressBytes) {
        // The array is kept as given; parse is the only caller and always passes a fresh array, so
        // no other reference exists.
        super();
        mAddressBytes = addressBytes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Groups are not zero-padded, so "00:43:A8:23:10:F0" prints as "0:43:a8:23:10:f0". parse
        // still accepts this form.
        return Integer.toHexString(mAddressBytes[0]) + ":" + Integer.toHexString(mAddressBytes[1])
                + ":" + Integer.toHexString(mAddressBytes[2]) + ":"
                + Integer.toHexString(mAddressBytes[3]) + ":"
                + Integer.toHexString(mAddressBytes[4]) + ":"
                + Integer.toHexString(mAddressBytes[5]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof BDAddress == false) {
            return false;
        }
        final BDAddress address = BDAddress.class.cast(obj);
        return mAddressBytes[0] == address.mAddressBytes[0]
                && mAddressBytes[1] == address.mAddressBytes[1]
                && mAddressBytes[2] == address.mAddressBytes[2]
                && mAddressBytes[3] == address.mAddressBytes[3]
                && mAddressBytes[4] == address.mAddressBytes[4]
                && mAddressBytes[5] == address.mAddressBytes[5];
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Equal addresses always produce equal strings, so this hash agrees with equals.
        return this.toString().hashCode();
    }

    /**
     * Validate and parse a String Bluetooth address, such as "00:43:A8:23:10:F0". (Alphabets in
     * the String could be either lower case or upper case.)
     *
     * @param address Bluetooth address as string
     * @return the parsed device address
     * @throws ParseException if the device address is invalid
     */
    public static BDAddress parse(String address) throws ParseException {
        if (address == null) {
            // An error offset of -1 marks the whole string as invalid rather than a single group.
            throw new ParseException(address, -1);
        }
        // The limit of 7 keeps extra groups as a seventh element so the length check rejects them.
        // A trailing ":" keeps an empty sixth group, which then fails parseInt.
        final String[] addressArrayStr = address.split(":", 7);
        if (6 != addressArrayStr.length) {
            throw new ParseException(address, -1);
        }
        final int[] bdaddress = new int[6];
        for (int i = 0; i < bdaddress.length; ++i) {
            try {
                final int digit = Integer.parseInt(addressArrayStr[i], 16);
                // parseInt accepts a sign, so "-1" parses to a negative number. This range check
                // rejects it, and also rejects values above ff such as "100".
                if (digit < 0 || 255 < digit) {
                    // The error offset is the index of the failing group, not a character
                    // position.
                    throw new ParseException(address, i);
                } else {
                    bdaddress[i] = digit;
                }
            } catch (NumberFormatException e) {
                throw new ParseException(address, i);
            }
        }
        return new BDAddress(bdaddress);
    }
}
