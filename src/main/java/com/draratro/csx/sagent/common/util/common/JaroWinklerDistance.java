/*
 * Scores how alike two strings are with the Jaro–Winkler measure, from 0 when no characters match.
 * matches gathers the counts and getDistance combines them. The threshold is the only state; it
 * decides when the prefix boost applies and alone drives equality and hashing.
 */
package com.draratro.csx.sagent.common.util.common;

import java.util.Arrays;

/**
 * <p>JaroWinkler Distance.</p>
 */
public class JaroWinklerDistance {
    /**
     * <p>Threshold.</p>
     */
    private float mThreshold = 0.7f;

    private int[] matches(final String s1, final String s2) {
        String max, min;
        if (s1.length() > s2.length()) {
            max = s1;
            min = s2;
        } else {
            max = s2;
            min = s1;
        }
        // Characters match only within this many positions of each other; when the longer string
        // has length 3 the window is 0, so only same-index characters can match.
        final int range = Math.max(max.length() / 2 - 1, 0);
        final int[] matchIndexes = new int[min.length()];
        Arrays.fill(matchIndexes, -1);
        final boolean[] matchFlags = new boolean[max.length()];
        int matches = 0;

        for (int mi = 0; mi < min.length(); mi++) {
            final char c1 = min.charAt(mi);
            for (int xi = Math.max(mi - range, 0), xn = Math.min(mi + range + 1,
                    max.length()); xi < xn; xi++) {
                // Each character of the longer string is claimed at most once, and the first free
                // equal character in the window wins.
                if (!matchFlags[xi] && c1 == max.charAt(xi)) {
                    matchIndexes[mi] = xi;
                    matchFlags[xi] = true;
                    matches++;
                    break;
                }
            }
        }

        final char[] ms1 = new char[matches];
        final char[] ms2 = new char[matches];
        // Both loops copy matched characters in their own string's order, so ms1 and ms2 have
        // equal length and differ only where matches are out of order.
        for (int i = 0, si = 0; i < min.length(); i++) {
            if (matchIndexes[i] != -1) {
                ms1[si] = min.charAt(i);
                si++;
            }
        }
        for (int i = 0, si = 0; i < max.length(); i++) {
            if (matchFlags[i]) {
                ms2[si] = max.charAt(i);
                si++;
            }
        }
        int transpositions = 0;
        for (int mi = 0; mi < ms1.length; mi++) {
            if (ms1[mi] != ms2[mi]) {
                transpositions++;
            }
        }
        int prefix = 0;
        for (int mi = 0; mi < min.length(); mi++) {
            if (s1.charAt(mi) == s2.charAt(mi)) {
                prefix++;
            } else {
                break;
            }
        }
        // Mismatched positions are halved with integer division, so an odd count rounds down; the
        // prefix count is not capped and can run the whole shorter length.
        return new int[] {matches, transpositions / 2, prefix, max.length()};
    }

    /**
     * <p>Get float distance between s1 and s2.</p>
     * 
     * @param s1 1st string
     * @param s2 2nd string
     * @return
     *      {@code float} value of distance.
     */
    public float getDistance(final String s1, final String s2) {
        final int[] mtp = matches(s1, s2);
        final float m = mtp[0];
        // This return also keeps (m - t) / m from dividing by zero, as when either string is
        // empty.
        if (m == 0) {
            return 0f;
        }
        final float j = ((m / s1.length() + m / s2.length() + (m - mtp[1]) / m)) / 3;
        // Example: "abc" and "abd" give m 2, t 0, prefix 2, so j is (2/3 + 2/3 + 1) / 3 ≈ 0.778;
        // that reaches the 0.7 default, so jw is j + 0.1 × 2 × 0.222 ≈ 0.822.
        final float jw = j < getThreshold() ? j
                : j + Math.min(0.1f, 1f / mtp[3]) * mtp[2] * (1 - j);
        return jw;
    }

    /**
     * <p>Set Threshold.</p>
     * 
     * @param threshold Threshold in Jaro Winkler distance.
     */
    public void setThreshold(final float threshold) {
        mThreshold = threshold;
    }

    /**
     * <p>Get Threshold.</p>
     * 
     * @return
     *      {@code float} Threshold set.
     */
    public float getThreshold() {
        return mThreshold;
    }

    @Override
    public int hashCode() {
        return 113 * Float.floatToIntBits(mThreshold) * getClass().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            return Float.floatToIntBits(((JaroWinklerDistance)obj).mThreshold) == Float
                    .floatToIntBits(mThreshold);
        }
    }

    @Override
    public String toString() {
        return "jarowinkler" + "(" + mThreshold + ")";
    }
}
