package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * WeatherLocationHistoryアイテム.
 */
public class WeatherLocationHistoryItem implements Transportable {

    /**
     * Date and the coordinates are boxed and may be null.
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
        // Accepts null. No unit or range is checked here.
        mDate = d;
    }

    /**
     * @return date
     */
    public Long getDate() {
        return mDate;
    }

    /**
     * @param c セットする count.
     */
    public void setCount(int c) {
        // No range check, so any int, including a negative one, is stored.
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

    /**
     * @param latitude 緯度
     */
    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    /**
     * @param longitude 経度
     */
    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }
}
