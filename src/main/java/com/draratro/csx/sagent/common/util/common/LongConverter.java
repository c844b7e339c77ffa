package com.draratro.csx.sagent.common.util.common;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Long Converter.</p>
 */
public final class LongConverter {
    private static final int HEX = 16;

    private LongConverter() {
    }


    /**
     * <p>Convert list of Long object to Long primitive array.</p>
     * 
     * @param listLong list of Long to convert.
     * @return
     *      {@code long[]} primitive long array converted.
     */
    public static long[] listToPrimitiveArray(final List<Long> listLong) {
        long[] arrayPrimitive = new long[listLong.size()];
        for (int i = 0; i < arrayPrimitive.length; i++) {
            // A null element fails while unboxing with a NullPointerException.
            arrayPrimitive[i] = listLong.get(i);
        }
        return arrayPrimitive;
    }


    /**
     * <p>Convert Long array to List.</p>
     * 
     * @param primitiveLong primitive long array.
     * @return
     *      {@code List<Long>} list of Long converted.
     */
    public static List<Long> primitiveArrayToList(final long[] primitiveLong) {
        List<Long> arrayLong = new ArrayList<Long>();
        for (long i : primitiveLong) {
            arrayLong.add(i);
        }
        return arrayLong;
    }

    /**
     * <p>Convert hexadecimal string to long.</p>
     * 
     * @return
     *      {@code long} long value of hexadecimal string.
     */
    public static long hexadecimalStringToPrimitive(final String hexStr) {
        String trimString = hexStr.trim();
        String parseStr = trimString;
        // Only the lowercase prefix is stripped, after trimming, so " 0x1F " gives 31. A sign is
        // kept, so "-ff" gives -255.
        if (parseStr.startsWith("0x")) {
            parseStr = trimString.substring(2);
        }
        // Values beyond the signed long range, such as sixteen digits starting with 8 to f, throw
        // NumberFormatException.
        return Long.parseLong(parseStr, HEX);
    }
}
