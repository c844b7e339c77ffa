/*
 * Gives the outcome of a weather report: nothing done yet, success, or one of two failures.
 * getEnum maps a name back to a constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherReportState implements Transportable {

	/**
	 * 何もしていない
	 */
	NONE,
	/**
	 * 天気に行くことができた
	 */
	SUCCESS,
	/**
	 * 変換に失敗した
	 */
	FAILED_UNKNOWN_LOCATION,
	/**
	 * 変換に失敗した（現在地）
	 */
	FAILED_INVALID_CURRENT_LOCATION;
	
	/**
	 * Exact, case-sensitive match on name(). Null or an unknown name returns NONE, the same as
	 * "nothing done".
	 */
	public static WeatherReportState getEnum(final String name) {
		WeatherReportState state = NONE;
		for(WeatherReportState value : values()) {
			if(value.name().equals(name)) {
				state = value;
				break;
			}
		}
		return state;
	}
}
