package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Kinds of news history; the int value is the history item type it is stored under.
 */
public enum NewsHistoryType implements Transportable {

    READ_NEWS(1);

    private final int mIntValue;

    NewsHistoryType(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
