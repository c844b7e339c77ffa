/*
 * Builds a WeatherReportItem for a location key. It asks AccuWeatherService first for location
 * details and then for daily forecasts in the requested unit, checks that the fields it needs are
 * present, and maps them into a LocationItem and a list of ForecastItem. Each failure along the
 * way, whether a missing response, invalid data or no forecast date that can be parsed, is logged
 * as a warning and ends in a null result rather than an exception. The location's time zone name
 * is passed into the forecast mapping, so each forecast date is held in a Calendar of that zone.
 */
package com.draratro.csx.sagent.recipe.common.weather;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.weather.ForecastItem;
import com.draratro.csx.sagent.recipe.common.api.weather.LocationItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherDailyForecastsInfo;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherIconType;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherLocationInfo;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherLocationType;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherService;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherUnitType;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 天気情報を取得するHandlerです。詳細は WeatherHandler#getWeatherReportItem() を参照してください。
 * 
 */
public class WeatherHandlerImpl implements WeatherHandler {

    private final Logger mLogger = LoggerFactory
            .getLogger(WeatherHandlerImpl.class);

    /**
     * Serves both AccuWeather lookups; it is either injected or built from the network helper,
     * config and locale.
     */
    private final AccuWeatherService mService;

    public WeatherHandlerImpl(AccuWeatherService service) {
        mService = service;
    }

    public WeatherHandlerImpl(NetworkHelper networkHelper, SAgentConfig config, Locale locale) {
        mService = new AccuWeatherService(networkHelper, config, locale);
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.draratro.csx.sagent.recipe.common.weather.WeatherHandler#getWeatherReportItem(java.lang.String,
     * java.lang.String)
     */
    @Override
    public WeatherReportItem getWeatherReportItem(String locationKeyString, String unitType) throws InterruptedException { // SUPPRESS CHECKSTYLE P4

        // Both arguments are required, and a null throws NullPointerException before any service
        // call. unitType must also be the exact name of an AccuWeatherUnitType constant, because
        // Enum.valueOf throws IllegalArgumentException for any other string.
        Preconditions.checkNotNull(locationKeyString);
        Preconditions.checkNotNull(unitType);

        // 1.Location 情報を取得します。
        AccuWeatherLocationInfo accuWeatherLocationInfo = mService.getAccuWeatherLocationInfo(locationKeyString);
        // The location is fetched first, and a null result ends the call before the forecast
        // request is made.
        if (accuWeatherLocationInfo == null) {
            mLogger.warn("AccuWeatherLocationInfo is NotFound. Key={}", locationKeyString);
            return null;
        }

        // 2.AccuWeather API から Forecastを取得します。
        AccuWeatherDailyForecastsInfo accuWeatherDailyForecastsInfo = mService.getAccuWeatherDailyForecastInfo(
                locationKeyString, AccuWeatherUnitType.valueOf(unitType));
        if (accuWeatherDailyForecastsInfo == null) {
            mLogger.warn("AccuWeatherDailyForecastInfo is NotFound. Key={}", locationKeyString);
            return null;
        }

        // 3.Mapping で WeatherReportItem を生成します。
        WeatherReportItem weatherReportItem = createReportItem(accuWeatherLocationInfo, accuWeatherDailyForecastsInfo);
        // Null here means the data failed validation or no forecast date could be parsed;
        // createReportItem has already logged which case it was.
        if (weatherReportItem == null) {
            mLogger.warn("Failed to create WeatherReportItem. Key={}", locationKeyString);
            return null;
        }

        return weatherReportItem;
    }

    /**
     * Validates both responses before mapping anything. The location is mapped before the
     * forecasts because the forecast mapping needs the time zone name taken from the LocationItem.
     */
    private WeatherReportItem createReportItem(AccuWeatherLocationInfo accuWeatherLocationInfo,
            AccuWeatherDailyForecastsInfo accuWeatherDailyForecastsInfo) {

        // AccuWeatherのFilter
        if (!isAvailableLocationInfo(accuWeatherLocationInfo)
                || !isAvailableDailyForecastsInfo(accuWeatherDailyForecastsInfo)) {
            // accuWeatherLocationInfo is not null here, since the only caller returns early when
            // the location is null.
            mLogger.warn("AccuWeather Data is Invalid. Key={}", accuWeatherLocationInfo.getKey());
            return null;
        }

        // 地域情報からLocationItemを作成
        LocationItem locationItem = convertLocationItem(accuWeatherLocationInfo);

        // AccuWeatherのForecastからForecastItemを作成
        List<ForecastItem> weatherForecastItems = convertWeatherForecastItem(
                accuWeatherDailyForecastsInfo, locationItem.getTimeZoneName());
        // Null comes back only when no forecast entry produced a ForecastItem.
        if (weatherForecastItems == null) {
            mLogger.warn("Convert WeatherReportItem is Failed. Key={}", accuWeatherLocationInfo.getKey());
            return null;
        }

        // WeatherReportItem
        return new WeatherReportItem(locationItem, weatherForecastItems);
    }

