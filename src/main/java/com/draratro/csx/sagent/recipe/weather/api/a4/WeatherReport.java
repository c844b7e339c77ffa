/*
 * Bundles one location, its list of forecast items and a report-wide temperature unit. It has no
 * setters, but the list is stored and returned by reference, so its contents can still change.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

public class WeatherReport implements Transportable {
	private final WeatherLocationItem mLocationItem;
	private final List<WeatherForecastItem> mForecastItemList;
	private final WeatherTemperatureType mTemperatureType;

	/**
	 * Arguments are stored as given without checks; null is accepted for each. The report unit is
	 * not compared with each item's own unit.
	 */
	public WeatherReport(WeatherLocationItem locationItem, List<WeatherForecastItem> forecastItemList, WeatherTemperatureType temperatureType) {
		this.mLocationItem = locationItem;
		this.mForecastItemList = forecastItemList;
		this.mTemperatureType = temperatureType;
	}

	public WeatherLocationItem getLocationItem() {
		return mLocationItem;
	}

	public List<WeatherForecastItem> getForecastItemList() {
		return mForecastItemList;
	}

	public WeatherTemperatureType getTemperatureType() {
		return mTemperatureType;
	}
}
