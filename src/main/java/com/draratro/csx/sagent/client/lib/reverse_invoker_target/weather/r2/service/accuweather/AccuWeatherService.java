/*
 * Fetches a five-day daily forecast from the AccuWeather web API and turns it into
 * WeatherLocationItem and WeatherForecastItem objects. getWeatherReportDaily drives the work: it
 * resolves candidate locations by key, then by GPS text, then by name, each through
 * getAccuWeatherLocationInfo, which builds a URL, downloads JSON with readUrl, deserializes it and
 * drops incomplete entries. getBestAccuWeatherLocationInfo picks one candidate using distance from
 * the caller's coordinates, a preferred-location list and, for Italian locales, country and rank,
 * with ranges read from the locale-keyed EffectiveRangeSetting enum. The chosen key feeds a second
 * request for the forecast, whose days are validated, date-parsed and converted with unit
 * conversion and rounding. Each HTTP call runs on its own single-thread executor, so an interrupt
 * of the calling thread aborts the request.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherService;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResponse;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResult;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherIconType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * accu weather service.
 */
public class AccuWeatherService implements ExternalWeatherService {

    /**
     * daily url (for celsius).
     */
    private static final String ACCUWEATHER_FORECAST_DAILY_URL_CELSIUS = "{$protocol}://{$hostName}/forecasts/v1/daily/5day/{$locationKey}?apikey={$apiKey}&language={$language}"
            + "&metric=true";

    /**
     * daily url (for fahrenheit).
     */
    private static final String ACCUWEATHER_FORECAST_DAILY_URL_FAHRENHEIT = "{$protocol}://{$hostName}/forecasts/v1/daily/5day/{$locationKey}?apikey={$apiKey}&language={$language}"
            + "&metric=false";

    /**
     * location text url.
     */
    private static final String ACCUWEATHER_LOCATION_TEXT_URL = "{$protocol}://{$hostName}/locations/v1/search?q={$location}&apikey={$apiKey}&language={$language}"
            + "&alias=always";

    /**
     * location key url.
     */
    private static final String ACCUWEATHER_LOCATION_KEY_URL = "{$protocol}://{$hostName}/locations/v1/{$location}?apikey={$apiKey}&language={$language}";

    /**
     * For getNearlyLocationEffectiveRangeSetting: range from the current location.
     */
    private static final int SETTING_TYPE_EFFECTIVE_RANGE_FROM_CURRENT_LOCATION = 0;

    /**
     * For getNearlyLocationEffectiveRangeSetting: latitude range from a location in history.
     */
    private static final int SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LATITUDE = 1;

    /**
     * For getNearlyLocationEffectiveRangeSetting: longitude range from a location in history.
     */
    private static final int SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LONGITUDE = 2;

    /**
     * For getAccuWeatherLocationUrl TYPE_ACCUWEATHER_LOCATION_TEXT_URL.
     */
    private static final int TYPE_ACCUWEATHER_LOCATION_TEXT_URL = 1;

    /**
     * For getAccuWeatherLocationUrl TYPE_ACCUWEATHER_LOCATION_KEY_URL.
     */
    private static final int TYPE_ACCUWEATHER_LOCATION_KEY_URL = 2;

    /**
     * logger.
     */
    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherService.class);

    /**
     * networkHelper.
     */
    private final NetworkHelper mNetworkHelper;

    /**
     * config.
     */
    private final SAgentConfig mConfig;

    /**
     * constructor.
     * @param networkHelper network helper
     * @param config config
     */
    public AccuWeatherService(NetworkHelper networkHelper, SAgentConfig config) {
        // Both collaborators are stored once and shared by every request: mNetworkHelper gates
        // each download in readUrlCore, and mConfig supplies the host, protocol and API key for
        // every URL built in this class.
        mNetworkHelper = networkHelper;
        mConfig = config;
    }

    /** {@inheritDoc} */
    @Override
    public ExternalWeatherServiceResponse getWeatherReportDaily(ExternalWeatherServiceRequest request, Locale locale) throws InterruptedException {

        // One response object is filled in place and returned on every path; on the first
        // UNKNOWN_LOCATION path only the result is set, while later failures keep whatever was
        // already set.
        ExternalWeatherServiceResponse response = new ExternalWeatherServiceResponse();

        List<AccuWeatherLocationInfo> locationInfoList = null;

        // Lookups run in a fixed fallback order of key, GPS text, then name; a later lookup runs
        // only if the earlier ones gave null or an empty list, so a key that resolves skips both
        // text searches.
        if (StringUtil.isNotEmpty(request.getLocationKey())) {
            locationInfoList = getAccuWeatherLocationInfoOfKey(request.getLocationKey(), locale);
        }

        // The GPS value is sent as the free-text search query, through the same search endpoint
        // that the location name uses.
        if (StringUtil.isNotEmpty(request.getLocationGps()) && (locationInfoList == null || locationInfoList.size() == 0)) {
            locationInfoList = getAccuWeatherLocationInfoOfText(request.getLocationGps(), locale);
        }

        if (StringUtil.isNotEmpty(request.getLocationName()) && (locationInfoList == null || locationInfoList.size() == 0)) {
            locationInfoList = getAccuWeatherLocationInfoOfText(request.getLocationName(), locale);
        }

        // getAccuWeatherLocationInfo returns null for network, parse or empty-result failures, and
        // an empty list when every candidate failed validation; both mean no usable location.
        if (locationInfoList == null || locationInfoList.size() == 0) {
            response.setResult(ExternalWeatherServiceResult.UNKNOWN_LOCATION);
            return response;
        }

        // With a non-empty list this never returns null, because its last fallback is the first
        // element of the list.
        AccuWeatherLocationInfo locationInfo =
                getBestAccuWeatherLocationInfo(
                        locationInfoList,
                        request.getLatitude(),
                        request.getLongitude(),
                        request.getPreferredLocationList(),
                        locale);
        response.setLocationItem(convertWeatherLocationItem(locationInfo));

        // Every candidate passed isAvailableLocationInfo, so the time-zone name is non-null here;
        // an ID that Java does not recognise yields GMT from TimeZone.getTimeZone.
        TimeZone timeZone = TimeZone.getTimeZone(locationInfo.getTimeZone().getName());

        mLogger.debug("[BestLocation] Key=[{}], AdministrativeArea=[{}], location=[{}], geo=[{}, {}]", locationInfo.getKey(),
                locationInfo.getAdministrativeArea().getLocalizedName(), locationInfo.getLocalizedName(), locationInfo.getGeoPosition().getLatitude(),
                locationInfo.getGeoPosition().getLongitude());

        // A second request uses the chosen candidate's key; the requested temperature type picks
        // the metric or the non-metric forecast URL.
        AccuWeatherDailyForecastsInfo dailyForecastsInfo = getAccuWeatherDailyForecastsInfo(locationInfo.getKey(), locale, request.getTemperatureType());

        // A forecast that can't be fetched or parsed, or that lacks its DailyForecasts list, is
        // reported as UNKNOWN_LOCATION; the location item set above stays on the response.
        if (dailyForecastsInfo == null) {
            response.setResult(ExternalWeatherServiceResult.UNKNOWN_LOCATION);
            return response;
        }

        List<WeatherForecastItem> dailyForecastList = getWeatherForecastItem(dailyForecastsInfo.getDailyForecasts(), timeZone, request.getTemperatureType());

        // An empty list means every day failed validation or date parsing, and this is reported as
        // FAILED rather than UNKNOWN_LOCATION.
        if (dailyForecastList.size() == 0) {
            response.setResult(ExternalWeatherServiceResult.FAILED);
            return response;
        }

        // Success needs at least one converted day; days that were skipped are simply absent from
        // the list.
        response.setResult(ExternalWeatherServiceResult.SUCCESS);
        response.setDailyForecastList(dailyForecastList);
        return response;
    }

    /**
     * getAccuWeatherLocationInfoOfKey.
     */
    private List<AccuWeatherLocationInfo> getAccuWeatherLocationInfoOfKey(String locationKey, Locale locale) throws InterruptedException {
        // Key lookups use the single-location endpoint, whose JSON is one object rather than an
        // array.
        return getAccuWeatherLocationInfo(locationKey, locale, TYPE_ACCUWEATHER_LOCATION_KEY_URL);
    }

    /**
     * getAccuWeatherLocationInfoOfText.
     */
    private List<AccuWeatherLocationInfo> getAccuWeatherLocationInfoOfText(String locationText, Locale locale) throws InterruptedException {
        // Text lookups use the search endpoint, which returns a JSON array of matches, possibly
        // several for one query.
        return getAccuWeatherLocationInfo(locationText, locale, TYPE_ACCUWEATHER_LOCATION_TEXT_URL);
    }

    /**
     * getAccuWeatherLocationInfo.
     */
    @SuppressWarnings({"all"})
    private List<AccuWeatherLocationInfo> getAccuWeatherLocationInfo(String location, Locale locale, int locationType) throws InterruptedException {

        // A fresh builder per call; the template chosen by locationType decides whether
        // setLocation fills a path segment (key lookup) or the q query parameter (text search).
        AccuWeatherUrlBuilder builder = new AccuWeatherUrlBuilder();
        builder.setUrlBase(getAccuWeatherLocationUrl(locationType));
        builder.setLocation(location);
        // Only the language part of the locale is sent, so the locale must be non-null here; its
        // country matters later only for range selection and the Italian checks.
        builder.setLanguage(locale.getLanguage());
        builder.setHostName(mConfig.getAccuWeatherHost());
        builder.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        builder.setProtocol(mConfig.getAccuWeatherProtocol());
        final String urlStr = builder.getUrlStr();

        // The performance log entries bracket only the network read, not the parsing or filtering
        // that follows.
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherLocationInfo_before_readUrl);
        String json = readUrl(urlStr);
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherLocationInfo_after_readUrl);

        // readUrl returns null when offline or on any failure inside its worker; an interrupt
        // propagates as InterruptedException instead of reaching this check.
        if (json == null) {
            return null;
        }

        List<AccuWeatherLocationInfo> accuWeatherLocationInfoList = convertLocationInfo(locationType, json);

        // A syntax error arrives here as null, and an empty array or a null key object as an empty
        // list; both cases collapse to null.
        if (accuWeatherLocationInfoList == null) {
            return null;
        }

        if (accuWeatherLocationInfoList.size() == 0) {
            return null;
        }

        List<AccuWeatherLocationInfo> successAccuWeatherLocationInfoList = new ArrayList<AccuWeatherLocationInfo>();

        // Entries missing any field that later code dereferences are dropped, so the result can be
        // an empty list, which callers treat like null.
        for (AccuWeatherLocationInfo loopAccuWeatherLocationInfo : accuWeatherLocationInfoList) {
            if (isAvailableLocationInfo(loopAccuWeatherLocationInfo)) {
                successAccuWeatherLocationInfoList.add(loopAccuWeatherLocationInfo);
            }
        }

        return successAccuWeatherLocationInfoList;
    }

    /**
     * getAccuWeatherDailyForecastsInfo.
     */
    private AccuWeatherDailyForecastsInfo getAccuWeatherDailyForecastsInfo(String locationKey, Locale locale, WeatherTemperatureType temperatureType) throws InterruptedException {

        AccuWeatherUrlBuilder builder = new AccuWeatherUrlBuilder();
        // Any temperature type other than FAHRENHEIT, including null, requests metric values; this
        // matches getAccuWeatherUnitType's Celsius default, so getTemperature normally needs no
        // conversion.
        if (WeatherTemperatureType.FAHRENHEIT == temperatureType) {
            builder.setUrlBase(ACCUWEATHER_FORECAST_DAILY_URL_FAHRENHEIT);
        } else {
            builder.setUrlBase(ACCUWEATHER_FORECAST_DAILY_URL_CELSIUS);
        }
        builder.setLocationKey(locationKey);
        builder.setLanguage(locale.getLanguage());
        builder.setHostName(mConfig.getAccuWeatherHost());
        builder.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        builder.setProtocol(mConfig.getAccuWeatherProtocol());
        final String urlStr = builder.getUrlStr();

        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_before_readUrl);
        final String json = readUrl(urlStr);
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_after_readUrl);

        if (json == null) {
            return null;
        }

        AccuWeatherDailyForecastsInfo dailyForecastsInfo = convertDailyForecasts(json);

        if (dailyForecastsInfo == null) {
            return null;
        }

        // A parsed object without a DailyForecasts list counts as a failed request, so
        // getWeatherForecastItem can iterate without a null check; individual days are validated
        // there.
        if (dailyForecastsInfo.getDailyForecasts() == null) {
            return null;
        }

        return dailyForecastsInfo;
    }

    /**
     * getBestAccuWeatherLocationInfo.
     */
    private AccuWeatherLocationInfo getBestAccuWeatherLocationInfo(List<AccuWeatherLocationInfo> locationInfoList, Double latitude, Double longitude,
            List<WeatherLocationHistoryItem> preferredLocationList, Locale locale) {

        // Guard for direct calls; getWeatherReportDaily only reaches this method with a non-empty
        // list.
        if (locationInfoList == null || locationInfoList.size() == 0) {
            return null;
        }

        //only one
        if (locationInfoList.size() == 1) {
            // A single match is taken as it is, with no distance or country check, so no range
            // settings are read.
            return locationInfoList.get(0);
        }

        // The limit flag is computed once from the whole candidate list and switches all three
        // ranges together to the Limit columns; for an Italian locale with any IT candidate, the
        // current-location radius drops from 150 to 1 and the preferred-location box shrinks as
        // well.
        boolean rangeLimit = getNearlyLocationRangeLimitSetting(locationInfoList, locale);
        double rangeSetting = getNearlyLocationEffectiveRangeSetting(locale, SETTING_TYPE_EFFECTIVE_RANGE_FROM_CURRENT_LOCATION, rangeLimit);
        double rangeHistoryLatitudeSetting = getNearlyLocationEffectiveRangeSetting(locale, SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LATITUDE, rangeLimit);
        double rangeHistoryLongitudeSetting = getNearlyLocationEffectiveRangeSetting(locale, SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LONGITUDE, rangeLimit);

        // Priority order: the nearest candidate to the caller's coordinates, then the first
        // candidate near a preferred location, then an Italian candidate with a low rank, and
        // finally the first candidate in API order.
        AccuWeatherLocationInfo nearlyLocationInfo = getNearlyLocation(locationInfoList, latitude, longitude, rangeSetting);

        if (nearlyLocationInfo != null) {
            return nearlyLocationInfo;
        }

        AccuWeatherLocationInfo listNearlyLocationInfo = getNearlyLocationFromList(locationInfoList, preferredLocationList, rangeHistoryLatitudeSetting, rangeHistoryLongitudeSetting);

        if (listNearlyLocationInfo != null) {
            return listNearlyLocationInfo;
        }

        AccuWeatherLocationInfo countryLocationInfo = getCountryLocationFromList(locationInfoList, locale);

        if (countryLocationInfo != null) {
            return countryLocationInfo;
        }

        // No rule selected anything, so the API's own ordering decides.
        return locationInfoList.get(0);
    }

    /**
     * getNearlyLocation.
     */
    private AccuWeatherLocationInfo getNearlyLocation(
            List<AccuWeatherLocationInfo> locationInfoList,
            Double latitude,
            Double longitude,
            double rangeSetting) {

        // Without both coordinates this step is skipped, and the preferred-location and country
        // rules decide.
        if (latitude == null || longitude == null) {
            return null;
        }

        AccuWeatherLocationInfo nearlyLocationInfo = null;
        // Starting the minimum at the range means only distances strictly below it can win;
        // because the comparison is strict, a tie keeps the earlier candidate.
        double rangeMinDistance = rangeSetting;

        double baseLatitude = latitude;
        double baseLongitude = longitude;

        for (AccuWeatherLocationInfo locationInfo : locationInfoList) {
            double distance = getDistance(baseLatitude, baseLongitude, locationInfo.getGeoPosition().getLatitude(), locationInfo.getGeoPosition().getLongitude());
            // Example with the 150 km range: candidates at 200 km and 40 km give the 40 km one;
            // with the limited 1 km range both are rejected and null is returned.
            if (!(distance < rangeSetting)) {
                continue;
            }
            if (distance < rangeMinDistance) {
                rangeMinDistance = distance;
                nearlyLocationInfo = locationInfo;
            }
        }
        return nearlyLocationInfo;
    }

    /**
     * getNearlyLocationFromList.
     */
    private AccuWeatherLocationInfo getNearlyLocationFromList(
            List<AccuWeatherLocationInfo> locationInfoList,
            List<WeatherLocationHistoryItem> historyLocationList,
            double rangeHistoryLatitudeSetting,
            double rangeHistoryLongitudeSetting) {

        // A null list means there are no preferred locations; an empty list falls through the loop
        // to null.
        if (historyLocationList == null) {
            return null;
        }

        // Preferred locations are tried in list order and, inside each, candidates in API order;
        // the first pair in range wins, so list order outranks closeness.
        for (WeatherLocationHistoryItem historyLocationItem : historyLocationList) {

            double historyLocationItemLatitude = historyLocationItem.getLatitude();
            double historyLocationItemLongitude = historyLocationItem.getLongitude();

            for (AccuWeatherLocationInfo locationInfo : locationInfoList) {

                // Unlike getNearlyLocation, this compares raw degree differences per axis, a
                // rectangle rather than a circle, with inclusive bounds. Example with the
                // unlimited Italian row: preferred 45.0/9.0 against candidate 45.5/9.9 gives 0.5
                // <= 0.900 and 0.9 <= 1.205, a match.
                double latitudeDistance = Math.abs(historyLocationItemLatitude - locationInfo.getGeoPosition().getLatitude());
                double longitudeDistance = Math.abs(historyLocationItemLongitude - locationInfo.getGeoPosition().getLongitude());

                if (latitudeDistance <= rangeHistoryLatitudeSetting && longitudeDistance <= rangeHistoryLongitudeSetting) {
                    return locationInfo;
                }
            }
        }

        return null;
    }

    /**
     * For rangeSetting, rangeHistoryLatitude , and rangeHistoryLongitude
     */
    private boolean getNearlyLocationRangeLimitSetting(List<AccuWeatherLocationInfo> locationInfoList, Locale locale) {
        String country = null;

        // Only an Italian-language locale with no country or with country IT qualifies; it_CH, for
        // example, leaves country null and the method returns false.
        if (Locale.ITALY.getLanguage().equals(locale.getLanguage()) && (StringUtil.isEmpty(locale.getCountry()) || Locale.ITALY.getCountry().equals(locale.getCountry()))) {
            country = Locale.ITALY.getCountry();
        }

        if (country == null) {
            return false;
        }

        // True as soon as any candidate's country ID equals IT; the IDs are non-null because every
        // candidate passed isAvailableLocationInfo.
        for (AccuWeatherLocationInfo locationInfo : locationInfoList) {
            if (country.equals(locationInfo.getCountry().getID())) {
                return true;
            }
        }

        return false;
    }

    /**
     * getNearlyLocationEffectiveRangeSetting.
     */
    private double getNearlyLocationEffectiveRangeSetting(Locale locale, int settingType, boolean rangeLimit) {
        // The enum row is resolved again from the locale on each call, so the three calls in
        // getBestAccuWeatherLocationInfo all read the same row.
        EffectiveRangeSetting settingEn = EffectiveRangeSetting.getEnum(locale);
        if (settingType == SETTING_TYPE_EFFECTIVE_RANGE_FROM_CURRENT_LOCATION) {
            return settingEn.getEffectiveRangeSettingForCurrentLocation(rangeLimit);
        } else if (settingType == SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LATITUDE) {
            return settingEn.getEffectiveRangeSettingForHistoryLatitude(rangeLimit);
        } else if (settingType == SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LONGITUDE) {
            return settingEn.getEffectiveRangeSettingForHistoryLongitude(rangeLimit);
        }
        // An unrecognised setting type yields 0, a range no distance can meet in getNearlyLocation
        // because that method requires distance strictly below the range.
        return 0;
    }

    /**
     * getCountryLocationFromList.
     */
    private AccuWeatherLocationInfo getCountryLocationFromList(
            List<AccuWeatherLocationInfo> locationInfoList, Locale locale) {

        String country = null;
        int targetRank = 0;

        // Same Italian-locale test as getNearlyLocationRangeLimitSetting; only that case sets a
        // rank threshold.
        if (Locale.ITALY.getLanguage().equals(locale.getLanguage()) && (StringUtil.isEmpty(locale.getCountry()) || Locale.ITALY.getCountry().equals(locale.getCountry()))) {
            country = Locale.ITALY.getCountry();
            targetRank = 75;
        }

        if (country == null) {
            return null;
        }

        for (AccuWeatherLocationInfo locationInfo : locationInfoList) {
            if (country.equals(locationInfo.getCountry().getID())) {
                // Returns the first IT candidate in API order whose rank is strictly below 75; for
                // example, ranks 80 then 30 give the candidate with 30, and a rank of exactly 75
                // is passed over.
                if (locationInfo.getRank() < targetRank) {
                    return locationInfo;
                }
            }
        }

        return null;
    }

    /**
     * getWeatherForecastItem.
     */
    private List<WeatherForecastItem> getWeatherForecastItem(List<AccuWeatherDailyForecastsInfo.DailyForecastsInfo> dailyForecastsInfo, TimeZone timeZone, WeatherTemperatureType temperatureType) {
        // The current time only seeds each clone; every loop pass overwrites it with the parsed
        // forecast instant.
        Calendar targetDate = Calendar.getInstance();
        List<WeatherForecastItem> weatherForecastList = new ArrayList<WeatherForecastItem>();

        String simpleDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        // The formatter is created per call and used only inside this method; a date that doesn't
        // match this pattern is logged and that day is skipped.
        SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormat, Locale.ENGLISH);

        mLogger.debug("targetDate : {}", sdf.format(targetDate.getTime()));

        for (AccuWeatherDailyForecastsInfo.DailyForecastsInfo loopDailyForecastInfo : dailyForecastsInfo) {
            // Days missing any field used below are skipped, which leaves gaps in the list rather
            // than failing the whole report.
            if (!isAvailableDailyForecastsInfo(loopDailyForecastInfo)) {
                continue;
            }

            // The clone gets the location's zone, but getTimeInMillis later returns the parsed
            // instant, which no zone setting changes.
            Calendar loopTarget = (Calendar) targetDate.clone();
            loopTarget.setTimeZone(timeZone);
            try {
                loopTarget.setTime(sdf.parse(loopDailyForecastInfo.getDate()));
            } catch (ParseException parseException) {
                mLogger.warn("Not ISO8601 UTC Format : {}", loopDailyForecastInfo.getDate());
                dailyForecastsInfoLogger("UnAvailable", loopDailyForecastInfo);
                continue;
            }

            // Output order follows the order of days in the API response.
            WeatherForecastItem loopForecastItem = convertWeatherForecastItem(loopTarget, loopDailyForecastInfo, temperatureType);
            weatherForecastList.add(loopForecastItem);
        }

        return weatherForecastList;
    }

    /**
     * isAvailableLocationInfo.
     */
    private boolean isAvailableLocationInfo(AccuWeatherLocationInfo locationInfo) {
        // Checks follow the getter chains later code reads; a missing nested object such as
        // TimeZone, Country or GeoPosition throws NullPointerException, which is caught below and
        // treated the same as a null leaf, as is a null locationInfo.
        try {
            if (locationInfo.getKey() == null) {
                return false;
            }
            if (locationInfo.getLocalizedName() == null) {
                return false;
            }
            if (locationInfo.getTimeZone().getName() == null) {
                return false;
            }
            if (locationInfo.getCountry().getID() == null) {
                return false;
            }
            if (locationInfo.getCountry().getLocalizedName() == null) {
                return false;
            }
            if (locationInfo.getAdministrativeArea().getLocalizedName() == null) {
                return false;
            }
            if (locationInfo.getGeoPosition().getLatitude() == null) {
                return false;
            }
            if (locationInfo.getGeoPosition().getLongitude() == null) {
                return false;
            }
            return true;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * isAvailableDailyForecastsInfo.
     */
    private boolean isAvailableDailyForecastsInfo(AccuWeatherDailyForecastsInfo.DailyForecastsInfo dailyForecastsInfo) {
        // Only the fields read by the date parser and convertWeatherForecastItem are required;
        // night data, the icon phrase and the link may be absent.
        try {
            if (dailyForecastsInfo.getDate() == null) {
                return false;
            }
            if (dailyForecastsInfo.getDay().getIcon() == null) {
                return false;
            }
            if (dailyForecastsInfo.getTemperature().getMaximum().getUnitType() == null) {
                return false;
            }
            if (dailyForecastsInfo.getTemperature().getMaximum().getValue() == null) {
                return false;
            }
            if (dailyForecastsInfo.getTemperature().getMinimum().getUnitType() == null) {
                return false;
            }
            if (dailyForecastsInfo.getTemperature().getMinimum().getValue() == null) {
                return false;
            }
            return true;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * Reads the URL on a worker thread; an interrupt aborts the request.
     */
    protected String readUrl(final String urlStr) throws InterruptedException {

        // The request object is created outside the worker so that the waiting thread can still
        // call abort on it after an interrupt.
        final HttpUriRequest httpUriRequest = new HttpGet(urlStr);

        // A new executor per call, so concurrent readUrl calls never share a worker thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        String execResult = null;

        try {

            Future<String> future = executor.submit(new Callable<String>() {

                @Override
                public String call() throws Exception {
                    return readUrlCore(urlStr, httpUriRequest);
                }

            });

            // The calling thread blocks here with no timeout of its own, until the worker finishes
            // or this thread is interrupted.
            execResult = future.get();

        } catch (InterruptedException e) {
            // Aborting makes the worker's blocked I/O fail, and the interrupt is then passed on to
            // the caller.
            httpUriRequest.abort();
            throw e;

        } catch (ExecutionException e) {
            // Any exception thrown inside readUrlCore, runtime ones included, reduces to a null
            // result, the same as a network failure.
            execResult = null;

        } finally {
            // Runs on every exit path; shutdownNow also interrupts the worker if it is still
            // running, for example after an interrupt.
            executor.shutdownNow();
        }

        return execResult;
    }

    /**
     * readUrlCore.
     */
    private String readUrlCore(String urlStr, HttpUriRequest httpUriRequest) {
        // When offline no request is made and null is returned, which callers treat as a failed
        // lookup.
        if (!mNetworkHelper.isConnected()) {
            return null;
        }

        BufferedReader reader = null;
        InputStream in = null;
        HttpClient httpClient = null;

        try {

            // The gzip request header pairs with the Content-Encoding check below, which wraps the
            // stream in GZIPInputStream only when the server actually compressed the body.
            httpUriRequest.addHeader("Accept-Encoding", "gzip");

            // A new client per request; its connection manager is shut down in the finally block
            // whatever the outcome.
            httpClient = new DefaultHttpClient();

            HttpResponse httpResponse = executeHttpUriRequest(httpClient, httpUriRequest);
            in = httpResponse.getEntity().getContent();
            Header header = httpResponse.getEntity().getContentEncoding();

            // The charset comes from the response's Content-Type; UTF-8 is used when none is
            // given.
            String characterEncoding = EntityUtils.getContentCharSet(httpResponse.getEntity());
            if (StringUtil.isEmpty(characterEncoding)) {
                characterEncoding = "UTF-8";
            }

            if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), characterEncoding));
            } else {
                reader = new BufferedReader(new InputStreamReader(in, characterEncoding));
            }
            if (reader == null) {
                return null;
            }

            // Reads the whole body in chunks of 1024 chars; read returns -1 at the end of the
            // stream.
            final StringBuffer sb = new StringBuffer();
            char[] buff = new char[1024];
            int read = 0;
            while ((read = reader.read(buff)) != -1) {
                sb.append(buff, 0, read);
            }

            return sb.toString();
        } catch (IOException e) {
            // An IOException from the request, decompression or reading is logged and becomes
            // null, the same as being offline.
            mLogger.warn("IOException {}", e.getMessage());
            return null;
        } finally {
            // The reader is closed before the raw stream; safeClose skips the nulls left by an
            // early failure, so nothing opened stays open.
            safeClose(reader);
            safeClose(in);
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * safeClose.
     */
    private void safeClose(Closeable out) {
        // Tolerates null, so the finally blocks can pass streams that were never opened; errors on
        // close are only logged at debug level.
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                mLogger.debug("IOException {}", e.getMessage());
            }
        }
    }

    /**
     * convertLocationInfo.
     */
    private List<AccuWeatherLocationInfo> convertLocationInfo(int locationType, String json) {
        final List<AccuWeatherLocationInfo> results;
        try {
            // A new serializer is created per call from the SIMPLEJSON_1 spec.
            final SAgentCharacterBasedSerializer serializer = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
            if (locationType == TYPE_ACCUWEATHER_LOCATION_TEXT_URL) {
                // The anonymous TypeToken subclass carries the generic List element type, which a
                // plain class literal can't express.
                TypeToken<List<AccuWeatherLocationInfo>> typeToken = new TypeToken<List<AccuWeatherLocationInfo>>() {
                };
                // The search endpoint returns an array; an empty array yields an empty list.
                results = (List<AccuWeatherLocationInfo>) serializer.deserialize(json, typeToken.getType());
            } else {
                final AccuWeatherLocationInfo info = serializer.deserialize(json, AccuWeatherLocationInfo.class);
                // The key endpoint returns one object, wrapped in a one-element list so both paths
                // return the same shape; a null object becomes an empty list.
                results = info == null ? Collections.<AccuWeatherLocationInfo> emptyList()
                        : Collections.<AccuWeatherLocationInfo> singletonList(info);
            }
        } catch (SAgentSerializationSyntaxException e) {
            // Malformed JSON becomes null, which the caller handles the same way as a network
            // failure.
            mLogger.warn("JsonSyntaxException #AccuWeatherLocationInfo {}", e.getMessage());
            return null;
        }
        return results;
    }

    /**
     * convertDailyForecasts.
     */
    private AccuWeatherDailyForecastsInfo convertDailyForecasts(String json) {
        final AccuWeatherDailyForecastsInfo results;
        try {
            final SAgentCharacterBasedSerializer serializer = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
            // Only the syntax exception is caught here; a null result is handled by
            // getAccuWeatherDailyForecastsInfo.
            results = serializer.deserialize(json, AccuWeatherDailyForecastsInfo.class);
        } catch (SAgentSerializationSyntaxException e) {
            mLogger.warn("JsonSyntaxException #AccuWeatherDailyForecastsInfo {}", e.getMessage());
            return null;
        }
        return results;
    }

    /**
     * convertWeatherLocationItem.
     */
    private WeatherLocationItem convertWeatherLocationItem(AccuWeatherLocationInfo locationInfo) {
        // Every field read here is guaranteed non-null by isAvailableLocationInfo; the location
        // type is the only value not checked there.
        final WeatherLocationItem results = new WeatherLocationItem();
        results.setKey(locationInfo.getKey());
        results.setCountryName(locationInfo.getCountry().getLocalizedName());
        results.setStateName(locationInfo.getAdministrativeArea().getLocalizedName());
        // The type selects which name field receives the localized name: CITY fills the city, POI
        // the poi, and any other value the place; the other two stay unset.
        switch (AccuWeatherLocationType.getEnum(locationInfo.getType())) {
            case CITY:
                results.setCityName(locationInfo.getLocalizedName());
                break;
            case POI:
                results.setPoiName(locationInfo.getLocalizedName());
                break;
            default:
                results.setPlaceName(locationInfo.getLocalizedName());
                break;
        }
        results.setLatitude(locationInfo.getGeoPosition().getLatitude());
        results.setLongitude(locationInfo.getGeoPosition().getLongitude());
        return results;
    }

    /**
     * convertWeatherForecastItem.
     */
    private WeatherForecastItem convertWeatherForecastItem(Calendar targetDate, AccuWeatherDailyForecastsInfo.DailyForecastsInfo loopDailyForecastInfo, WeatherTemperatureType temperatureType) {
        // The target unit follows the requested temperature type, with null meaning Celsius, and
        // each temperature is converted to it from the unit that value reports.
        final AccuWeatherUnitType unitType = getAccuWeatherUnitType(temperatureType);

        final WeatherForecastItem results = new WeatherForecastItem();
        // The date is stored as the epoch milliseconds of the parsed forecast time.
        results.setDate(targetDate.getTimeInMillis());
        results.setMaxTemperature(getTemperature(loopDailyForecastInfo.getTemperature().getMaximum().getUnitType(), loopDailyForecastInfo.getTemperature().getMaximum().getValue(),
                unitType));
        results.setMinTemperature(getTemperature(loopDailyForecastInfo.getTemperature().getMinimum().getUnitType(), loopDailyForecastInfo.getTemperature().getMinimum().getValue(),
                unitType));

        results.setTemperatureType(temperatureType);

        // Condition and icon both derive from the daytime icon code only; night data is not used.
        results.setWeatherConditionType(getWeatherConditionType(loopDailyForecastInfo.getDay().getIcon()));

        results.setWeatherIconType(getWeatherIconType(loopDailyForecastInfo.getDay().getIcon()));

        return results;
    }

    /**
     * getTemperature.
     */
    private Integer getTemperature(Integer convertUnitType, Float convertValue, AccuWeatherUnitType targetUnitType) {

        double value = 0;

        // A value already in the target unit is copied; otherwise it is converted with F = C × 1.8
        // + 32 or C = (F − 32) × 5/9.
        if (targetUnitType.equals(AccuWeatherUnitType.getEnum(convertUnitType))) {

            value = convertValue;

        } else {
            if (targetUnitType.equals(AccuWeatherUnitType.FAHRENHEIT)) {
                value = convertValue * 1.8 + 32.0;
            } else {
                // Example: 50.0 °F gives (50 − 32) × 0.5555… = 10.0 °C, which then rounds to 10.
                value = (convertValue - 32.0) * 0.5555555555555556;
            }
        }

        //round off
        if (value < 0) {
            // Adds 0.41 away from zero and truncates toward zero, so a value moves to the next
            // integer only when its fraction is at least 0.59: 20.6 gives 21, 20.5 gives 20, −3.6
            // gives −4 and −3.5 gives −3.
            return (int) (value - 0.41);
        } else {
            // Example: 25 °C requested as Fahrenheit gives 77.0, which becomes 77.41 and truncates
            // to 77.
            return (int) (value + 0.41);
        }
    }

    /**
     * getWeatherIconType.
     */
    private WeatherIconType getWeatherIconType(Integer iconCode) {
        // The numeric icon code is mapped through AccuWeatherIconType, whose same entry also
        // supplies the condition type in getWeatherConditionType.
        AccuWeatherIconType iconType = AccuWeatherIconType.getEnum(iconCode);
        return iconType.getWeatherIconType();
    }

    /**
     * get weather condition type.
     *
     * @param iconCode icon code.
     * @return weather condition type.
     */
    private WeatherConditionType getWeatherConditionType(Integer iconCode) {
        // Shares the icon-code lookup with getWeatherIconType, so condition and icon always come
        // from one entry.
        AccuWeatherIconType iconType = AccuWeatherIconType.getEnum(iconCode);
        return iconType.getWeatherConditionType();
    }

    /**
     * getAccuWeatherUnitType.
     */
    private AccuWeatherUnitType getAccuWeatherUnitType(WeatherTemperatureType target) {
        AccuWeatherUnitType unitType;
        // null is handled before the switch, which would throw NullPointerException on a null
        // enum; Celsius matches the forecast URL chosen for a null type.
        if (target == null) {
            return AccuWeatherUnitType.CELSIUS;
        }
        switch (target) {
            case FAHRENHEIT:
                unitType = AccuWeatherUnitType.FAHRENHEIT;
                break;
            default:
                unitType = AccuWeatherUnitType.CELSIUS;
                break;
        }
        return unitType;
    }

    /**
     * dailyForecastsInfoLogger.
     */
    private void dailyForecastsInfoLogger(String message, AccuWeatherDailyForecastsInfo.DailyForecastsInfo dailyForecastsInfo) {
        // Only called for days that passed isAvailableDailyForecastsInfo, so the Day and
        // Temperature objects are non-null here.
        mLogger.debug("[DailyForecastsInfo] {} : {}, {}, {}, {}, {}, {}", message, dailyForecastsInfo.getDate(), dailyForecastsInfo.getDay().getIcon(), dailyForecastsInfo.getDay()
                .getIconPhrase(), dailyForecastsInfo.getTemperature().getMaximum().getValue(), dailyForecastsInfo.getTemperature().getMinimum().getValue(), dailyForecastsInfo.getLink());
    }

    /**
     * Calculate the distance between coordinates.
     */
    private double getDistance(double beforeLatitude, double beforeLongitude, double afterLatitude, double afterLongitude) {

        // 緯度経度をラジアンに変換
        double beforeLatitudeRadian = beforeLatitude * Math.PI / 180;
        // Degrees are converted to radians because Math's trigonometric functions expect radians.
        double afterLatitudeRadian = afterLatitude * Math.PI / 180;
        double beforeLongitudeRadian = beforeLongitude * Math.PI / 180;
        double afterLongitudeRadian = afterLongitude * Math.PI / 180;

        // 距離計算
        double distance = 6378.137
                * Math.acos(Math.sin(beforeLatitudeRadian) * Math.sin(afterLatitudeRadian)
                        + Math.cos(beforeLatitudeRadian) * Math.cos(afterLatitudeRadian) * Math.cos(afterLongitudeRadian - beforeLongitudeRadian));

        // Spherical law of cosines: the central angle from acos times the 6378.137 radius gives a
        // distance in kilometres, the unit of the range fields. Example: two points 1° of latitude
        // apart on one meridian give 0.017453 × 6378.137 ≈ 111.3 km.
        return distance;
    }

    /**
     * executeHttpUriRequest.
     */
    protected HttpResponse executeHttpUriRequest(HttpClient httpClient, HttpUriRequest httpUriRequest) throws IOException {
        // Protected like readUrl, so a subclass can replace how the request is executed without
        // changing readUrlCore.
        return httpClient.execute(httpUriRequest);
    }

    /**
     * getAccuWeatherLocationUrl.
     */
    private String getAccuWeatherLocationUrl(int locationType) {
        // Any type other than the key type, unknown values included, selects the text search
        // template.
        if (locationType == TYPE_ACCUWEATHER_LOCATION_KEY_URL) {
            return ACCUWEATHER_LOCATION_KEY_URL;
        } else {
            return ACCUWEATHER_LOCATION_TEXT_URL;
        }
    }

    /**
     * enum for EffectiveRangeSetting.
     */
    private enum EffectiveRangeSetting {
        /**
         * ja.
         */
        SETTING_JA("ja", "", 150d, 1d, 0.901127181, 0.009011272, 1.111981422, 0.011119814),
        /**
         * en.
         */
        SETTING_EN("en", "", 150d, 1d, 0.900352213, 0.009003522, 1.192349016, 0.01192349),
        /**
         * en/US.
         */
        SETTING_EN_US("en", "US", 150d, 1d, 0.900352213, 0.009003522, 1.192349016, 0.01192349),
        /**
         * en/GB.
         */
        SETTING_EN_GB("en", "GB", 150d, 1d, 0.718522430, 0.007185224, 1.262019135, 0.012620191),
        /**
         * fr.
         */
        SETTING_FR("fr", "", 150d, 1d, 0.899559455, 0.008995595, 1.296268556, 0.012962686),
        /**
         * de.
         */
        SETTING_DE("de", "", 150d, 1d, 0.898787649, 0.008987876, 1.429657478, 0.014296575),
        /**
         * it.
         */
        SETTING_IT("it", "", 150d, 1d, 0.900247905, 0.009002479, 1.204584166, 0.012045842),
        /**
         * es.
         */
        SETTING_ES("es", "", 150d, 1d, 0.900469244, 0.009004692, 1.179064183, 0.011790642);

        /**
         * language.
         */
        private final String mLanguage;

        /**
         * country.
         */
        private final String mCountry;

        /**
         * range(km).
         */
        private final double mForCurrentLocation;

        /**
         * range(km) limit.
         */
        private final double mForCurrentLocationLimit;

        /**
         * range(latitude).
         */
        private final double mForHistoryLatitude;

        /**
         * range(latitude) limit.
         */
        private final double mForHistoryLatitudeLimit;

        /**
         * range(longitude).
         */
        private final double mForHistoryLongitude;

        /**
         * range(longitude) limit.
         */
        private final double mForHistoryLongitudeLimit;

        /**
         * constructor.
         *
         * @param language language
         * @param country country
         * @param forCurrentLocation for current location
         * @param forCurrentLocationLimit for current location limit
         * @param forHistoryLatitude for history latitude
         * @param forHistoryLatitudeLimit for history latitude limit
         * @param forHistoryLongitude for history longitude
         * @param forHistoryLongitudeLimit for history longitude limit
         */
        private EffectiveRangeSetting(String language, String country, double forCurrentLocation, double forCurrentLocationLimit, double forHistoryLatitude,
                double forHistoryLatitudeLimit, double forHistoryLongitude, double forHistoryLongitudeLimit) {
            // Each row pairs an unlimited and a limited value for the three ranges; the limited
            // ones are returned when getNearlyLocationRangeLimitSetting reports true.
            mLanguage = language;
            mCountry = country;
            mForCurrentLocation = forCurrentLocation;
            mForCurrentLocationLimit = forCurrentLocationLimit;
            mForHistoryLatitude = forHistoryLatitude;
            mForHistoryLatitudeLimit = forHistoryLatitudeLimit;
            mForHistoryLongitude = forHistoryLongitude;
            mForHistoryLongitudeLimit = forHistoryLongitudeLimit;
        }

        /**
         * get enum.
         */
        public static EffectiveRangeSetting getEnum(Locale locale) {

            // A null locale falls back to the English row; callers in this class never pass null,
            // because earlier code has already read the locale's language.
            if (locale == null) {
                return SETTING_EN;
            }

            EffectiveRangeSetting result = null;

            EffectiveRangeSetting settings[] = EffectiveRangeSetting.values();

            String language = locale.getLanguage();
            String country = locale.getCountry();

            // Matching ignores case. An exact language and country match wins at once; otherwise a
            // row for the same language with an empty country is kept as the fallback. For
            // example, en_GB picks SETTING_EN_GB, en_AU and it_IT pick SETTING_EN and SETTING_IT,
            // and pt_BR matches nothing and gets SETTING_EN below.
            for (EffectiveRangeSetting setting : settings) {
                if (setting.getLanguage().equalsIgnoreCase(language)) {
                    if (setting.getCountry().equalsIgnoreCase(country)) {
                        result = setting;
                        break;
                    } else if ("".equals(setting.getCountry())) {
                        result = setting;
                    }
                }
            }

            //default
            if (result == null) {
                return SETTING_EN;
            }

            return result;
        }

        /**
         * get language.
         */
        public String getLanguage() {
            return mLanguage;
        }

        /**
         * get country.
         */
        public String getCountry() {
            return mCountry;
        }

        /**
         * For current location.
         */
        public double getEffectiveRangeSettingForCurrentLocation(boolean limited) {
            // The flag comes from getNearlyLocationRangeLimitSetting; every row has 1 km when
            // limited and 150 km when not.
            if (limited) {
                return mForCurrentLocationLimit;
            }
            return mForCurrentLocation;
        }

        /**
         * For history latitude.
         */
        public double getEffectiveRangeSettingForHistoryLatitude(boolean limited) {
            // Used in getNearlyLocationFromList as an inclusive bound on the absolute latitude
            // difference in degrees.
            if (limited) {
                return mForHistoryLatitudeLimit;
            }
            return mForHistoryLatitude;
        }

        /**
         * For history longitude.
         */
        public double getEffectiveRangeSettingForHistoryLongitude(boolean limited) {
            // Used in getNearlyLocationFromList as an inclusive bound on the absolute longitude
            // difference in degrees.
            if (limited) {
                return mForHistoryLongitudeLimit;
            }
            return mForHistoryLongitude;
        }
    }
}
