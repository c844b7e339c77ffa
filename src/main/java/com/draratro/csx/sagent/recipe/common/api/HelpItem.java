package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ヘルプ項目のアイテムクラス
 *
 */
public class HelpItem implements Transportable {

    /**
     * 処理分類
     */
    private String mFunction;

    /**
     * 目的分類
     */
    private String mGoal;

    /**
     * 発話例
     */
    private String mExample;

    /**
     * コンストラクタ
     *
     * @param pFunction 処理分類
     * @param pGoal 目的分類
     * @param pExample 発話例
     */
    public HelpItem(String pFunction, String pGoal, String pExample) {

        // Values are stored as given with no null check. There are no setters, so they stay fixed
        // for the life of the item.
        this.mFunction = pFunction;
        this.mGoal = pGoal;
        this.mExample = pExample;

    }

    /**
     * 処理分類ゲッター
     *
     * @return 処理分類
     */
    public String getFunction() {
        return mFunction;
    }

    /**
     * 目的分類ゲッター
     *
     * @return 目的分類
     */
    public String getGoal() {
        return mGoal;
    }

    /**
     * 発話例ゲッター
     *
     * @return 発話例
     */
    public String getExample() {
        return mExample;
    }
}
