package com.draratro.csx.sagent.recipe.core.dialog;

import java.util.Map;

/**
 * Name-to-value store for processing-time data, with both names and values kept as strings.
 */
public interface ProcessLogs {
    /**
     * 処理時間データの書き込み。
     *
     * @param name key
     * @param data value
     */
    public void put(String name, String data);

    /**
     * 処理時間データを全て取得する。
     *
     * @return 全ての処理時間データ。
     */
    public Map<String, String> getAll();
}
