/*
 * Mutable holder for the weather presentation: a producer fills the command type, location info,
 * report list, temperature type and web search text through the public setters, and consumers read
 * them back through the overridden WeatherPresentation getters. Each field starts null and no
 * setter checks its argument, so any getter read before its setter returns null. The class is
 * final, so these getters cannot be overridden further.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p1;

import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherLocationInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherReportInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherTemperatureType;

import java.util.List;

/**
 * Implementation of content that used in WeatherRecipe presentation.
 */
public final class WeatherPresentationImplement extends WeatherPresentation {

    /**
     * The command type.
     */
    private WeatherPresentationCommandType mWeatherPresentationCommandType = null;

    /**
     * The location information.
     */
    private WeatherLocationInfo mWeatherLocationInfo = null;

    /**
     * The report information list.
     */
    private List<WeatherReportInfo> mWeatherReportList = null;

    /**
     * The temperature type.
     */
    private WeatherTemperatureType mWeatherTemperatureType = null;

    /**
     * The Web search data.
     */
    private String mWebSearchData = null;

    /**
     * Replaces the stored command type; no call order is enforced, so setting it again later
     * overwrites the earlier value.
     */
    public void setWeatherPresentationCommandType(final WeatherPresentationCommandType weatherPresentationCommandType) {
        this.mWeatherPresentationCommandType = weatherPresentationCommandType;
    }

    /* (non-Javadoc)
     *
     * @see
     * com.draratro.csx.sagent.recipe.weather.presentation.p1.WeatherPresentation#getWeatherPresentationCommandType()
     */
    @Override
    public WeatherPresentationCommandType getWeatherPresentationCommandType() {
        return mWeatherPresentationCommandType;
    }

    /**
     * Keeps the given location object by reference, so later changes made to that object are
     * visible through getWeatherLocationInfo.
     */
    public void setWeatherLocationInfo(final WeatherLocationInfo weatherLocationInfo) {
        this.mWeatherLocationInfo = weatherLocationInfo;
    }

    /* (non-Javadoc)
     *
     * @see
     * com.draratro.csx.sagent.recipe.weather.presentation.p1.WeatherPresentation#getWeatherLocationInfo()
     */
    @Override
    public WeatherLocationInfo getWeatherLocationInfo() {
        return mWeatherLocationInfo;
    }

    /**
     * The list reference is stored as is, not copied; adding or removing entries afterwards
     * through the caller's list changes what getWeatherReportList returns, and a null list stays
     * null.
     */
    public void setWeatherReportList(final List<WeatherReportInfo> weatherReportList) {
        this.mWeatherReportList = weatherReportList;
    }

    /* (non-Javadoc)
     *
     * @see
     * com.draratro.csx.sagent.recipe.weather.presentation.p1.WeatherPresentation#getWeatherReportList()
     */
    @Override
    public List<WeatherReportInfo> getWeatherReportList() {
        return mWeatherReportList;
    }

    /**
     * Accepts null, which leaves getWeatherTemperatureType returning null just as before any call.
     */
    public void setWeatherTemperatureType(final WeatherTemperatureType weatherTemperatureType) {
        this.mWeatherTemperatureType = weatherTemperatureType;
    }

    /* (non-Javadoc)
     *
     * @see
     * com.draratro.csx.sagent.recipe.weather.presentation.p1.WeatherPresentation#getWeatherTemperatureType()
     */
    @Override
    public WeatherTemperatureType getWeatherTemperatureType() {
        return mWeatherTemperatureType;
    }

    /**
     * Stores the search text without trimming or checking, so an empty string stays empty rather
     * than being turned into null.
     */
    public void setWebSearchData(final String searchData) {
        this.mWebSearchData = searchData;
    }

    /* (non-Javadoc)
     *
     * @see
     * com.draratro.csx.sagent.recipe.weather.presentation.p1.WeatherPresentation#getWebSearchData()
     */
    @Override
    public String getWebSearchData() {
        return mWebSearchData;
    }

}
// Local Variables:
// mode: java
// End:
