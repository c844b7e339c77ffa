/*
 * Fills a URL template by replacing placeholder tokens such as {$location} with values set
 * beforehand through the setters. getUrlStr only reads the stored fields and returns a new string
 * on each call, so the setters may be called in any order before it. A field left null keeps its
 * token in the result.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is URL Generator.
 */

public class AccuWeatherUrlBuilder {

    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherUrlBuilder.class);

    // private
    private String mUrlBase = null;
    private String mLocation = null;
    private String mLocationKey = null;
    private String mLanguage = null;
    private String mHostName = null;
    private String mApiKey = null;
    private String mProtocol = null;

    // constant
    private static final String PARAMETER_LOCATION = "{$location}";
    private static final String PARAMETER_LOCATION_KEY = "{$locationKey}";
    private static final String PARAMETER_LANGUAGE = "{$language}";
    private static final String PARAMETER_HOST_NAME = "{$hostName}";
    private static final String PARAMETER_API_KEY = "{$apiKey}";
    private static final String PARAMETER_PROTOCOL = "{$protocol}";

    /**
     * generate URL
     * 
     * @return URL
     */
    public String getUrlStr() {
        // A base must be set first: with a null base, any non-null parameter makes replace throw
        // NullPointerException, and with no parameters set the result is null.
        String url = mUrlBase;

        if (mLocation != null) {
            // Encode
            try {
                // Only the location is URL-encoded, so "New York" becomes "New+York";
                // String.replace swaps every occurrence of the token. If encoding fails, the error
                // is logged and the token stays in place.
                url = url.replace(PARAMETER_LOCATION, URLEncoder.encode(mLocation, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                mLogger.error("UnsupportedEncodingException {}", e.getMessage());
            }
        }

        if (mLocationKey != null) {
            // Location key, language, host and protocol are inserted as given, without encoding.
            url = url.replace(PARAMETER_LOCATION_KEY, mLocationKey);
        }

        if (mLanguage != null) {
            url = url.replace(PARAMETER_LANGUAGE, mLanguage);
        }

        if (mHostName != null) {
            url = url.replace(PARAMETER_HOST_NAME, mHostName);
        }

        if (mProtocol != null) {
            url = url.replace(PARAMETER_PROTOCOL, mProtocol);
        }
        // Logged before the API key is substituted, so the debug output shows the {$apiKey} token
        // rather than the key itself.
        mLogger.debug("URL={}", url);

        if (mApiKey != null) {
            url = url.replace(PARAMETER_API_KEY, mApiKey);
        }

        return url;
    }

    /**
     * Set URL Base
     * 
     * @param urlBase URL Base
     */
    public void setUrlBase(String urlBase) {
        mUrlBase = urlBase;
    }

    /**
     * Set Location
     * 
     * @param location Location
     */
    public void setLocation(String location) {
        mLocation = location;
    }

    /**
     * Set LocationKey
     * 
     * @param locationKey LocationKey
     */
    public void setLocationKey(String locationKey) {
        mLocationKey = locationKey;
    }

    /**
     * Set Language
     * 
     * @param language Language
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * Set ApiKey
     * 
     * @param apiKey ApiKey
     */
    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    /**
     * Set HostName
     * 
     * @param hostName HostName
     */
    public void setHostName(String hostName) {
        mHostName = hostName;
    }

    /**
     * Set Protocol
     * 
     * @param protocol Protocol
     */
    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

}
