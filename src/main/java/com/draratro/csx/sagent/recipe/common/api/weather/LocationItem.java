/*
 * Mutable holder for a place used in weather reports: a key, country, state and place names,
 * latitude, longitude and a time zone name. The no-argument constructor leaves every field null,
 * and the full constructor stores each argument as given without checks, so any getter may return
 * null. Latitude and longitude are boxed Double, so unboxing a missing coordinate throws
 * NullPointerException.
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class LocationItem implements Transportable {

    private String mKey;

    private String mCountryName;

    private String mStateName;

    private String mPlaceName;

    private Double mLatitude;

    private Double mLongitude;

    private String mTimeZoneName;

    public LocationItem() {
        mKey = null;
        mCountryName = null;
        mStateName = null;
        mPlaceName = null;
        mLatitude = null;
        mLongitude = null;
        mTimeZoneName = null;
    }

    /**
     * Arguments are stored in parameter order with no range validation; for example, a latitude of
     * 95.0 is kept unchanged.
     */
    public LocationItem(String key, String countryName, String stateName, String placeName, Double latitude, Double longitude, String timeZoneName) {
        mKey = key;
        mCountryName = countryName;
        mStateName = stateName;
        mPlaceName = placeName;
        mLatitude = latitude;
        mLongitude = longitude;
        mTimeZoneName = timeZoneName;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateName(String stateName) {
        mStateName = stateName;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public void setPlaceName(String placeName) {
        mPlaceName = placeName;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public String getTimeZoneName() {
        return mTimeZoneName;
    }

    /**
     * The time zone is a plain name string, and nothing here checks it against known zones.
     */
    public void setTimeZoneName(String timeZoneName) {
        mTimeZoneName = timeZoneName;
    }
}
