/*
 * Holds a locale plus lists of location and forecast cache entries, and converts them to and from
 * the framework serializer's SIMPLEJSON_1 text. The string constructor parses such text and copies
 * the parsed fields; when parsing fails with a syntax error, it leaves every field null. The
 * getters replace null with the default locale or an empty list, so callers never receive null.
 * getJsonStr produces the text that the string constructor reads back.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.ForecastCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.LocationCache;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * JSON with these as members
 * - Locale
 * - Multiple LocationCaches
 * - Multiple ForecastCaches
 */
public class WeatherCache implements Transportable {

    private List<LocationCache> mLocationCaches;

    private List<ForecastCache> mForecastCaches;

    private Locale mLocale;

    public WeatherCache() {
        mLocationCaches = null;
        mForecastCaches = null;
        mLocale = null;
    }

    public WeatherCache(String string) {
        WeatherCache weatherCache;
        try {
            // String => object
            SAgentCharacterBasedSerializer serializer =
                    SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
            weatherCache = serializer.deserialize(
                    string,
                    WeatherCache.class);
        } catch (SAgentSerializationSyntaxException e) {
            weatherCache = null;
        }
        if (weatherCache != null) {
            // The values are copied through the parsed object's getters, so fields missing from
            // the text are already replaced here with empty lists or the default locale.
            mLocationCaches = weatherCache.getLocationCaches();
            mForecastCaches = weatherCache.getForecastCaches();
            mLocale = weatherCache.getLocale();
        } else {
            mLocationCaches = null;
            mForecastCaches = null;
            mLocale = null;
        }
    }

    public WeatherCache(List<LocationCache> locationCaches, List<ForecastCache> forecastCaches, Locale locale) {
        mLocationCaches = locationCaches;
        mForecastCaches = forecastCaches;
        mLocale = locale;
    }

    /**
     * Each single entry is wrapped in an immutable one-element list; a null argument gives a list
     * holding null, not an empty list.
     */
    public WeatherCache(LocationCache locationCaches, ForecastCache forecastCaches, Locale locale) {
        mLocationCaches = Collections.singletonList(locationCaches);
        mForecastCaches = Collections.singletonList(forecastCaches);
        mLocale = locale;
    }

    public Locale getLocale() {
        // The default locale is fixed at the first read, so later changes to the JVM default do
        // not affect this instance.
        if(mLocale == null) {
            mLocale = Locale.getDefault();
        }
        return mLocale;
    }

    public List<LocationCache> getLocationCaches() {
        if(mLocationCaches == null) {
            // Collections.emptyList is immutable, so callers cannot add to a list obtained this
            // way.
            mLocationCaches = Collections.emptyList();
        }
        return mLocationCaches;
    }


    public List<ForecastCache> getForecastCaches() {
        if(mForecastCaches == null) {
            mForecastCaches = Collections.emptyList();
        }
        return mForecastCaches;
    }

    public String getJsonStr() {
        // generate
        SAgentCharacterBasedSerializer cserializer =
                (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
        return cserializer.serializeToString(this);
    }
}
