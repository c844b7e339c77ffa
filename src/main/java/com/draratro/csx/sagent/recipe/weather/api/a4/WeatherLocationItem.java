/*
 * Mutable description of a weather location: a key, country, state, county, city, place and
 * point-of-interest names, extra names, display and speech forms of the full and short name, and
 * coordinates. It can be built empty and filled through setters, built from all values at once, or
 * copied from another item. Every field starts as null, and nothing checks that values are present
 * or consistent.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public class WeatherLocationItem implements Transportable {

    /**
     * Each field stays null unless a constructor or setter assigns it; readers must treat null as
     * "not provided".
     */
    private String mKey = null;
    private String mCountryCode = null;
    private String mCountryName = null;
    private String mStateName = null;
    private String mCountyName = null;
    private String mCityName = null;
    private String mPlaceName = null;
    private String mPoiName = null;
    /**
     * Extra names for the place; null and an empty list are different states and both can occur.
     */
    private List<String> mOtherNames = null;
    /**
     * The Disp fields hold text for display and the Tts fields text for speech, each in a full and
     * a short form.
     */
    private String mNameDisp = null;
    private String mNameTts = null;
    private String mShortNameDisp = null;
    private String mShortNameTts = null;
    /**
     * Boxed Double so a missing coordinate is null rather than 0.0, which is a real position.
     */
    private Double mLatitude = null;
    private Double mLongitude = null;

    /**
     * Leaves every field null so the item can be filled through setters.
     */
    public WeatherLocationItem() {
    }

    /**
     * Parameter order differs from field order: countyName comes before stateName here. Positional
     * callers must pass county fourth and state fifth, or the two values end up swapped.
     */
    public WeatherLocationItem(String key, String countryCode, String countryName, String countyName, String stateName, String cityName, String placeName, String poiName,
            List<String> otherNames, String nameDisp, String nameTts, String shortNameDisp, String shortNameTts, Double latitude,
            Double longitude) {
        mKey = key;
        mCountryCode = countryCode;
        mCountryName = countryName;
        mCountyName = countyName;
        mStateName = stateName;
        mCityName = cityName;
        mPlaceName = placeName;
        mPoiName = poiName;
        // Stores the caller's list itself, so later changes to that list show up in this item.
        this.mOtherNames = otherNames;
        mNameDisp = nameDisp;
        mNameTts = nameTts;
        mShortNameDisp = shortNameDisp;
        mShortNameTts = shortNameTts;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Copies every field from the given item, which must not be null or a NullPointerException is
     * thrown on the first field read. Strings and Doubles are immutable, so sharing them is
     * harmless. Only otherNames gets a new list, so adding to or removing from one item's list
     * does not affect the other.
     */
    public WeatherLocationItem(final WeatherLocationItem weatherLocationItem) {
        mKey = weatherLocationItem.mKey;
        mCountryCode = weatherLocationItem.mCountryCode;
        mCountryName = weatherLocationItem.mCountryName;
        mCountyName = weatherLocationItem.mCountyName;
        mStateName = weatherLocationItem.mStateName;
        mCityName = weatherLocationItem.mCityName;
        mPlaceName = weatherLocationItem.mPlaceName;
        mPoiName = weatherLocationItem.mPoiName;
        // A null list stays null in the copy instead of becoming an empty list, so the copy keeps
        // the original's null versus empty state.
        if(weatherLocationItem.mOtherNames != null) {
            mOtherNames = new ArrayList<String>();
            mOtherNames.addAll(weatherLocationItem.mOtherNames);
        }
        mNameDisp = weatherLocationItem.mNameDisp;
        mNameTts = weatherLocationItem.mNameTts;
        mShortNameDisp = weatherLocationItem.mShortNameDisp;
        mShortNameTts = weatherLocationItem.mShortNameTts;
        mLatitude = weatherLocationItem.mLatitude;
        mLongitude = weatherLocationItem.mLongitude;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        this.mCountryName = countryName;
    }

    public String getCountyName() {
        return mCountyName;
    }

    public void setCountyName(String countyName) {
        this.mCountyName = countyName;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateName(String stateName) {
        this.mStateName = stateName;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public void setPlaceName(String placeName) {
        this.mPlaceName = placeName;
    }

    public String getPoiName() {
        return mPoiName;
    }

    public void setPoiName(String poiName) {
        this.mPoiName = poiName;
    }

    /**
     * Returns the internal list, not a copy; changing it changes this item.
     */
    public List<String> getOtherNames() {
        return mOtherNames;
    }

    /**
     * Stores the given reference as is; null is allowed and clears the extra names.
     */
    public void setOtherNames(List<String> otherNames) {
        this.mOtherNames = otherNames;
    }

    public String getNameDisp() {
        return mNameDisp;
    }

    public void setNameDisp(String nameDisp) {
        this.mNameDisp = nameDisp;
    }

    public String getNameTts() {
        return mNameTts;
    }

    public void setNameTts(String nameTts) {
        this.mNameTts = nameTts;
    }

    public String getShortNameDisp() {
        return mShortNameDisp;
    }

    public void setShortNameDisp(String shortNameDisp) {
        this.mShortNameDisp = shortNameDisp;
    }

    public String getShortNameTts() {
        return mShortNameTts;
    }

    public void setShortNameTts(String shortNameTts) {
        this.mShortNameTts = shortNameTts;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }
}
