/*
 * Answers a weather request by finding the device position, looking for a cached report and, on a
 * miss, asking the external weather service. invoke times invokeWeatherRequest and records the
 * elapsed milliseconds. invokeWeatherRequest reads a recent last-known location, retrying once
 * after a short wait when the input allows GPS updates. It then builds a service request and
 * either returns the cached report or fetches, records and caches a new one. A
 * WeatherHistoryManager built per request with that request's time supplies the preferred
 * locations, and at the end the list of locations whose cache is refreshed in the background.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.WeatherCacheHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResponse;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResult;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather.AccuWeatherService;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerOutput;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReverseInvokerTarget class for Weather.
 */
public class WeatherReverseInvokerTarget extends ReverseInvokerTarget {

    private final Logger mLogger = LoggerFactory.getLogger(WeatherReverseInvokerTarget.class);

    // Upper limit of positioning error
    private static final float LOCATION_ACCURACY_LIMIT = 10000F;

    // Period for which a last known location is usable (msec)
    // 1,000 (msec) * 60 (seconds) * 60 (minutes) * 3 = 3 hours
    private static final long LOCATION_AVAILABLE_TIME = 1000L * 60 * 60 * 3;

    // Waiting time when re-acquiring the current location (msec)
    private static final long LOCATION_UPDATE_WAIT_TIME = 2000L;

    private Long currentDate;

    /**
     * One manager is shared by the request building, the success path and updateWeatherCache
     * within a single request, so all three see the same history and timestamp.
     */
    private WeatherHistoryManager mWeatherHistoryManager;

    @Override
    public Object invoke(final Context context, final Object input, final Locale locale)
            throws InterruptedException {

        WeatherReverseInvokerOutput output = null;

        // Any other input type yields null, and nothing is timed or reported.
        if (input instanceof WeatherReverseInvokerInput) {
            // The measured time covers everything in invokeWeatherRequest, including the optional
            // 2000 ms location wait and any network call.
            final long startMsec = System.currentTimeMillis();
            output = invokeWeatherRequest(context, ((WeatherReverseInvokerInput) input), locale);
            final long elapsedMsec = System.currentTimeMillis() - startMsec;
            final ReverseInvokerHelper helper = getHelper();
            // The performance value is only recorded when a helper is attached; the output is
            // returned either way.
            if (helper != null) {
                helper.setGAPerformanceValue("time_get_weather_info",
                        Long.toString(elapsedMsec));
            }
        }

        return output;
    }

