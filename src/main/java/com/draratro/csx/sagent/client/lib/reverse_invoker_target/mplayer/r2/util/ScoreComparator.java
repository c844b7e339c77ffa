/*
 * Orders ScoreData from highest to lowest score, treating scores within 0.0001 of each other as
 * equal.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.ScoreData;

import java.util.Comparator;

/**
 * Sorts ScoreData by score in descending order.
 * 
 */
public class ScoreComparator implements Comparator<ScoreData> {

    @Override
    public int compare(ScoreData arg1, ScoreData arg2) {
        float T = arg1.getScore() - arg2.getScore();
        // For example, 0.9 against 0.5 gives T = 0.4, returns -1, and the higher score sorts
        // first.
        return Math.abs(T) < 0.0001F ? 0 : (T >= 0.0001F ? -1 : 1);

    }
}
