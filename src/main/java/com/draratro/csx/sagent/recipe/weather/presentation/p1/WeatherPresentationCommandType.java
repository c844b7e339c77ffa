package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * What a weather presentation shows.
 */
public enum WeatherPresentationCommandType implements Transportable {

    WEATHER_REPORT;
}
