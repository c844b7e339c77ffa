/*
 * Stores one location item with a name, coordinates and the time it was fetched, and judges
 * whether it is still usable. A cache counts as usable while it holds a location item and less
 * than seven days have passed since the fetch time. The name and coordinates play no part in that
 * check. COMPARATOR_DATE_DESC orders caches newest first.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;

import java.util.Comparator;

/**
 * 位置情報キャッシュクラスです。
 */
public class LocationCache implements Transportable {

    /**
     * The int is widened to long when it is added to mDate, so the sum cannot overflow int.
     */
    private static final int LOCATION_AVAILABLE_DATE_FOR_CACHE = 604800000; // 位置情報最大保持期間(7day=60*60*1000*24*7)

    /**
     * 日時降順のコンパレータです。
     */
    public static final Comparator<LocationCache> COMPARATOR_DATE_DESC = new Comparator<LocationCache>() {
        @Override
        public int compare(LocationCache lhs, LocationCache rhs) {
            // This is the same newest-first order as in the forecast cache. A null date in either
            // cache throws NullPointerException.
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    private Long mDate;

    private String mName;

    private Double mLatitude;

    private Double mLongitude;

    private WeatherLocationItem mLocationItem;

    /**
     * コンストラクターです。
     *
     * @param date 取得日時
     * @param name 名称
     * @param latitude 緯度
     * @param longitude 経度
     * @param locationItem 位置情報データ
     */
    public LocationCache(Long date, String name, Double latitude, Double longitude,
            WeatherLocationItem locationItem) {

        this.mDate = date;
        this.mName = name;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mLocationItem = locationItem;
    }

    /**
     * 位置情報取得日時を返します。
     */
    public Long getDate() {
        return mDate;
    }

    /**
     * 位置情報名称を返します。
     */
    public String getName() {
        return mName;
    }

    /**
     * 緯度を返します。
     */
    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * 経度を返します。
     */
    public Double getLongitude() {
        return mLongitude;
    }

    /**
     * 位置情報データを返します。
     */
    public WeatherLocationItem getLocationItem() {
        return mLocationItem;
    }

    /**
     * 位置情報キャッシュの有効性を確認します。
     *
     * @param date 現在日時
     * @return true:利用可能
     */
    public boolean isAvailable(Long date) {
        // The window ends before its limit: with mDate 0, a date of 604799999 passes and 604800000
        // fails. A null item fails first. A null date or mDate throws NullPointerException once
        // the item check passes.
        if (mLocationItem != null && date < (mDate + LOCATION_AVAILABLE_DATE_FOR_CACHE)) {
            return true;
        }

        return false;
    }
}
