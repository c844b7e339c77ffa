/*
 * Computes the edit distance between two character sequences: the fewest single-character
 * insertions, deletions or substitutions that turn x into y.
 */
package com.draratro.csx.sagent.common.util.common;

/**
 * <p>Levenshtein Distance.</p>
 */
public final class LevenshteinDistance {
    private LevenshteinDistance() {
    }

    private static int minimum(final int a, final int b, final int c) {
        return Math.min(Math.min(a, b), c);
    }

    /**
     * <p>Get distance between 2 strings.</p>
     * 
     * @param x 1st CharSequence
     * @param y 2nd CharSequence
     * @return
     *      {@code int} value of distance.
     */
    public static int getDistance(final CharSequence x, final CharSequence y) {
        // Cell [i][j] holds the distance between the first i chars of x and the first j of y; row
        // and column 0 give the cost of building from empty.
        int[][] distance = new int[x.length() + 1][y.length() + 1];
        for (int i = 0; i <= x.length(); i++) {
            distance[i][0] = i;
        }
        for (int j = 1; j <= y.length(); j++) {
            distance[0][j] = j;
        }

        for (int i = 1; i <= x.length(); i++) {
            for (int j = 1; j <= y.length(); j++) {
                // Example: "cat" to "cut" gives 1, from one substitution at the middle character.
                distance[i][j] = minimum(distance[i - 1][j] + 1, distance[i][j - 1] + 1, distance[i - 1][j - 1]
                        + ((x.charAt(i - 1) == y.charAt(j - 1)) ? 0 : 1));
            }
        }
        return distance[x.length()][y.length()];
    }
}
