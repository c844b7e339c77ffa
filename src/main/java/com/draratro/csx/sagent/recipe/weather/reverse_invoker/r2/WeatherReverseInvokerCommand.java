package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the weather recipe.
 */
public enum WeatherReverseInvokerCommand implements Transportable {

    GET_WEATHER_REPORT_OF_CURRENT_LOCATION,
    /** The report of the input's location (name, position or key), whatever the phone's own place. */
    GET_WEATHER_REPORT_OF_LOCATION;
}
