/*
 * Pairs a forecast item list for one location key with the time it was fetched, and decides
 * whether that list can still be reused. The constructor keeps the given list reference, so later
 * changes to that list show through the cache.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;

import java.util.Comparator;
import java.util.List;

/**
 * 天気予報キャッシュクラスです。
 */
public class ForecastCache implements Transportable {

    /**
     * 日時降順のコンパレータです。
     */
    public static final Comparator<ForecastCache> COMPARATOR_DATE_DESC = new Comparator<ForecastCache>() {
        @Override
        public int compare(ForecastCache lhs, ForecastCache rhs) {
            // Comparing rhs to lhs reverses the natural order: for dates (200, 100) the result is
            // negative, so 200 sorts first. A null date in either cache throws
            // NullPointerException.
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    private Long mDate;

    private String mKey;

    private List<WeatherForecastItem> mForecastItems;

    /**
     * コンストラクターです。
     *
     * @param date 取得日時
     * @param key ロケーションキー
     * @param forecastItems 天気予報情報リスト
     */
    public ForecastCache(Long date, String key, List<WeatherForecastItem> forecastItems) {

        this.mDate = date;
        this.mKey = key;
        this.mForecastItems = forecastItems;
    }

    /**
     * 取得日時を返します。
     */
    public Long getDate() {
        return mDate;
    }

    /**
     * ロケーションキーを返します。
     */
    public String getKey() {
        return mKey;
    }

    /**
     * 天気予報情報リストを返します。
     */
    public List<WeatherForecastItem> getForecastItems() {
        return mForecastItems;
    }

    /**
     * キャッシュデータとして利用可能かチェックします。
     *
     * @param date 現在日時
     * @return true:利用可能
     */
    public boolean isAvailable(Long date) {

        // 予報が2件より多く、2件目の日時が現在日時より後であれば利用可能
        if (mForecastItems != null && mForecastItems.size() > 2 && mForecastItems.get(1).getDate() > date) {
            // This needs at least three items and a second item dated after the given time. With
            // item dates 100, 200 and 300, a time of 150 passes and a time of 250 fails.
            return true;
        }

        return false;
    }
}
