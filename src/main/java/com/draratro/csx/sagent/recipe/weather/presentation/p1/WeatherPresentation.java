/*
 * Defines the read-only view of a weather answer built on a1 api types: reports, location and
 * temperature type, plus web search data and the presentation command it serves, with a concrete
 * subclass supplying every value.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherLocationInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherReportInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherTemperatureType;

import java.util.List;

/**
 * Presentation of the weather recipe (p1); the final Implement class holds the values.
 */
public abstract class WeatherPresentation extends BasePresentation {

    public abstract List<WeatherReportInfo> getWeatherReportList();

    public abstract String getWebSearchData();

    public abstract WeatherLocationInfo getWeatherLocationInfo();

    /**
     * The enum in this package has only WEATHER_REPORT, so that is the one non-null value this can
     * return.
     */
    public abstract WeatherPresentationCommandType getWeatherPresentationCommandType();

    public abstract WeatherTemperatureType getWeatherTemperatureType();
}
