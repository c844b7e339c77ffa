package com.draratro.csx.sagent.recipe.weather.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.weather.api.a4.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a4.WeatherReport;

/**
 * Presentation of the weather recipe (p4); the final Implement class holds the values.
 */
public abstract class WeatherPresentation extends BasePresentation {

    public abstract Long getDateEnd();

    public abstract Long getDateStart();

    public abstract WeatherDateState getDateState();

    public abstract WeatherPresentationCommandType getCommandType();

    public abstract WeatherReport getWeatherReport();
}
