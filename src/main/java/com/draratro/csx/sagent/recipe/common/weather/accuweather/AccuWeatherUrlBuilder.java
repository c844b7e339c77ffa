/*
 * Builds a request URL by replacing {$...} placeholders in a template string with the values given
 * to the setters. getUrlStr replaces every occurrence of each placeholder whose value is non-null
 * and leaves unset placeholders in the text unchanged. Only the location value is URL-encoded as
 * UTF-8; the others are inserted as given. The base template must be set before getUrlStr is
 * called.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AccuWeather接続用URL生成.
 */
public class AccuWeatherUrlBuilder {
    
    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherUrlBuilder.class);

    // AccuWeatherのパラメータ定義
    private final static String PARAMETER_LOCATION = "{$location}";

    private final static String PARAMETER_LOCATION_KEY = "{$locationKey}";

    private final static String PARAMETER_API_KEY = "{$apiKey}";

    private final static String PARAMETER_LANGUAGE = "{$language}";

    private final static String PARAMETER_HOST_NAME = "{$hostName}";

    private final static String PARAMETER_METRIC = "{$metric}";

    private final static String PARAMETER_PROTOCOL = "{$protocol}";

    // BaseURL
    private String mUrlBase = null;

    // AccuWeather Key
    private String mLocation = null;

    private String mLocationKey = null;

    private String mLanguage = null;

    private String mHostName = null;

    private String mApiKey = null;
    
    /**
     * The service passes "true" or "false" here.
     */
    private String mMetric = null;

    private String mProtocol = null;

    public AccuWeatherUrlBuilder() {
    }

    public String getUrlStr() {
        String url = this.mUrlBase;

        if (mLocation != null) {
            try {
                // If encoding fails, the error is logged and {$location} stays in the URL.
                url = url.replace(PARAMETER_LOCATION, URLEncoder.encode(mLocation, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                mLogger.error("UnsupportedEncodingException {}", e.getMessage());
            }
        }
        if (mLocationKey != null) {
            url = url.replace(PARAMETER_LOCATION_KEY, mLocationKey);
        }
        if (mLanguage != null) {
            url = url.replace(PARAMETER_LANGUAGE, mLanguage);
        }
        if (mHostName != null) {
            url = url.replace(PARAMETER_HOST_NAME, mHostName);
        }
        if (mMetric != null) {
            url = url.replace(PARAMETER_METRIC, mMetric);
        }
        if (mProtocol != null) {
            url = url.replace(PARAMETER_PROTOCOL, mProtocol);
        }
        // Logged before the API key is inserted, so the debug output shows {$apiKey} and not the
        // key itself.
        mLogger.debug("URL={}", url);

        if (mApiKey != null) {
            url = url.replace(PARAMETER_API_KEY, mApiKey);
        }

        return url;
    }

    public void setUrlBase(final String urlBase) {
        this.mUrlBase = urlBase;
    }

    public void setLocation(final String location) {
        this.mLocation = location;
    }

    public void setLocationKey(final String locationKey) {
        this.mLocationKey = locationKey;
    }

    public void setLanguage(final String language) {
        this.mLanguage = language;
    }

    public void setApiKey(final String apiKey) {
        this.mApiKey = apiKey;
    }

    public void setHostName(final String hostName) {
        this.mHostName = hostName;
    }

    public void setMetric(final String metric) {
        this.mMetric = metric;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }
}
