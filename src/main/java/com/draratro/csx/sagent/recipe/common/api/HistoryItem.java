/*
 * Base class for history entries that carries only an integer item type, which is
 * ITEM_TYPE_DEFAULT (-1) unless a subclass passes its own.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.common.util.common.Transportable;

public abstract class HistoryItem implements Transportable {

    public static final int ITEM_TYPE_DEFAULT = -1;

    private int mItemType;

    protected HistoryItem() {
        mItemType = ITEM_TYPE_DEFAULT;
    }

    protected HistoryItem(int pItemType) {
        this.mItemType = pItemType;
    }

    @Override
    public String toString() {
        // Uses HistoryItem.class rather than getClass, so every subclass that does not override
        // this method prints "HistoryItem".
        return HistoryItem.class.getSimpleName();
    }

    public int getItemType() {
        return mItemType;
    }

}