    /**
     * Returns true only if the object is present, StringUtil.isEmpty reports none of key,
     * localized name, time zone name, country name and administrative area name as empty, and a
     * geo position exists. A null intermediate object such as getTimeZone() or getCountry() raises
     * NullPointerException inside a chained call, and the catch turns that into false, so no level
     * needs its own null test.
     */
    private boolean isAvailableLocationInfo(AccuWeatherLocationInfo locationInfo) {
        boolean result = false;
        // 必要な項目のFilter
        try {
            if (locationInfo == null) {
                return false;
            } else if (StringUtil.isEmpty(locationInfo.getKey())) {
                return false;
            } else if (StringUtil.isEmpty(locationInfo.getLocalizedName())) {
                return false;
            } else if (StringUtil.isEmpty(locationInfo.getTimeZone().getName())) {
                return false;
            } else if (StringUtil.isEmpty(locationInfo.getCountry().getLocalizedName())) {
                return false;
            } else if (StringUtil.isEmpty(locationInfo.getAdministrativeArea().getLocalizedName())) {
                return false;
            } else if (locationInfo.getGeoPosition() == null) {
                return false;
            }
            result = true;
        } catch (NullPointerException npe) {
            // 必須項目のどれかがnullだった場合は結果をtrueとしない。
            result = false;
        }

        return result;
    }

    /**
     * Every entry must have a date, a day icon, and both maximum and minimum temperatures with a
     * unit type and a value. One bad entry makes the whole result false. A null list or a missing
     * nested object raises NullPointerException, which is caught as false. An empty list passes
     * here and is rejected later by convertWeatherForecastItem.
     */
    private boolean isAvailableDailyForecastsInfo(AccuWeatherDailyForecastsInfo dailyForecastsInfo) {
        boolean result = false;
        try {

            List<AccuWeatherDailyForecastsInfo.DailyForecastsInfo> dailyForecasts = dailyForecastsInfo.getDailyForecasts();
            boolean isAvailableDailyForecast = true;
            for (AccuWeatherDailyForecastsInfo.DailyForecastsInfo dailyForecastInfo : dailyForecasts) {
                if (StringUtil.isEmpty(dailyForecastInfo.getDate())) {
                    // The loop keeps running after a failure, but the flag is never set back to
                    // true, so any bad entry decides the result.
                    isAvailableDailyForecast = false;
                } else if (dailyForecastInfo.getDay().getIcon() == null) {
                    isAvailableDailyForecast = false;
                } else if (dailyForecastInfo.getTemperature().getMaximum().getUnitType() == null) {
                    isAvailableDailyForecast = false;
                } else if (dailyForecastInfo.getTemperature().getMaximum().getValue() == null) {
                    isAvailableDailyForecast = false;
                } else if (dailyForecastInfo.getTemperature().getMinimum().getUnitType() == null) {
                    isAvailableDailyForecast = false;
                } else if (dailyForecastInfo.getTemperature().getMinimum().getValue() == null) {
                    isAvailableDailyForecast = false;
                }
            }
            result = isAvailableDailyForecast;
        } catch (NullPointerException npe) {
            // 必須項目のどれかがnullだった場合は結果をtrueとしない。
            result = false;
        }
        return result;
    }

    /**
     * Relies on isAvailableLocationInfo having passed, so the country, administrative area, geo
     * position and time zone objects read here are not null.
     */
    private LocationItem convertLocationItem(AccuWeatherLocationInfo locationInfo) {
        LocationItem locationItem = new LocationItem();

        // Key
        locationItem.setKey(locationInfo.getKey());

        // CountryName
        locationItem.setCountryName(locationInfo.getCountry().getLocalizedName());

        // StateName
        locationItem.setStateName(locationInfo.getAdministrativeArea().getLocalizedName());

        // PlaceName
        AccuWeatherLocationType accuWeatherLocationType = AccuWeatherLocationType.getEnum(locationInfo.getType());
        // Only CITY and POI types get a place name. For any other type the place name is left
        // unset on the LocationItem and only a warning is logged.
        if (accuWeatherLocationType == AccuWeatherLocationType.CITY || accuWeatherLocationType == AccuWeatherLocationType.POI) { // SUPPRESS
                                                                                                                                // CHECKSTYLE
                                                                                                                                // P1
            locationItem.setPlaceName(locationInfo.getLocalizedName());
        } else {
            mLogger.warn("Unsupported LocalizedName = {}", locationInfo.getLocalizedName());
        }

        // Latitude
        locationItem.setLatitude(locationInfo.getGeoPosition().getLatitude());

        // Longitude
        locationItem.setLongitude(locationInfo.getGeoPosition().getLongitude());

        // TimeZoneName
        locationItem.setTimeZoneName(locationInfo.getTimeZone().getName());

        return locationItem;
    }

