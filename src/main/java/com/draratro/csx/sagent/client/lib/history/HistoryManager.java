/*
 * Keeps history per recipe, opening one HistoryDao per recipe id on first use and keeping its
 * transaction open until saveChanges commits or cancelChanges rolls back all open DAOs.
 * saveHistory inserts each item of a HistoryObject and then trims each written type to the ten
 * newest rows. loadHistoryOrderByDateDesc copies rows, newest first, into a new HistoryObject, and
 * clearHistory empties a recipe's table. initialize must supply the Context before any DAO is
 * created. After saveChanges or cancelChanges the map is empty, so the next access opens new DAOs
 * with a new transaction.
 */
package com.draratro.csx.sagent.client.lib.history;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.container.HistoryItemContainer;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryManager {

    /**
     * Limit per recipe and item type: after each save only the 10 newest rows of each written type
     * remain.
     */
    private static final int MAX_RECORD_COUNT_FOR_ONE_RECIPE = 10;

    private Context mContext;

    /**
     * Keyed by recipe id; an entry exists only while its DAO is open, from first use until the
     * next saveChanges or cancelChanges.
     */
    private Map<String, HistoryDao> mDaoMap = new HashMap<String, HistoryDao>();

    public synchronized void initialize(final Context context) {
        mContext = Preconditions.checkNotNull(context);
    }

    /**
     * 利用終了時に呼び出される. 未保存の変更を破棄してDBを閉じる。
     * saveChanges()・cancelChanges()メソッドを使用すること。
     */
    @Deprecated
    public synchronized void destroy() {
        cancelChanges();
    }

    /**
     * Commits the work of every DAO opened since the last close and closes them all.
     */
    public void saveChanges() {
        closeDb(true);
    }

    public void cancelChanges() {
        closeDb(false);
    }

    /**
     * @param commit trueの場合は変更を反映してから閉じる
     */
    private void closeDb(final boolean commit) {
        // The map is cleared after closing, so a later call opens a new DAO rather than reusing a
        // closed one whose methods would only log errors.
        for (HistoryDao dao : mDaoMap.values()) {
            dao.closeDb(commit);
        }
        mDaoMap.clear();
    }

    /**
     * DBにデータ変更があった場合はtrue。
     * クローズ前にDBの変更有無を確認する。
     *
     * @return いずれかのDBに変更があればtrue
     */
    public boolean hasChanged() {
        // Only DAOs still in the map are checked, so this is false right after saveChanges or
        // cancelChanges.
        boolean hasChanged = false;
        for (HistoryDao dao : mDaoMap.values()) {
            if (dao.hasChanged()) {
                hasChanged = true;
                break;
            }
        }
        return hasChanged;
    }

    /**
     * 履歴を保存する.
     *
     * @param componentConfigItem コンポーネント設定
     * @param historyObject 履歴
     * @param date 日付
     */
    public void saveHistory(
            final ComponentConfigItem componentConfigItem, final HistoryObject historyObject,
            final Date date) {
        saveHistoryInternal(componentConfigItem, historyObject, date);
    }

    /**
     * Reuses the DAO for a recipe id already in the map; otherwise creates, initializes and opens
     * one, which can block for up to a minute while the database is busy.
     */
    private HistoryDao getDao(final ComponentConfigItem componentConfigItem) {
        String recipeId = componentConfigItem.getId().getCode();
        HistoryDao dao;
        if (mDaoMap.containsKey(recipeId)) {
            dao = mDaoMap.get(recipeId);
        }
        else {
            dao = new HistoryDao();
            dao.initialize(mContext, recipeId);
            dao.open();
            mDaoMap.put(recipeId, dao);
        }
        return dao;
    }

    private void saveHistoryInternal(
            final ComponentConfigItem componentConfigItem, final HistoryObject historyObject,
            final Date date) {
        List<HistoryItemContainer> historyItemContainerList = historyObject
                .getHistoryItemContainerList();
        // An empty list returns before getDao, so no database is opened for it.
        if (historyItemContainerList.size() == 0) {
            return;
        }

        HistoryDao dao = getDao(componentConfigItem);

        // Trimming waits until all items are inserted, so the new items count toward the limit; a
        // type written twice is trimmed twice, the second pass finding nothing to delete.
        List<Integer> deleteItemTypes = new ArrayList<Integer>();
        for (HistoryItemContainer container : historyItemContainerList) {
            // All items of one save share the same date.
            HistoryDao.Record record = new HistoryDao.Record(null, date, container.getItemType(), container);
            dao.create(record);
            deleteItemTypes.add(container.getItemType());
        }
        for (Integer type : deleteItemTypes) {
            dao.deleteRecordOverMaxCount(type, MAX_RECORD_COUNT_FOR_ONE_RECIPE);
        }
    }

    /**
     * 履歴を取得する.
     *
     * @param componentConfigItem コンポーネント設定
     * @param historyItemType 取得対象アイテムタイプ(0以上)
     * @param date 取得対象日時
     * @param maxCount 取得最大数
     * @return 履歴
     */
    public HistoryObject loadHistoryOrderByDateDesc(final ComponentConfigItem componentConfigItem,
            final int historyItemType, final Date date, final Integer maxCount) {
        // Only non-negative types are accepted here; the overload without a type passes -1 to load
        // all types.
        Preconditions.checkArgument(historyItemType >= 0);
        return loadHistoryOrderByDateDescInternal(componentConfigItem, historyItemType, date,
                maxCount);
    }

    /**
     * 履歴を取得する.
     * アイテムタイプには-1を指定する.
     *
     * @param componentConfigItem コンポーネント設定
     * @param date 取得対象日時
     * @param maxCount 取得最大数
     * @return 履歴
     */
    public HistoryObject loadHistoryOrderByDateDesc(final ComponentConfigItem componentConfigItem,
            final Date date, final Integer maxCount) {
        // -1 makes the DAO drop the item type filter, so rows of every type are returned.
        return loadHistoryOrderByDateDescInternal(componentConfigItem, -1, date,
                maxCount);
    }

    /**
     * 履歴を取得する.
     *
     * @param componentConfigItem コンポーネント設定
     * @param historyItemType 取得対象アイテムタイプ
     * @param date 取得対象日時
     * @param maxCount 取得最大数
     * @return 履歴
     */
    private HistoryObject loadHistoryOrderByDateDescInternal(final ComponentConfigItem componentConfigItem,
            final int historyItemType, final Date date, final Integer maxCount) {

        HistoryDao dao = getDao(componentConfigItem);

        HistoryObject historyObject = new HistoryObject();

        // 履歴データを取得
        List<HistoryDao.Record> records = dao.getRecordOrderByDateDesc(historyItemType, date, maxCount);

        // RecordをHistoryObjectに移す
        for (HistoryDao.Record record : records) {
            // Items are added newest first; an item whose text could not be parsed is passed as
            // null.
            historyObject.addHistoryItemContainer(record.getHistoryItem());
        }

        return historyObject;
    }

    /**
     * 履歴クリアー
     *
     * @param componentConfigItem コンポーネント設定
     */
    public void clearHistory(final ComponentConfigItem componentConfigItem) {
        // Opens the recipe's DAO if needed; the deletion stays in its open transaction and takes
        // effect only on saveChanges.
        HistoryDao dao = getDao(componentConfigItem);
        dao.clear();
    }
}
