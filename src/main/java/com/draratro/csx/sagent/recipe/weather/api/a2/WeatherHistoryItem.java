/*
 * Keeps the location entries of one weather history item.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * History of the locations weather was asked for.
 */
public class WeatherHistoryItem extends HistoryItem {

    private List<WeatherLocationHistoryItem> mWeatherLocationHistoryItems;

    /**
     * @param weatherLocationHistoryItems the locations (copied)
     */
    public WeatherHistoryItem(List<WeatherLocationHistoryItem> weatherLocationHistoryItems) {
        // Copies the list so later changes to the caller's list do not show here, and a null
        // argument throws NullPointerException.
        mWeatherLocationHistoryItems = new ArrayList<WeatherLocationHistoryItem>(weatherLocationHistoryItems);
    }

    public List<WeatherLocationHistoryItem> getWeatherLocationHistoryItems() {
        // Returns the internal copy itself, so changes made through it alter this item.
        return mWeatherLocationHistoryItems;
    }
}
