package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>WeatherLocationItem</code>
 *
 *         Location Item in Weather Report.
 */
public class WeatherLocationItem implements Transportable {
    /**
     * Every field may be null. The no-arg constructor leaves them all null, and the setters accept
     * null.
     */
    private String mKey = null;
    private String mCountryCode = null;
    private String mCountryName = null;
    private String mStateName = null;
    private String mCountyName = null;
    private String mCityName = null;
    private String mPlaceName = null;
    private String mPoiName = null;
    private List<String> mOtherNames = null;
    /**
     * Display and TTS variants are stored separately. Nothing here derives one from the other or
     * falls back between them.
     */
    private String mNameDisp = null;
    private String mNameTts = null;
    private String mShortNameDisp = null;
    private String mShortNameTts = null;
    /**
     * Latitude and longitude are boxed and nullable. No range is checked here.
     */
    private Double mLatitude = null;
    private Double mLongitude = null;

    public WeatherLocationItem() {
    }

    /**
     * Parameters take county before state, unlike the field order. Swapping these two String
     * arguments still compiles but stores each value in the other's field.
     */
    public WeatherLocationItem(
            String _Key,
            String _countryCode, String _countryName,
            String _countyName, String _stateName, String _cityName,
            String _placeName, String _poiName, List<String> _otherNames,
            String _nameDisp, String _nameTts,
            String _shortNameDisp, String _shortNameTts,
            Double _latitude, Double _longitude) {
        // The other-names list is kept by reference, so later changes to the caller's list show
        // through this item.
        this.mKey = _Key;
        this.mCountryCode = _countryCode;
        this.mCountryName = _countryName;
        this.mCountyName = _countyName;
        this.mStateName = _stateName;
        this.mCityName = _cityName;
        this.mPlaceName = _placeName;
        this.mPoiName = _poiName;
        this.mOtherNames = _otherNames;
        this.mNameDisp = _nameDisp;
        this.mNameTts = _nameTts;
        this.mShortNameDisp = _shortNameDisp;
        this.mShortNameTts = _shortNameTts;
        this.mLatitude = _latitude;
        this.mLongitude = _longitude;
    }

    /**
     * Copy constructor. The other-names list is copied into a new ArrayList, so later additions or
     * removals on either list do not affect the other. The remaining fields are immutable String
     * and Double values and are shared. Passing null throws NullPointerException on the first
     * field read.
     */
    public WeatherLocationItem(WeatherLocationItem _location) {
        this.mKey = _location.mKey;
        this.mCountryCode = _location.mCountryCode;
        this.mCountryName = _location.mCountryName;
        this.mCountyName = _location.mCountyName;
        this.mStateName = _location.mStateName;
        this.mCityName = _location.mCityName;
        this.mPlaceName = _location.mPlaceName;
        this.mPoiName = _location.mPoiName;
        // A null source list stays null here rather than becoming empty, and addAll is never
        // called with null.
        if (_location.mOtherNames != null) {
            this.mOtherNames = new ArrayList<String>();
            this.mOtherNames.addAll(_location.mOtherNames);
        }
        this.mNameDisp = _location.mNameDisp;
        this.mNameTts = _location.mNameTts;
        this.mShortNameDisp = _location.mShortNameDisp;
        this.mShortNameTts = _location.mShortNameTts;
        this.mLatitude = _location.mLatitude;
        this.mLongitude = _location.mLongitude;
    }

    /**
     * @return the Key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * @param _Key
     *            the Key to set
     */
    public void setKey(String _Key) {
        this.mKey = _Key;
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return this.mCountryCode;
    }

    /**
     * @param _countryCode
     *            the countryCode to set
     */
    public void setCountryCode(String _countryCode) {
        this.mCountryCode = _countryCode;
    }

    /**
     * @return the countryName
     */
    public String getCountryName() {
        return this.mCountryName;
    }

    /**
     * @param _countryName
     *            the countryName to set
     */
    public void setCountryName(String _countryName) {
        this.mCountryName = _countryName;
    }

    /**
     * @return the countyName
     */
    public String getCountyName() {
        return this.mCountyName;
    }

    /**
     * @param _countyName
     *            the countyName to set
     */
    public void setCountyName(String _countyName) {
        this.mCountyName = _countyName;
    }

    /**
     * @return the stateName
     */
    public String getStateName() {
        return this.mStateName;
    }

    /**
     * @param _stateName
     *            the stateName to set
     */
    public void setStateName(String _stateName) {
        this.mStateName = _stateName;
    }

    /**
     * @return the cityName
     */
    public String getCityName() {
        return this.mCityName;
    }

    /**
     * @param _cityName
     *            the cityName to set
     */
    public void setCityName(String _cityName) {
        this.mCityName = _cityName;
    }

    /**
     * @return the placeName
     */
    public String getPlaceName() {
        return this.mPlaceName;
    }

    /**
     * @param _placeName
     *            the placeName to set
     */
    public void setPlaceName(String _placeName) {
        this.mPlaceName = _placeName;
    }

    /**
     * @return the poiName
     */
    public String getPoiName() {
        return this.mPoiName;
    }

    /**
     * @param _poiName
     *            the poiName to set
     */
    public void setPoiName(String _poiName) {
        this.mPoiName = _poiName;
    }

    /**
     * @return the otherNames
     */
    public List<String> getOtherNames() {
        // Returns the stored list itself, not a copy, so callers can change this item's names
        // through it.
        return this.mOtherNames;
    }

    /**
     * @param _otherNames
     *            the otherNames to set
     */
    public void setOtherNames(List<String> _otherNames) {
        // Stores the given list by reference, with the same sharing as the full constructor.
        this.mOtherNames = _otherNames;
    }

    /**
     * @return the nameDisp
     */
    public String getNameDisp() {
        return this.mNameDisp;
    }

    /**
     * @param _nameDisp
     *            the nameDisp to set
     */
    public void setNameDisp(String _nameDisp) {
        this.mNameDisp = _nameDisp;
    }

    /**
     * @return the nameTts
     */
    public String getNameTts() {
        return this.mNameTts;
    }

    /**
     * @param _nameTts
     *            the nameTts to set
     */
    public void setNameTts(String _nameTts) {
        this.mNameTts = _nameTts;
    }

    /**
     * @return the shortNameDisp
     */
    public String getShortNameDisp() {
        return this.mShortNameDisp;
    }

    /**
     * @param _shortNameDisp
     *            the shortNameDisp to set
     */
    public void setShortNameDisp(String _shortNameDisp) {
        this.mShortNameDisp = _shortNameDisp;
    }

    /**
     * @return the shortNameTts
     */
    public String getShortNameTts() {
        return this.mShortNameTts;
    }

    /**
     * @param _shortNameTts
     *            the shortNameTts to set
     */
    public void setShortNameTts(String _shortNameTts) {
        this.mShortNameTts = _shortNameTts;
    }

    /**
     * @return the latitude
     */
    public Double getLatitude() {
        return this.mLatitude;
    }

    /**
     * @param _latitude
     *            the latitude to set
     */
    public void setLatitude(Double _latitude) {
        this.mLatitude = _latitude;
    }

    /**
     * @return the longitude
     */
    public Double getLongitude() {
        return this.mLongitude;
    }

    /**
     * @param _longitude
     *            the longitude to set
     */
    public void setLongitude(Double _longitude) {
        this.mLongitude = _longitude;
    }

}