    private WeatherReverseInvokerOutput invokeWeatherRequest(final Context context,
            final WeatherReverseInvokerInput input, final Locale locale)
            throws InterruptedException {

        WeatherReverseInvokerOutput output = null;

        // obtain current location
        Location currentLocation = getCurrentLocation(context);
        // Retries only when no fresh, accurate fix was found and the input explicitly allows it;
        // BooleanUtils.isTrue treats a null flag as false, so null means no retry.
        if (currentLocation == null && BooleanUtils.isTrue(input.getAllowGpsUpdate())) {
            currentLocation = getCurrentLocationRetry(context);
            // The retry catches an interrupt during its sleep but restores the flag; checking and
            // clearing it here turns that into an InterruptedException for the caller instead of
            // going on with the request.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        }

        // obtain current time
        Long currentDate = getCurrentDate();
        // Built with the same timestamp that is later passed to the cache lookup, the cache write
        // and the background refresh, so all of them agree on the request time.
        mWeatherHistoryManager = new WeatherHistoryManager(this, currentDate);

        String locationGps = null;
        // Only the current-location command derives coordinates here; for other command types
        // locationGps stays null and the request is built from the input's own location fields.
        switch (input.getCommandType()) {
            case GET_WEATHER_REPORT_OF_CURRENT_LOCATION:
                // Cannot obtain the current location
                if (currentLocation == null) {
                    output = new WeatherReverseInvokerOutput(
                            WeatherReportState.FAILED_INVALID_CURRENT_LOCATION, null);
                    break;
                }
                // Example: latitude 35.6 and longitude 139.7 give the string "35.6,139.7".
                locationGps = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                break;
        }

        // output is still null unless the current-location command found no location; in that case
        // the service is never called, but the background cache refresh below still runs.
        if (output == null) {
            ExternalWeatherServiceRequest request =
                    createServiceRequest(
                            input,
                            currentLocation,
                            locationGps,
                            getWeatherHistoryManager().getPreferredLocationList());

            // Is there a cache of weather information?
            WeatherReport weatherReport = WeatherCacheHelper.getWeatherReportFromWeatherCache(context, currentDate,
                    request, locale);
            // A cache hit counts as success, with no service call and no history entry.
            WeatherReportState weatherReportState = WeatherReportState.SUCCESS;

            // No cache or expired
            if (weatherReport == null) {
                ExternalWeatherServiceResponse serviceResponse =
                        getWeatherReport(context, request, locale);
                // Only a successful response becomes a report and is added to the history and the
                // cache; on failure weatherReport stays null and the state becomes
                // FAILED_UNKNOWN_LOCATION.
                if (serviceResponse.getResult() == ExternalWeatherServiceResult.SUCCESS) {
                    weatherReport = new WeatherReport(
                            serviceResponse.getLocationItem(),
                            serviceResponse.getDailyForecastList(),
                            request.getTemperatureType());
                    getWeatherHistoryManager().addWeatherReport(weatherReport);
                    // Update the cache
                    WeatherCacheHelper.addWeatherCache(context, currentDate, request, serviceResponse, locale);
                }

                // Convert response to report state
                weatherReportState = getWeatherReportState(serviceResponse.getResult());
            }

            // Set report state and report to output
            output = new WeatherReverseInvokerOutput(weatherReportState, weatherReport);
        }

        // Runs on every path, including the failed-location one; the helper starts the refresh on
        // a new thread, so this method does not wait for it.
        updateWeatherCache(context, currentDate, input.getTemperatureType(), locale);

        return output;
    }

    /**
     * Generate an ExternalWeatherServiceRequest type argument to be passed to the WeatherService from the input and current location
     *
     * @param locationGps Calculated latitude / longitude if available; if set, locationName, locationGps and
     *                    locationKey of input will not be used
     */
    private ExternalWeatherServiceRequest createServiceRequest(WeatherReverseInvokerInput input
            , Location currentLocation, String locationGps, List<WeatherLocationHistoryItem> preferredLocationList) {

        ExternalWeatherServiceRequest requestData = new ExternalWeatherServiceRequest();

        // Latitude / longitude are calculated
        if (StringUtil.isNotEmpty(locationGps)) {
            requestData.setLocationGps(locationGps);
        } else {
            // Without derived coordinates, the input's name, coordinates and key are copied as
            // given, nulls included.
            requestData.setLocationName(input.getLocationName());
            requestData.setLocationGps(input.getLocationGps());
            requestData.setLocationKey(input.getLocationKey());
        }

        // Temperature type (C/F)
        requestData.setTemperatureType(input.getTemperatureType());

        // current location
        if (currentLocation != null) {
            // The raw fix is set separately from locationGps, so a request made by name or key
            // still carries the device position when one was found.
            requestData.setLatitude(currentLocation.getLatitude());
            requestData.setLongitude(currentLocation.getLongitude());
        }

        // weather registration area
        requestData.setPreferredLocationList(preferredLocationList);

        return requestData;
    }

    /**
     * Get weather report from external weather service
     */
    protected ExternalWeatherServiceResponse getWeatherReport(Context context,
            ExternalWeatherServiceRequest request, Locale locale) throws InterruptedException {

        // A new service client is built on each call, using the helper's configuration; being
        // protected, the method can be overridden to replace the network call.
        AccuWeatherService weatherService = new AccuWeatherService(new NetworkHelper
                (new SystemContextAndroid(context)), getHelper().getConfig());

        ExternalWeatherServiceResponse serviceResponse =
                weatherService.getWeatherReportDaily(request, locale);

        return serviceResponse;
    }

    /**
     * Convert WeatherServiceResult to WeatherReportState
     */
    private WeatherReportState getWeatherReportState(ExternalWeatherServiceResult weatherServiceResult) {
        WeatherReportState weatherReportState;
        switch (weatherServiceResult) {
            case SUCCESS:
                weatherReportState = WeatherReportState.SUCCESS;
                break;
            // In other cases treat as unknown location
            default:
                weatherReportState = WeatherReportState.FAILED_UNKNOWN_LOCATION;
                break;
        }
        return weatherReportState;
    }

    /**
     * Waits LOCATION_UPDATE_WAIT_TIME (2 s), then accepts a fix of any age by passing
     * Long.MAX_VALUE; fixes less accurate than LOCATION_ACCURACY_LIMIT are still rejected.
     */
    private Location getCurrentLocationRetry(Context context) {
        // 一定時間待つ ( to wait for a certain period of time )
        try {
            Thread.sleep(LOCATION_UPDATE_WAIT_TIME);
        } catch (InterruptedException e) {
            mLogger.info("Thread sleep Interrupted.", e);
            // Restoring the interrupt flag lets invokeWeatherRequest detect it after this lookup;
            // the lookup itself still runs.
            Thread.currentThread().interrupt();
        }

        // どんな位置情報でも取得する (to retrieve any location information)
        return getCurrentLocation(context, Long.MAX_VALUE);
    }

    /**
     * Get the most recent last known location that is not older than LOCATION_AVAILABLE_TIME.
     *
     * @param context Context
     * @return Return location information. If null, not obtained
     */
    private Location getCurrentLocation(Context context) {
        return getCurrentLocation(context, LOCATION_AVAILABLE_TIME);
    }

    /**
     * Scans every enabled provider that matches the coarse, no-cost criteria and keeps the newest
     * fix that passes both the age and accuracy limits; returns null when no provider yields such
     * a fix.
     */
    private Location getCurrentLocation(Context context, long available_time) {
        Location currentLocation = null;

        long now = new Date().getTime();

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setCostAllowed(false);

        // all providers
        List<String> provideres = locationManager.getProviders(criteria, true);
        for (String provider : provideres) {
            Location location = getLastKnownLocation(locationManager, provider);
            if (location == null) {
                continue;
            }

            // Data older than the available time is discarded
            if (available_time < (now - location.getTime())) {
                continue;
            }

            // Info with large positioning error (above LOCATION_ACCURACY_LIMIT) is abandoned
            if (LOCATION_ACCURACY_LIMIT < location.getAccuracy()) {
                continue;
            }

            if (currentLocation == null) {
                currentLocation = location;
            } else {
                // Among passing fixes the later timestamp wins; on a tie, the fix from the
                // provider listed first is kept.
                if (currentLocation.getTime() < location.getTime()) {
                    currentLocation = location;
                }
            }
        }

        return currentLocation;
    }

    /**
     * Kept in its own overridable method so the last-known lookup can be replaced without a real
     * LocationManager.
     */
    protected Location getLastKnownLocation(LocationManager locationManager, String provider) {
        return locationManager.getLastKnownLocation(provider);
    }


    /**
     * Each weather request replaces it with one holding that request's time. Before the first
     * request it is created on first use with the time of that call.
     */
    protected WeatherHistoryManager getWeatherHistoryManager() {
        if (mWeatherHistoryManager == null) {
            mWeatherHistoryManager = new WeatherHistoryManager(this, getCurrentDate());
        }
        return mWeatherHistoryManager;
    }

    /**
     * Update the weather cache
     */
    protected void updateWeatherCache(Context context, Long currentDate,
            WeatherTemperatureType temperatureTypeInput, Locale locale) {
        // The locations to refresh come from the current history manager; the helper returns as
        // soon as its refresh thread has started.
        WeatherCacheHelper.updateWeatherCache(context, currentDate,
                getWeatherHistoryManager().getLocationHistoryForCaching(),
                temperatureTypeInput, locale, getHelper().getConfig());
    }

    /**
     * Returns the current time (milliseconds).
     */
    protected Long getCurrentDate() {
        // Overridable clock; invokeWeatherRequest reads it once per request and reuses that value
        // throughout.
        return System.currentTimeMillis();
    }
}
