/*
 * Produces random hex strings from one shared SecureRandom.
 */
package com.draratro.csx.sagent.fw.util;

import com.google.common.base.Preconditions;

import java.security.SecureRandom;

public class SecurityUtils {

    private static SecureRandom SECURE_RANDOM = new SecureRandom();

    private SecurityUtils() {
    }

    /**
     * Generates a cryptographically random hex string of {@code length} characters.
     *
     * @throws IllegalArgumentException
     *             if {@code length < 0}
     */
    public static String generateRandomHexString(final int length) {
        Preconditions.checkArgument(length >= 0, "Expected length >= 0, but actual: %s", Integer.valueOf(length));

        // Each output character comes from one random byte. c & 0xF keeps the low four bits (0 to
        // 15), and forDigit turns them into one lowercase hex digit, so the result is exactly
        // length characters long and empty for 0.
        byte[] b = new byte[length];
        SECURE_RANDOM.nextBytes(b);
        StringBuilder stringBuilder = new StringBuilder(length);
        for (byte c : b) {
            stringBuilder.append(Character.forDigit(c & 0xF, 16));
        }
        return stringBuilder.toString();
    }
}