    /**
     * Builds one ForecastItem for each daily forecast whose date parses and skips the others.
     * Returns null when no item remains, which also covers an empty forecast list.
     */
    private List<ForecastItem> convertWeatherForecastItem(AccuWeatherDailyForecastsInfo accuWeatherDailyForecastsInfo,
            String timeZoneName) {

        List<ForecastItem> forecastItems = new ArrayList<ForecastItem>();
        // Template calendar in the location's zone; each date is parsed into a clone of it.
        // TimeZone.getTimeZone falls back to GMT for a zone ID it does not know.
        Calendar mappingCalendar = Calendar.getInstance();
        mappingCalendar.setTimeZone(TimeZone.getTimeZone(timeZoneName));

        List<AccuWeatherDailyForecastsInfo.DailyForecastsInfo> dailyForecasts = accuWeatherDailyForecastsInfo.getDailyForecasts();

        for (AccuWeatherDailyForecastsInfo.DailyForecastsInfo dailyForecastsInfo : dailyForecasts) {

            // Date
            Calendar calendar = createCalendar(mappingCalendar, dailyForecastsInfo.getDate());
            if (calendar == null) {
                mLogger.warn("Unsupported Date = {}", dailyForecastsInfo.getDate());
                continue;
            }

            ForecastItem forecastItem = new ForecastItem();
            // calendar
            forecastItem.setCalendar(calendar);

            // MaxTemp
            forecastItem.setMaxTemp(getTempNum(dailyForecastsInfo.getTemperature().getMaximum().getValue()));

            // MinTemp
            forecastItem.setMinTemp(getTempNum(dailyForecastsInfo.getTemperature().getMinimum().getValue()));

            // ForecastType & ForecastIconType
            AccuWeatherIconType accuWeatherIconType = AccuWeatherIconType.getEnum(dailyForecastsInfo.getDay().getIcon());
            // Both the forecast type and the icon type come from the same AccuWeatherIconType
            // looked up from the day icon code.
            forecastItem.setForecastType(accuWeatherIconType.getForecastType());
            forecastItem.setForecastIconType(accuWeatherIconType.getForecastIconType());

            forecastItems.add(forecastItem);
        }

        if (forecastItems.size() == 0) {
            return null;
        }

        return forecastItems;
    }

    /**
     * A new SimpleDateFormat is created on each call, so no formatter instance is shared between
     * calls. The Z pattern letter reads a numeric offset such as +0000, and the parsed instant is
     * then placed into the location-zone calendar. For example, 00:00 at +0000 reads as 09:00 in a
     * +09:00 zone.
     */
    private Calendar createCalendar(Calendar defaultCalendar, String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        // Cloning leaves the template untouched, so every entry starts from the same zone and
        // state.
        Calendar calendar = (Calendar) defaultCalendar.clone();
        try {
            calendar.setTime(dateFormat.parse(dateString));
        } catch (ParseException e) {
            // Returning null makes the caller skip this entry instead of failing the whole report.
            mLogger.warn("Not ISO8601 UTC Format : {}", dateString);
            return null;
        }

        return calendar;
    }

    /**
     * Rounds away from zero, moving to the next integer only when the fraction is about 0.59 or
     * more, because the int cast truncates toward zero. For example, 2.6 becomes (int) 3.01 = 3,
     * 2.5 becomes (int) 2.91 = 2, and -2.6 becomes (int) -3.01 = -3.
     */
    private Integer getTempNum(Double temp) {
        // The sign test flips the offset so that negative values also move away from zero. Adding
        // 0.41 to -2.6 would give (int) -2.19 = -2 instead.
        if (temp < 0) {
            // 絶対値に0.41を加えて小数点以下を切り捨てる
            return (int) (temp - 0.41);
        } else {
            return (int) (temp + 0.41);
        }
    }
}
