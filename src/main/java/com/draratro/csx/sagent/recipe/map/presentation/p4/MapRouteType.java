/*
 * Converts a route type string to one of four constants; getEnum and containsType use the same
 * exact, case-sensitive name match.
 */
package com.draratro.csx.sagent.recipe.map.presentation.p4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum MapRouteType implements Transportable {
    CAR, TRAIN, WALK, BICYCLE;

    public static MapRouteType getEnum(final String routeType) {
        // Unmatched input, including null or "walk", stays CAR, so containsType is needed to tell
        // a real CAR from this fallback.
        MapRouteType result = CAR;
        for (final MapRouteType type : MapRouteType.values())
        {
            if (type.name().equals(routeType))
            {
                result = type;
                break;
            }
        }
        return result;
    }

    public static boolean containsType(final String routeType) {
        for (final MapRouteType type : MapRouteType.values())
        {
            if (type.name().equals(routeType))
            {
                return true;
            }
        }
        return false;
    }
}
