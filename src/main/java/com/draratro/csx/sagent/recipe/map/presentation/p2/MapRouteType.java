package com.draratro.csx.sagent.recipe.map.presentation.p2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * MapRouteType.
 *
 */
public enum MapRouteType implements Transportable {

    /**
     * Car.
     */
    CAR,

    /**
     * Train.
     */
    TRAIN,

    /**
     * Walk.
     */
    WALK,

    /**
     * 自転車.
     */
    BICYCLE;

    /**
     * Get 'MapRouteType' enum object by text.
     *
     * @param text Route type text.
     * @return MapRouteType.
     */
    public static MapRouteType getEnum(final String text) {
        // Unknown, null or differently cased text yields CAR, whereas valueOf would throw.
        MapRouteType targetEnum = CAR;
        for (final MapRouteType enumItem : values()) {
            if (enumItem.name().equals(text)) {
                targetEnum = enumItem;
                break;
            }
        }

        return targetEnum;
    }

    /**
     * 地図の経路タイプか判定する.
     *
     * @param type 文字列
     * @return MapRouteTypeに含まれるか
     */
    public static boolean containsType(final String type) {
        // Call this before getEnum to tell a real CAR from the fallback. Null returns false.
        for (final MapRouteType enumItem : values()) {
            if (enumItem.name().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
