/*
 * Helpers for Soundex-style encoders: clean reduces a string to its letters in upper case, and
 * difference encodes two strings with the same StringEncoder and scores how many leading code
 * positions agree.
 */
package com.draratro.csx.sagent.common.util.common.apacheprj.language;

import org.apache.commons.codec.EncoderException;
import com.draratro.csx.sagent.common.util.common.apacheprj.StringEncoder;

import java.util.Locale;

final class SoundexUtils {

    /**
     * Null and empty strings come back unchanged; otherwise every non-letter is dropped, so
     * letters outside ASCII survive, and the result is uppercased with English rules so the
     * server's default locale cannot change the letters.
     */
    static String clean(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        final int len = str.length();
        final char[] chars = new char[len];
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (Character.isLetter(str.charAt(i))) {
                chars[count++] = str.charAt(i);
            }
        }
        // When every character was a letter, the original string is uppercased directly and the
        // buffer is ignored; "o'Hara" keeps 5 of 6 characters and takes the other path, giving
        // "OHARA".
        if (count == len) {
            return str.toUpperCase(Locale.ENGLISH);
        }
        return new String(chars, 0, count).toUpperCase(Locale.ENGLISH);
    }

    static int difference(final StringEncoder encoder, String s1, String s2) throws EncoderException {
        return differenceEncoded(encoder.encode(s1), encoder.encode(s2));
    }

    static int differenceEncoded(final String es1, final String es2) {
        if (es1 == null || es2 == null) {
            return 0;
        }
        // Only the shorter length is compared, so "A123" against "A12" scores 3 and "A123" against
        // "B123" scores 3; a null code on either side scores 0.
        int lengthToMatch = Math.min(es1.length(), es2.length());
        int diff = 0;
        for (int i = 0; i < lengthToMatch; i++) {
            if (es1.charAt(i) == es2.charAt(i)) {
                diff++;
            }
        }

        return diff;
    }

}
