/*
 * Keeps a small on-disk JSON cache of weather locations and daily forecasts in the app's cache
 * directory, and answers lookups from it. The in-memory WeatherCache is loaded from the file on
 * first use and is replaced only when saveWeatherCache finishes writing a new one.
 * updateWeatherCache merges a service response into the location and forecast lists and rewrites
 * the whole file. getWeatherCache(dateId, request, locale) looks for a location by key, then by
 * coordinates, then by names, and returns it only together with a current forecast in the
 * requested temperature unit. If the locale's language differs from the cached language, the whole
 * cache is wiped before either path goes on.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import android.content.Context;

import com.google.common.base.Objects;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.ForecastCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.LocationCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.ExternalWeatherServiceResponse;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * clearWeatherCache is not synchronized itself, but it still runs under this instance's lock
 * because it calls the synchronized saveWeatherCache.
 */
public class WeatherCacheManagerImpl implements WeatherCacheManager {

    private final Logger mLogger = LoggerFactory.getLogger(WeatherCacheManagerImpl.class);

    private static final String WEATHER_CACHE_FILE_ENCODING = "UTF-8";

    /**
     * When combined with mCacheFilePath through new File(parent, child), this names a file
     * directly inside the cache directory; both the load and the save path use it.
     */
    private static final String WEATHER_CACHE_FILE = "/weather.cache";

    /**
     * The limit is applied separately to the location list and the forecast list, and only when a
     * new key is added; replacing an entry that has the same key never grows a list.
     */
    private static final int CACHE_ITEM_MAX = 10;

    /**
     * Set once from Context.getCacheDir(), so the cache file follows the app's cache directory.
     */
    private final String mCacheFilePath;

    /**
     * Stays null until the first getWeatherCache() call loads the file; after that only a
     * successful saveWeatherCache replaces it.
     */
    private WeatherCache mWeatherCache;

    public WeatherCacheManagerImpl(Context context) {
        mCacheFilePath = context.getCacheDir().getAbsolutePath();
    }

    /**
     * Every read in this class goes through here, so the file is read at most once per instance
     * unless a save replaces the object.
     */
    private synchronized WeatherCache getWeatherCache() {
        // 初回はファイルから読み込む
        if (mWeatherCache == null) {
            mWeatherCache = loadWeatherCache();
        }
        return mWeatherCache;
    }

