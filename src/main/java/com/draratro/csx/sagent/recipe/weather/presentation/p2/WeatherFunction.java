package com.draratro.csx.sagent.recipe.weather.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the weather recipe did.
 */
public enum WeatherFunction implements RecipeFunction {

    WEATHER_REPORT;
}
