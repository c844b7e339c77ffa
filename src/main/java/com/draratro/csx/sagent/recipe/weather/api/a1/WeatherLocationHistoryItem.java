/*
 * One entry in a weather location history, with a date, a count, a key and coordinates. Date and
 * count have setters. Key, latitude and longitude are fixed by the constructor.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * WeatherLocationHistoryアイテム.
 */
public class WeatherLocationHistoryItem implements Transportable {

    /**
     * Date, latitude and longitude are boxed and may be null. Count is a primitive int.
     */
    public WeatherLocationHistoryItem(Long date, int count, String key, Double latitude, Double longitude) {
        mDate = date;
        mCount = count;
        mKey = key;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * 日付
     */
    private Long mDate;
    /**
     * 回数
     */
    private int mCount;

    /**
     * キー
     */
    private String mKey;

    /** 緯度 */
    private Double mLatitude;

    /** 経度 */
    private Double mLongitude;

    /**
     * @param d セットする date.
     */
    public void setDate(Long d) {
        // No check is made, and null is accepted.
        mDate = d;
    }

    /**
     * @return date
     */
    public Long getDate() {
        // May return null, and unboxing that to a long throws NullPointerException.
        return mDate;
    }

    /**
     * @param c セットする count.
     */
    public void setCount(int c) {
        // Overwrites the count with no range check, so negative values are accepted.
        mCount = c;
    }

    /**
     * @return count.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * @return key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * @return latitude
     */
    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * @return longitude
     */
    public Double getLongitude() {
        return mLongitude;
    }
}