    /**
     * Only the first line of the file is parsed. A missing or unreadable file, or any IOException,
     * gives an empty WeatherCache instead of null, so callers never need a null check.
     */
    protected synchronized WeatherCache loadWeatherCache() {
        WeatherCache weatherCache = null;

        File file = new File(mCacheFilePath, WEATHER_CACHE_FILE);
        BufferedReader br = null;
        try {
            // The exists, isFile and canRead checks skip opening a file that is known to be
            // absent. In that case weatherCache stays null and the fallback below supplies an
            // empty cache.
            if (checkBeforeReadFile(file)) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file), WEATHER_CACHE_FILE_ENCODING));
                String jsonStr = br.readLine();
                weatherCache = new WeatherCache(jsonStr);
            }
        } catch (IOException e) {
            mLogger.warn("loadWeatherCache {}", e.getMessage());
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    mLogger.warn("loadWeatherCache {}", e.getMessage());
                }
            }
        }
        // This is the fallback for both a skipped read and a failed read.
        if (weatherCache == null) {
            weatherCache = new WeatherCache();
        }
        return weatherCache;
    }

    /**
     * Builds a fresh WeatherCache from the given lists and locale and overwrites the file with its
     * JSON. Whatever was cached before is discarded, so callers must pass the complete lists they
     * want to keep.
     */
    protected synchronized void saveWeatherCache(List<LocationCache> locationCaches, List<ForecastCache> forecastCaches, Locale locale) {
        WeatherCache weatherCache = new WeatherCache(locationCaches, forecastCaches, locale);

        File file = new File(mCacheFilePath, WEATHER_CACHE_FILE);
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), WEATHER_CACHE_FILE_ENCODING));
            String weatherCacheJsonStr = weatherCache.getJsonStr();
            bw.write(weatherCacheJsonStr);

            // This runs only after write() returns, so a failed write leaves the previous
            // in-memory cache in place. A failure in close() alone is only logged, and the new
            // cache stays in memory.
            mWeatherCache = weatherCache;

        } catch (IOException e) {
            mLogger.warn("saveWeatherCache {}", e.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    mLogger.warn("saveWeatherCache {}", e.getMessage());
                }
            }
        }
    }

    @Override
    public void clearWeatherCache(Locale locale) {
        // Writing empty lists together with the new locale also records that locale's language, so
        // later isAvailableLanguage checks compare against it.
        saveWeatherCache(Collections.<LocationCache>emptyList(), Collections.<ForecastCache>emptyList(), locale);
    }

    @Override
    public synchronized boolean isUpdateRequiredCacheKey(Long dateId, String locationKey, Locale locale) {

        // 言語/ロケーションキーのキャッシュがあるかどうか
        boolean locationCache = isAvailableLanguage(locale) && (getLocationCache(locationKey, getAvailableLocationCaches(dateId)) != null);

        // The forecast lookup runs only when the location check passed, because of short-circuit
        // evaluation.
        boolean forecastCache = locationCache && (getForecastCache(locationKey, getAvailableForecastCaches(dateId)) != null);

        return !(locationCache && forecastCache);
    }

    private boolean isAvailableLanguage(Locale locale) {
        // Only the language part is compared: a cached ja_JP and a request locale ja count as
        // equal. A null locale always fails the check, so callers clear the cache.
        return (locale != null) && Objects.equal(getWeatherCache().getLocale().getLanguage(), locale.getLanguage());
    }

    @Override
    public synchronized void updateWeatherCache(Long dateId, ExternalWeatherServiceRequest request, ExternalWeatherServiceResponse response, Locale locale) {
        // A response that has no location item or no forecast list changes nothing, neither in
        // memory nor on disk.
        WeatherLocationItem locationItem = response.getLocationItem();
        List<WeatherForecastItem> forecastItemList = response.getDailyForecastList();

        if (locationItem != null && forecastItemList != null) {

            if (!isAvailableLanguage(locale)) {
                // Clearing first means the lists built below start from the empty cache written
                // here, so no entries from the old language are carried into the new file.
                clearWeatherCache(locale);
            }

            String locationName = request.getLocationName();
            Double latitude = null;
            Double longitude = null;
            // The GPS string is a comma-separated pair; for example "35.68, 139.76" gives latitude
            // 35.68 and longitude 139.76 after trimming. A value with no comma, or with a part
            // that is not a number, throws out of this method before anything is saved.
            if (StringUtil.isNotEmpty(request.getLocationGps())) {
                String[] gps = request.getLocationGps().split(",");
                latitude = Double.valueOf(StringUtil.trimString(gps[0]));
                longitude = Double.valueOf(StringUtil.trimString(gps[1]));
            }

            // The forecast is stored under the response location's key, which is the same key the
            // location entry carries, so later lookups can pair the two.
            List<LocationCache> locationCaches = addLocationCache(dateId, locationName, latitude, longitude, locationItem);
            List<ForecastCache> forecastCaches = addForecastCache(dateId, locationItem.getKey(), forecastItemList);

            saveWeatherCache(locationCaches, forecastCaches, locale);
        }
    }

    private List<LocationCache> getLocationCaches() {
        // Returns a sorted copy, so callers can add, replace or remove entries without touching
        // the lists held by mWeatherCache until a save.
        List<LocationCache> allLocationCaches = new ArrayList<>(getWeatherCache().getLocationCaches());
        Collections.sort(allLocationCaches, LocationCache.COMPARATOR_DATE_DESC);
        return allLocationCaches;
    }

    private List<ForecastCache> getForecastCaches() {
        List<ForecastCache> allForecastCaches = new ArrayList<>(getWeatherCache().getForecastCaches());
        Collections.sort(allForecastCaches, ForecastCache.COMPARATOR_DATE_DESC);
        return allForecastCaches;
    }

    private List<LocationCache> getAvailableLocationCaches(Long dateId) {
        // Keeps the date-sorted order of getLocationCaches and drops entries whose
        // isAvailable(dateId) is false.
        List<LocationCache> list = getLocationCaches();
        List<LocationCache> availableList = new ArrayList<>();
        for (LocationCache locationCache : list) {
            if (locationCache.isAvailable(dateId)) {
                availableList.add(locationCache);
            }
        }
        return availableList;
    }

    private List<ForecastCache> getAvailableForecastCaches(Long dateId) {
        List<ForecastCache> list = getForecastCaches();
        List<ForecastCache> availableList = new ArrayList<>();
        for (ForecastCache forecastCache : list) {
            if (forecastCache.isAvailable(dateId)) {
                availableList.add(forecastCache);
            }
        }
        return availableList;
    }

    private LocationCache getLocationCache(String locationKey, List<LocationCache> locationCaches) {
        // The first match in list order wins, so with duplicate keys the entry that sorts first is
        // returned.
        for (LocationCache locationCache : locationCaches) {
            if (Objects.equal(locationKey, locationCache.getLocationItem().getKey())) {
                return locationCache;
            }
        }
        return null;
    }

    private ForecastCache getForecastCache(String locationKey, List<ForecastCache> forecastCaches) {
        for (ForecastCache forecastCache : forecastCaches) {
            if (Objects.equal(locationKey, forecastCache.getKey())) {
                return forecastCache;
            }
        }
        return null;
    }

    private boolean checkBeforeReadFile(File target) {
        // This guards the read: only an existing, regular, readable file is opened.
        return target.exists() && target.isFile() && target.canRead();
    }

    /**
     * Returns the full location list, including entries that are not available for dateId. For a
     * key already present, the name is the request name if it is non-empty and otherwise the old
     * name. Each coordinate comes from the request GPS first, then from the old entry, then from
     * the location item.
     */
    private List<LocationCache> addLocationCache(Long dateId, String locationName, Double latitude, Double longitude, WeatherLocationItem locationItem) {
        List<LocationCache> locationCaches = getLocationCaches();
        // キーで同じロケーションキャッシュがあれば上書き
        ListIterator<LocationCache> iterator = locationCaches.listIterator();
        boolean updated = false;
        while (iterator.hasNext()) {
            LocationCache currentCache = iterator.next();
            String currentKey = currentCache.getLocationItem().getKey();
            if (Objects.equal(locationItem.getKey(), currentKey)) {
                LocationCache newCache = new LocationCache(
                        dateId,
                        StringUtil.isNotEmpty(locationName) ? locationName : currentCache.getName(),
                        (latitude != null) ? latitude : ((currentCache.getLatitude() != null) ? currentCache.getLatitude() : locationItem.getLatitude()),
                        (longitude != null) ? longitude : ((currentCache.getLongitude() != null) ? currentCache.getLongitude() : locationItem.getLongitude()),
                        locationItem);
                // set() replaces the entry in place, so the list size stays the same and no
                // eviction is needed.
                iterator.set(newCache);

                mLogger.debug("Update location cache. Key=[{}]", locationItem.getKey());
                updated = true;
                break;
            }
        }

        // 件数がMAXに達していれば末尾を削除してから追加
        if (!updated) {
            // With 10 entries, index 9 (the last after the date sort) is removed and the new entry
            // is appended, which leaves 10. The next read sorts the list again.
            if (locationCaches.size() >= CACHE_ITEM_MAX) {
                int index = locationCaches.size() - 1;
                LocationCache removeCache = locationCaches.remove(index);
                mLogger.debug("Remove location cache. Key=[{}]", removeCache.getLocationItem().getKey());
            }
            LocationCache newCache = new LocationCache(
                    dateId,
                    StringUtil.isNotEmpty(locationName) ? locationName : locationItem.getPlaceName(),
                    (latitude != null) ? latitude : locationItem.getLatitude(),
                    (longitude != null) ? longitude : locationItem.getLongitude(),
                    locationItem);
            locationCaches.add(newCache);

            mLogger.debug("Add location cache. Key=[{}]", locationItem.getKey());
        }

        return locationCaches;
    }

    private List<ForecastCache> addForecastCache(Long dateId, String locationKey, List<WeatherForecastItem> forecastItems) {
        // It starts from the available forecasts only, so every update drops forecasts that are
        // not valid for dateId. Location entries are kept whatever their date.
        List<ForecastCache> forecastCaches = new ArrayList<>(getAvailableForecastCaches(dateId));
        // キーで同じ天気予報キャッシュがあれば上書き
        ListIterator<ForecastCache> forecastCacheIterator = forecastCaches.listIterator();
        boolean forecastUpdated = false;
        while (forecastCacheIterator.hasNext()) {
            ForecastCache currentForecastCache = forecastCacheIterator.next();
            String currentForecastKey = currentForecastCache.getKey();
            if (Objects.equal(locationKey, currentForecastKey)) {
                ForecastCache newForecastCache = new ForecastCache(dateId, locationKey, forecastItems);
                forecastCacheIterator.set(newForecastCache);

                mLogger.debug("Update forecast cache. Key=[{}]", locationKey);
                forecastUpdated = true;
                break;
            }
        }

        // 件数がMAXに達していれば末尾を削除してから追加
        if (!forecastUpdated) {
            // Eviction works the same way as for locations: the last entry in date order is
            // removed so that the list ends at CACHE_ITEM_MAX.
            if (forecastCaches.size() >= CACHE_ITEM_MAX) {
                int index = forecastCaches.size() - 1;
                ForecastCache removeCache = forecastCaches.remove(index);
                mLogger.debug("Remove forecast cache. Key=[{}]", removeCache.getKey());
            }
            ForecastCache newForecastCache = new ForecastCache(dateId, locationKey, forecastItems);
            forecastCaches.add(newForecastCache);

            mLogger.debug("Add forecast cache. Key=[{}]", locationKey);
        }
        return forecastCaches;
    }

    @Override
    public synchronized WeatherCache getWeatherCache(Long dateId, ExternalWeatherServiceRequest request, Locale locale) {
        WeatherCache weatherCache = null;

        if (isAvailableLanguage(locale)) {
            weatherCache =
                    getWeatherCache(dateId, request.getLocationKey(), request.getLocationGps(), request.getLocationName(), request.getTemperatureType(),
                            request.getPreferredLocationList(), locale);
        } else {
            clearWeatherCache(locale);
        }

        return weatherCache;
    }

    /**
     * Tries the key, then GPS, then the cached spoken name, then the city, place or POI name. Each
     * step runs only if the earlier ones found nothing, and the date and forecast checks come
     * after the location is chosen.
     */
    private WeatherCache getWeatherCache(Long dateId, String locationKey, String locationGps, String locationName, WeatherTemperatureType temperatureType,
            List<WeatherLocationHistoryItem> preferredLocationList, Locale locale) {

        // 対応するロケーションキャッシュがあるかどうか
        List<LocationCache> locationCaches = getLocationCaches();
        LocationCache locationCache = null;

        // キーでの検索
        if (StringUtil.isNotEmpty(locationKey)) {
            for (LocationCache currentCache : locationCaches) {
                if (Objects.equal(locationKey, currentCache.getLocationItem().getKey())) {
                    locationCache = currentCache;
                    mLogger.debug("Found location cache. (LocationKey) Key=[{}]", locationKey);
                    break;
                }
            }
        }

        // 緯度/経度からの検索
        final double ACCURACY = 0.01d; // 誤差の許容範囲
        if (locationCache == null && StringUtil.isNotEmpty(locationGps)) {
            String[] gps = locationGps.split(",");
            double latitude = Double.valueOf(StringUtil.trimString(gps[0]));
            double longitude = Double.valueOf(StringUtil.trimString(gps[1]));

            // Because every candidate must already be within 0.01, the starting value 1 only means
            // that nothing has been found yet. A candidate replaces the best one only if both axis
            // differences are strictly smaller. For example, with a best of (0.005, 0.002), a
            // candidate at (0.003, 0.004) is rejected.
            double diffLatitude = 1d; // 最も近いキャッシュとの差分
            double diffLongitude = 1d;
            LocationCache preferredCache = null;
            for (LocationCache currentCache : locationCaches) {
                // Entries with no stored coordinates are skipped completely, including the
                // comparison against their location item's coordinates.
                if (currentCache.getLatitude() != null && currentCache.getLongitude() != null) {
                    // Compare with the coordinates stored in the cache.
                    double currentDiffLatitude = Math.abs(latitude - currentCache.getLatitude());
                    double currentDiffLongitude = Math.abs(longitude - currentCache.getLongitude());
                    if ((currentDiffLatitude <= ACCURACY && currentDiffLongitude <= ACCURACY)
                            && (currentDiffLatitude < diffLatitude && currentDiffLongitude < diffLongitude)) {
                        diffLatitude = currentDiffLatitude;
                        diffLongitude = currentDiffLongitude;
                        preferredCache = currentCache;
                    }

                    // Compare with the coordinates of the cached location item.
                    double oldCacheDiffLatitude = Math.abs(latitude - currentCache.getLocationItem().getLatitude());
                    double oldCacheDiffLongitude = Math.abs(longitude - currentCache.getLocationItem().getLongitude());
                    if ((oldCacheDiffLatitude <= ACCURACY && oldCacheDiffLongitude <= ACCURACY)
                            && (oldCacheDiffLatitude < diffLatitude && oldCacheDiffLongitude < diffLongitude)) {
                        diffLatitude = oldCacheDiffLatitude;
                        diffLongitude = oldCacheDiffLongitude;
                        preferredCache = currentCache;
                    }
                }
            }

            if (preferredCache != null) {
                locationCache = preferredCache;
                mLogger.debug("Found location cache. (LocationGps) Key=[{}]", preferredCache.getLocationItem().getKey());
            }
        }

        // 口語表現からの検索（完全ヒット）
        if (locationCache == null && StringUtil.isNotEmpty(locationName)) {
            // Candidates keep the date-sorted order, so the fallback in getPreferredLocationCache
            // picks the first one in that order.
            List<LocationCache> locationCacheCandidateList = new ArrayList<>();
            for (LocationCache currentCache : locationCaches) {
                if (Objects.equal(locationName, currentCache.getName())) {
                    locationCacheCandidateList.add(currentCache);
                    mLogger.trace("Found location cache candidates. (LocationName) Key=[{}]", currentCache.getLocationItem().getKey());
                }
            }

            if (locationCacheCandidateList.size() != 0) {
                locationCache = getPreferredLocationCache(locationCacheCandidateList, preferredLocationList);
                mLogger.debug("Found location cache. (LocationName) Key=[{}]", locationCache.getLocationItem().getKey());
            }
        }

        // 口語表現以外からの検索
        if (locationCache == null && StringUtil.isNotEmpty(locationName)) {
            List<LocationCache> locationCacheCandidateList = new ArrayList<>();
            for (LocationCache currentCache : locationCaches) {
                WeatherLocationItem currentCacheLocationItem = currentCache.getLocationItem();
                // A single match on any one of the city, place or POI names is enough to make the
                // entry a candidate.
                if (Objects.equal(locationName, currentCacheLocationItem.getCityName())
                        || Objects.equal(locationName, currentCacheLocationItem.getPlaceName())
                        || Objects.equal(locationName, currentCacheLocationItem.getPoiName())) {
                    locationCacheCandidateList.add(currentCache);
                    mLogger.trace("Found location cache candidates. (OtherLocationName). Key=[{}]", currentCache.getLocationItem().getKey());
                }
            }

            if (locationCacheCandidateList.size() != 0) {
                locationCache = getPreferredLocationCache(locationCacheCandidateList, preferredLocationList);
                mLogger.debug("Found location cache. (OtherLocationName) Key=[{}]", locationCache.getLocationItem().getKey());
            }
        }

        // Expiry is checked after matching. An expired hit on the key therefore ends the search
        // with null instead of falling through to the GPS or name lookups.
        if (locationCache != null && !locationCache.isAvailable(dateId)) {
            mLogger.debug("Location cache is unavailable date. Key=[{}]", locationCache.getLocationItem().getKey());
            locationCache = null;
        }

        if (locationCache == null) {
            mLogger.debug("Location cache is not found.");
            return null;
        }

        // ロケーションキーに対応する天気キャッシュがあるかどうか
        String hitLocationKey = locationCache.getLocationItem().getKey();
        ForecastCache forecastCache = getForecastCache(hitLocationKey, getAvailableForecastCaches(dateId));

        // An empty forecast list counts as a miss, and this also keeps the get(0) below from going
        // out of range.
        if (forecastCache != null && forecastCache.getForecastItems().isEmpty()) {
            mLogger.debug("Forecast cache has no items. Key=[{}]", hitLocationKey);
            forecastCache = null;
        }

        if (forecastCache != null) {
            mLogger.debug("Found forecast cache. (LocationKey) Key=[{}]", hitLocationKey);

            // 天気キャッシュとリクエストで単位が違う
            if (forecastCache.getForecastItems().get(0).getTemperatureType() != temperatureType) {
                mLogger.debug("Unit of temperature is the mismatch. Key=[{}]", hitLocationKey);
                forecastCache = null;
            }
        }

        if (forecastCache == null) {
            mLogger.debug("Forecast cache is not found. Key=[{}]", hitLocationKey);
            return null;
        }

        // The returned cache holds only the matched location and its forecast, not the whole
        // stored cache.
        return new WeatherCache(locationCache, forecastCache, locale);
    }

    /**
     * History order decides the result. For example, with history [K2, K1] and candidates [K1, K3,
     * K2], K2 is returned because it is the first history key that matches any candidate. When
     * there is no history or no match, the first candidate is returned.
     */
    private LocationCache getPreferredLocationCache(List<LocationCache> locationCacheCandidateList, List<WeatherLocationHistoryItem> preferredLocationList) {
        if (preferredLocationList == null || preferredLocationList.size() == 0) {
            return locationCacheCandidateList.get(0);
        }
        // 最近使っているロケーション順でリクエストされている、ロケーションキーのキャッシュを検索
        for (WeatherLocationHistoryItem recentLocationHistoryItem : preferredLocationList) {
            String key = recentLocationHistoryItem.getKey();
            for (LocationCache locationCacheCandidate : locationCacheCandidateList) {
                if (Objects.equal(key, locationCacheCandidate.getLocationItem().getKey())) {
                    return locationCacheCandidate;
                }
            }
        }

        // 最近使っているロケーションでのヒットがない場合、先頭のロケーションキャッシュ
        return locationCacheCandidateList.get(0);
    }
}
