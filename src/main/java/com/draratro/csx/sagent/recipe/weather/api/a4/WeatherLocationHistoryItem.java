/*
 * Records one entry of location history: a date, a count, a key and coordinates. All fields are
 * set by the constructor. Date, count and key can be changed later, but latitude and longitude
 * have getters only and stay fixed.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class WeatherLocationHistoryItem implements Transportable {
    private Long mDate;
    /**
     * Primitive int, so unlike the other fields it can never be null.
     */
    private int mCount;
    private String mKey;
    private Double mLatitude;
    private Double mLongitude;

    /**
     * The only constructor, so every field must be supplied up front; the boxed arguments may be
     * null and are stored as given.
     */
    public WeatherLocationHistoryItem(final Long date, final int count, final String key, final Double latitude, final Double longitude) {
        this.mDate = date;
        this.mCount = count;
        this.mKey = key;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public Long getDate() {
        return mDate;
    }

    public void setDate(final Long date) {
        this.mDate = date;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(final int count) {
        this.mCount = count;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(final String key) {
        this.mKey = key;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }
}
