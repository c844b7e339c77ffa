package com.draratro.csx.sagent.recipe.core.history;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.List;

/**
 *  処理履歴を保持するオブジェクトを表現する。
 *
 */
public interface History extends Cloneable, SAgentSerializable {
    /**
     * 操作結果を追加する。
     *
     * @param historyItem 操作結果
     */
    public void addHistoryItem(HistoryItem historyItem);

    /**
     * 操作結果リストを取得する。
     *
     * @return 操作結果のリスト
     */
    public List<HistoryItem> getHistoryItemList();

    /**
     * 履歴をクリアする。
     */
    public void clearHistory();

    /**
     * クローンを生成する。
     */
    public History clone();
}
