/*
 * Outcome of a weather report request: NONE, SUCCESS, or one of three failure reasons.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherReportState  implements Transportable{

    NONE,
    SUCCESS,
    FAILED_UNKNOWN_LOCATION,
    FAILED_INVALID_CURRENT_LOCATION,
    FAILED_NOT_ALLOW_PERMISSION,

    ;

    /**
     * Exact name match. Null or unknown strings give NONE, not an exception.
     */
    public static WeatherReportState getEnum(String _type) {
        WeatherReportState result = NONE;
        for (WeatherReportState e : WeatherReportState.values()) {
            if (e.name().equals(_type)) {
                result = e;
                break;
            }
        }
        return result;
    }
}
