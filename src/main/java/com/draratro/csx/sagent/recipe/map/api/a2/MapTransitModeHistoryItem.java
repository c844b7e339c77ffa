package com.draratro.csx.sagent.recipe.map.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

/**
 * History of the transit mode last used for a route.
 */
public class MapTransitModeHistoryItem extends HistoryItem {

    private String mTransitMode;

    public MapTransitModeHistoryItem(String transitMode) {
        mTransitMode = transitMode;
    }

    public String getTransitMode() {
        return mTransitMode;
    }
}
