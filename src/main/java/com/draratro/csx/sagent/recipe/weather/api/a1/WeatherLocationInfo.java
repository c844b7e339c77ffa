package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 天気の地点情報.
 */
public class WeatherLocationInfo implements Transportable {

    /**
     * Leaves every field null. The assignments match Java's defaults and only make that visible.
     */
    public WeatherLocationInfo() {
        mKey = null;
        mCountryName = null;
        mStateName = null;
        mCountyName = null;
        mCityName = null;
        mPlaceName = null;
        mPoiName = null;
        mOtherName = null;
        mNameDisp = null;
        mNameTts = null;
        mLatitude = null;
        mLongitude = null;
    }

    /**
     * Takes arguments in field order and stores them without checks, so any of them may be null.
     * Ten are Strings, so swapping two of them still compiles.
     */
    public WeatherLocationInfo(String key, String countryName, String stateName, String countyName,
            String cityName, String placeName, String PoiName, String otherName,
            String nameDisp, String nameTts, Double latitude, Double longitude) {

        mKey = key;
        mCountryName = countryName;
        mStateName = stateName;
        mCountyName = countyName;
        mCityName = cityName;
        mPlaceName = placeName;
        mPoiName = PoiName;
        mOtherName = otherName;
        // The display name and the speech name are separate fields. Nothing here derives either
        // one from the other or from the name parts above.
        mNameDisp = nameDisp;
        mNameTts = nameTts;
        // The coordinates are boxed, so an unset position reads null, which is distinct from 0.0.
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * キー
     */
    private String mKey;

    /** 国 */
    private String mCountryName;

    /** 州 */
    private String mStateName;

    /** 郡 */
    private String mCountyName;

    /** 市 */
    private String mCityName;

    /** 地名 */
    private String mPlaceName;

    /** POI */
    private String mPoiName;

    /** その他の地名 */
    private String mOtherName;

    /** 表示用 */
    private String mNameDisp;

    /** 音声合成用 */
    private String mNameTts;

    /** 緯度 */
    private Double mLatitude;

    /** 経度 */
    private Double mLongitude;

    /**
     * @return key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * @param key キー
     */
    public void setKey(String key) {
        // Setters overwrite the value with no validation, and null is allowed.
        mKey = key;
    }

    /**
     * @return mCountryName 国
     */
    public String getCountryName() {
        return mCountryName;
    }

    /**
     * @param c セットする mCountryName.
     */
    public void setCountryName(String c) {
        mCountryName = c;
    }

    /**
     * @return mStateName.
     */
    public String getStateName() {
        return mStateName;
    }

    /**
     * @param state セットする mStateName state
     */
    public void setStateName(String state) {
        mStateName = state;
    }

    /**
     * @param county セットする mCountyName
     */
    public void setCountyName(String county) {
        mCountyName = county;
    }

    /**
     * @return mCountyName.
     */
    public String getCountyName() {
        return mCountyName;
    }

    /**
     * @return mCityName.
     */
    public String getCityName() {
        return mCityName;
    }

    /**
     * @param c セットする mCityName city.
     */
    public void setCityName(String c) {
        mCityName = c;
    }

    /**
     * @return mPlaceName place.
     */
    public String getPlaceName() {
        return mPlaceName;
    }

    /**
     * @param p セットする mPlaceName.
     */
    public void setPlaceName(String p) {
        mPlaceName = p;
    }

    /**
     * @return mPoiName POI.
     */
    public String getPoiName() {
        return mPoiName;
    }

    /**
     * @param poi セットする mPoiName .
     */
    public void setPoiName(String poi) {
        mPoiName = poi;
    }

    /**
     * @return mOtherName
     */
    public String getOtherName() {
        return mOtherName;
    }

    /**
     * @param other セットする mOtherName
     */
    public void setOtherName(String other) {
        mOtherName = other;
    }

    /**
     * @return mNameDisp
     */
    public String getNameDisp() {
        return mNameDisp;
    }

    /**
     * @param disp セットする mNameDisp
     */
    public void setNameDisp(String disp) {
        mNameDisp = disp;
    }

    /**
     * @return mNameTts
     */
    public String getNameTts() {
        return mNameTts;
    }

    /**
     * @param tts セットする mNameTts
     */
    public void setNameTts(String tts) {
        mNameTts = tts;
    }

    /**
     * @return mLatitude latitude
     */
    public Double getLatitude() {
        // Returns null when unset. Unboxing the result to double would then throw
        // NullPointerException.
        return mLatitude;
    }

    /**
     * @param latitude セットする latitude.
     */
    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    /**
     * @return mLongitude longitude
     */
    public Double getLongitude() {
        return mLongitude;
    }

    /**
     * @param longitude セットする longitude.
     */
    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }
}
