package com.draratro.csx.sagent.recipe.weather.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;

/**
 * Presentation of the weather recipe (p2); the final Implement class holds the values.
 */
public abstract class WeatherPresentation extends BasePresentation {

    public abstract Long getDateEnd();

    public abstract Long getDateStart();

    public abstract WeatherDateState getDateState();

    public abstract WeatherPresentationCommandType getCommandType();

    public abstract WeatherReport getWeatherReport();
}
