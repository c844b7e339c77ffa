package com.draratro.csx.sagent.recipe.clock.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

/**
 * History of the last time the clock was read out.
 */
public class ClockCheckTimeHistoryItem extends HistoryItem {

    private Long mTimeInMillis;

    public ClockCheckTimeHistoryItem(Long timeInMillis) {
        mTimeInMillis = timeInMillis;
    }

    public Long getTimeInMillis() {
        return mTimeInMillis;
    }
}
