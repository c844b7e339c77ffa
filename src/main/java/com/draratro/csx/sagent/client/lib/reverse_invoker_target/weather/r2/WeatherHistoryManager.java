/*
 * Keeps a history of the weather locations the user has looked up, stored through the
 * ReverseInvokerTarget as WeatherHistoryItem records. The newest stored record is loaded lazily,
 * once, and cached in mHistoryItem. Each read works on a copy sorted by date, newest first.
 * addWeatherReport either updates the entry whose key matches, stamping it with the
 * construction-time date and adding one to its count, or it inserts a new entry and evicts the
 * oldest when the list is full. The whole list is then saved as a new record, which also replaces
 * the cache.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherHistoryManager {
    /**
     * A location counts as preferred once its count reaches 3. Counts stop rising at 10, and the
     * list holds at most 10 locations.
     */
    private static final int LOCATION_AVAILABLE_COUNT = 3;
    private static final int HISTORY_ITEM_MAX = 10;
    private static final int LOCATION_COUNT_UP_MAX = 10;
    private static final Comparator<WeatherLocationHistoryItem> LOCATION_HISTORY_ITEM_COMPARATOR_DATE_DESC = new Comparator<WeatherLocationHistoryItem>() {
        @Override
        public int compare(WeatherLocationHistoryItem item1, WeatherLocationHistoryItem item2) {
            return item2.getDate().compareTo(item1.getDate());
        }
    };
    /**
     * Sorts by count from highest to lowest. Ties go to the more recent date.
     */
    private static final Comparator<WeatherLocationHistoryItem> LOCATION_HISTORY_ITEM_COMPARATOR_COUNT_DESC = new Comparator<WeatherLocationHistoryItem>() {
        @Override
        public int compare(WeatherLocationHistoryItem item1, WeatherLocationHistoryItem item2) {
            int result = item2.getCount() - item1.getCount();
            if (result == 0) {
                return item2.getDate().compareTo(item1.getDate());
            } else {
                return result;
            }
        }
    };
    private final Logger mLogger = LoggerFactory.getLogger(WeatherHistoryManager.class);

    private ReverseInvokerTarget mTarget;
    private WeatherHistoryItem mHistoryItem;
    /**
     * Every update or insert made by this instance uses this one date.
     */
    private Long mCurrentDate;

    public WeatherHistoryManager(final ReverseInvokerTarget target, final Long currentDate) {
        Preconditions.checkNotNull(target);
        mTarget = target;
        mCurrentDate = currentDate;
    }

    /**
     * After the first load, the stored history is never read again; saveWeatherHistory replaces
     * the cached record instead.
     */
    private WeatherHistoryItem getWeatherHistoryItem() {
        if (mHistoryItem == null) {
            mHistoryItem = loadWeatherHistory();
        }
        return mHistoryItem;
    }

    private WeatherHistoryItem loadWeatherHistory() {
        // 1件のみ取得する
        for (final HistoryItem historyItem : mTarget.loadHistoryOrderByDateDesc(null, 1).getHistoryItemList()) {
            if (historyItem instanceof WeatherHistoryItem) {
                return (WeatherHistoryItem) historyItem;
            }
        }
        return new WeatherHistoryItem(Collections.<WeatherLocationHistoryItem> emptyList());
    }

    /**
     * 履歴から数回以上登録されているlocationだけを返却します.
     */
    public List<WeatherLocationHistoryItem> getPreferredLocationList() {
        // Because of getWeatherLocationHistory, the result keeps newest-first order.
        final List<WeatherLocationHistoryItem> itemList = getWeatherLocationHistory();
        final List<WeatherLocationHistoryItem> availableItemList = new ArrayList<WeatherLocationHistoryItem>();

        for (final WeatherLocationHistoryItem item : itemList) {
            if (item.getCount() >= LOCATION_AVAILABLE_COUNT) {
                availableItemList.add(item);
            }
        }

        return availableItemList;
    }

    /**
     * プリフェッチ等のためにlocationHistoryを取得する. 用途に合わせてフィルタリングします.
     */
    public List<WeatherLocationHistoryItem> getLocationHistoryForCaching() {
        // Returns at most three entries and never the same entry twice: first the newest location,
        // then the two highest-count entries among the rest. Example: A (newest, count 1), B
        // (count 5), C (count 2), D (older, count 5) gives A, B, D.
        final List<WeatherLocationHistoryItem> itemList = getWeatherLocationHistory();
        final List<WeatherLocationHistoryItem> resultItemList = new ArrayList<WeatherLocationHistoryItem>();

        // 最新の location をまずは追加
        if (itemList.size() > 0) {
            final WeatherLocationHistoryItem location = itemList.remove(0);
            resultItemList.add(location);
        }

        // include the most frequent locations.
        if (itemList.size() == 1) {
            resultItemList.add(itemList.get(0));
        } else if (itemList.size() >= 2) {
            Collections.sort(itemList, LOCATION_HISTORY_ITEM_COMPARATOR_COUNT_DESC);
            resultItemList.add(itemList.get(0));
            resultItemList.add(itemList.get(1));
        }

        return resultItemList;
    }

    private List<WeatherLocationHistoryItem> getWeatherLocationHistory() {
        // The copy means the sorting and removals done by callers never change the cached record's
        // list.
        final List<WeatherLocationHistoryItem> itemList = new ArrayList<WeatherLocationHistoryItem>(getWeatherHistoryItem()
                .getWeatherLocationHistoryItems());
        Collections.sort(itemList, LOCATION_HISTORY_ITEM_COMPARATOR_DATE_DESC);
        return itemList;
    }

    public void addWeatherReport(final WeatherReport report) {
        // The list is saved even when the report has no location item; in that case an unchanged
        // copy is stored as a new record.
        final List<WeatherLocationHistoryItem> newItemList = addWeatherLocationItem(report.getLocationItem());
        saveWeatherHistory(newItemList);
    }

    private List<WeatherLocationHistoryItem> addWeatherLocationItem(final WeatherLocationItem locationItem) {

        final List<WeatherLocationHistoryItem> newItemList = new ArrayList<WeatherLocationHistoryItem>(getWeatherLocationHistory());

        if (locationItem == null) {
            return newItemList;
        }

        boolean isItemExist = false;

        for (final WeatherLocationHistoryItem oldItem : newItemList) {
            // Keys are compared with Objects.equal, which is null-safe, so two null keys count as
            // a match.
            if (!Objects.equal(locationItem.getKey(), oldItem.getKey())) {
                continue;
            }
            // ----------
            // 履歴に存在
            // ----------
            oldItem.setDate(mCurrentDate);
            // At the cap, an entry with count 10 stays at 10, but its date and coordinates are
            // still updated.
            if (oldItem.getCount() < LOCATION_COUNT_UP_MAX) {
                oldItem.setCount(oldItem.getCount() + 1);
            }
            // latitude, longitude - 最新の緯度・経度で更新します
            oldItem.setLatitude(locationItem.getLatitude());
            oldItem.setLongitude(locationItem.getLongitude());

            isItemExist = true;
            mLogger.debug("Update location history. {}", locationItem.getKey());
            break;
        }

        if (!isItemExist) {
            // ----------
            // 新規の場合
            // ----------
            if (newItemList.size() >= HISTORY_ITEM_MAX) {
                final WeatherLocationHistoryItem removedItem = newItemList.remove(newItemList.size() - 1);
                mLogger.debug("Remove location history. {}", removedItem.getKey());
            }
            newItemList.add(new WeatherLocationHistoryItem(mCurrentDate, 1, locationItem.getKey(), locationItem.getLatitude(),
                    locationItem.getLongitude()));
            mLogger.debug("Add location history. {}", locationItem.getKey());
        }

        return newItemList;
    }

    private void saveWeatherHistory(final List<WeatherLocationHistoryItem> newItemList) {
        mHistoryItem = new WeatherHistoryItem(newItemList);
        mTarget.addHistoryItem(mHistoryItem);
    }

}
