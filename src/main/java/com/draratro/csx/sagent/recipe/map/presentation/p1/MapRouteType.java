/*
 * Maps a route type name to an enum value, with CAR as the fallback.
 */
package com.draratro.csx.sagent.recipe.map.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum MapRouteType implements Transportable {
    CAR, TRAIN, WALK;
    /**
     * Matching is exact and case-sensitive: getEnum("TRAIN") gives TRAIN, while "train" or null
     * gives CAR.
     */
    public static MapRouteType getEnum(String text) {
        MapRouteType targetEnum = CAR;
        for (MapRouteType enumItem : values()) {
            if (enumItem.name().equals(text)) {
                targetEnum = enumItem;
                break;
            }
        }
        return targetEnum;
    }
}
