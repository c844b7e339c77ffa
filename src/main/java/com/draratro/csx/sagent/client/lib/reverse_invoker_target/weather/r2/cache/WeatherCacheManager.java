/*
 * Operations a weather cache store must provide: store a service response for a request, clear by
 * locale, look up by request, and decide whether a location key needs refreshing; lookups, stores
 * and refresh checks take the caller's current time.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResponse;

import java.util.Locale;

public interface WeatherCacheManager {
    void updateWeatherCache(Long currentDate, ExternalWeatherServiceRequest request,
            ExternalWeatherServiceResponse serviceResponse, Locale locale);

    void clearWeatherCache(Locale locale);

    WeatherCache getWeatherCache(Long currentDate, ExternalWeatherServiceRequest request, Locale locale);

    boolean isUpdateRequiredCacheKey(Long currentDate, String key, Locale locale);
}
