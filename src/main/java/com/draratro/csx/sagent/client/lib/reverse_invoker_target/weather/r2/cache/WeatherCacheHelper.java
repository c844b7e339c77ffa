/*
 * Static access point to one process-wide weather cache manager, created lazily from the first
 * Context it is given. A lookup turns the first cached location entry and the first forecast entry
 * into a WeatherReport, while writes and clears are passed to the manager. updateWeatherCache
 * refreshes a list of history locations away from the request path. A new thread posts work to the
 * main looper, and that work submits one fetch task per location key to a single-thread executor.
 * Each task first asks the manager whether its key needs refreshing.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import android.content.Context;
import android.os.Handler;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResponse;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResult;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather.AccuWeatherService;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherCacheHelper {

    private static final Logger mLogger = LoggerFactory.getLogger(WeatherCacheHelper.class);

    private WeatherCacheHelper() {

    }


    /**
     * Built from the Context of the first call; Contexts passed in later calls are not used to
     * create it.
     */
    private static WeatherCacheManager mCacheManager = null;

    protected static synchronized WeatherCacheManager getWeatherCacheManager(Context context) {
        if (mCacheManager == null) {
            mCacheManager = new WeatherCacheManagerImpl(context);
        }
        return mCacheManager;
    }

    public static synchronized WeatherReport getWeatherReportFromWeatherCache(Context context, Long currentDate,
            ExternalWeatherServiceRequest request, Locale locale) {
        WeatherReport weatherReport = null;

        // Is there a cache of weather information?
        WeatherCache weatherCache = getWeatherCacheManager(context).getWeatherCache(currentDate, request, locale);
        // Use the cache if found
        if (weatherCache != null) {
            // Both lists must be non-empty; only their first entries are used, and the temperature
            // type comes from the request, not from the cache.
            if (weatherCache.getLocationCaches().size() != 0 && weatherCache.getForecastCaches().size() != 0) {
                weatherReport = new WeatherReport(
                        weatherCache.getLocationCaches().get(0).getLocationItem(),
                        weatherCache.getForecastCaches().get(0).getForecastItems(),
                        request.getTemperatureType()
                );
            }
        }

        return weatherReport;
    }

    public static synchronized void updateWeatherCache(
            Context context,
            Long currentDate,
            List<WeatherLocationHistoryItem> targetList,
            WeatherTemperatureType temperatureTypeInput,
            Locale locale,
            SAgentConfig sagentConfig) {
        mLogger.debug("Start the update thread of weather cache.");

        // Bound to the main looper of the given Context, so the work posted below runs on the main
        // thread.
        final Handler handler = new Handler(context.getMainLooper());

        // Final copies let the anonymous Runnables capture the arguments.
        final Context tmpContext = context;
        final List<WeatherLocationHistoryItem> tmpTargetList = targetList;
        final Long tmpCurrentDate = currentDate;
        final WeatherTemperatureType tmpTemperatureType = temperatureTypeInput;
        final Locale tmpLocale = locale;
        final SAgentConfig tmpSAgentConfig = sagentConfig;

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // Runs on the main thread but only builds requests and submits them, so the
                // network fetches happen on the executor's worker thread.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {

                        // The single worker runs the submitted tasks one after another in list
                        // order; an empty targetList submits nothing.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        for (WeatherLocationHistoryItem item : tmpTargetList) {

                            ExternalWeatherServiceRequest requestData = new ExternalWeatherServiceRequest();
                            // A refresh request carries only the key and the temperature type,
                            // unlike foreground requests, which may use a name or coordinates.
                            requestData.setLocationKey(item.getKey());
                            // Temperature type (C/F)
                            requestData.setTemperatureType(tmpTemperatureType);

                            executorService.submit(new UpdateWeatherCacheRunnable(tmpContext, tmpCurrentDate, requestData, tmpLocale, tmpSAgentConfig));
                        }
                        // shutdown lets the submitted tasks finish but accepts no new ones, and it
                        // does not wait for them.
                        executorService.shutdown();
                    }
                };

                handler.post(runnable);
            }
        };

        // updateWeatherCache returns as soon as this thread starts, releasing the class lock
        // before any fetch takes place.
        Thread thread = new Thread(runnable);
        thread.start();
    }




    public static synchronized void addWeatherCache(
            Context context,
            Long currentDate,
            ExternalWeatherServiceRequest request,
            ExternalWeatherServiceResponse serviceResponse,
            Locale locale) {
        // The foreground path calls this after a successful fetch, storing the response under the
        // request, the time and the locale.
        getWeatherCacheManager(context).updateWeatherCache(currentDate, request, serviceResponse, locale);
    }

    public static synchronized void clearWeatherCache(
            Context context,
            Locale locale
            ) {
        getWeatherCacheManager(context).clearWeatherCache(locale);
    }



    /**
     * One refresh of one location key, run on the executor's worker thread with the time, locale
     * and configuration captured when the refresh started.
     */
    public static class UpdateWeatherCacheRunnable implements  Runnable {

        private final Context mContext;
        private final ExternalWeatherServiceRequest mRequest;
        private final Long mCurrentDate;
        private final Locale mLocale;
        private final SAgentConfig mSAgentConfig;

        public UpdateWeatherCacheRunnable(
                Context context,
                Long currentDate,
                ExternalWeatherServiceRequest request,
                Locale locale,
                SAgentConfig sAgentConfig) {
            mContext = context;
            mCurrentDate = currentDate;
            mRequest = request;
            mLocale = locale;
            mSAgentConfig = sAgentConfig;
        }

        @Override
        public void run() {
            mLogger.debug("Cache update Start. Key=[{}]", mRequest.getLocationKey());

            // Skips the network call when the manager reports that no update is required for this
            // key at this time and locale.
            if (!getWeatherCacheManager(mContext).isUpdateRequiredCacheKey(mCurrentDate, mRequest.getLocationKey(), mLocale)) {
                mLogger.debug("Cache update is Not required. Key=[{}]",  mRequest.getLocationKey());
                return;
            }

            ExternalWeatherServiceResponse serviceResponse = null;
            try {
                serviceResponse = getWeatherReport(mContext, mRequest, mLocale, mSAgentConfig);
            } catch (InterruptedException e) {
                mLogger.warn("Cache update is Interrupted. Key=[{}]",  mRequest.getLocationKey());
            }
            // Only a successful response is written; otherwise this task leaves the cache
            // unchanged.
            if (serviceResponse != null && serviceResponse.getResult() == ExternalWeatherServiceResult.SUCCESS) {
                getWeatherCacheManager(mContext).updateWeatherCache(mCurrentDate, mRequest, serviceResponse, mLocale);
                mLogger.debug("Cache update Success. Key=[{}]",  mRequest.getLocationKey());
            } else {
                mLogger.warn("Cache update  Failed. Key=[{}]",  mRequest.getLocationKey());
            }
        }

        /**
         * Get weather report from external weather service
         */
        protected ExternalWeatherServiceResponse getWeatherReport(
                Context context,
                ExternalWeatherServiceRequest request,
                Locale locale,
                SAgentConfig config
                ) throws InterruptedException {

            // Does the same as the foreground fetch, but uses the configuration handed to this
            // task; being protected, it can be overridden to replace the network call.
            AccuWeatherService weatherService = new AccuWeatherService(
                    new NetworkHelper(
                            new SystemContextAndroid(context)
                            ),
                    config);

            ExternalWeatherServiceResponse serviceResponse = weatherService.getWeatherReportDaily(request, locale);

            return serviceResponse;
        }

    }


}
