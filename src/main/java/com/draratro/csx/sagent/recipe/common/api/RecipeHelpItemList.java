/*
 * Groups the help items of one recipe under its ComponentConfigItemId and orders such groups by
 * the ordinal of that id, so sorting a collection of these lists arranges the recipes in ascending
 * ordinal order.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * レシピ毎のヘルプ項目リストのクラス
 *
 */
public class RecipeHelpItemList implements Comparable<RecipeHelpItemList>, Transportable {

    /**
     * ヘルプ項目のリスト
     */
    private List<HelpItem> mList = new ArrayList<HelpItem>();

    /**
     * レシピ固有のID
     */
    private ComponentConfigItemId mId;

    public RecipeHelpItemList(ComponentConfigItemId pId) {
        this.mId = pId;
    }

    /**
     * 項目IDセッター
     *
     * @param pId レシピComponentConfigItemId
     */
    public void setId(ComponentConfigItemId pId) {
        this.mId = pId;
    }

    /**
     * 項目IDゲッター
     *
     * @return mId レシピComponentConfigItemId
     */
    public ComponentConfigItemId getId() {
        return mId;
    }

    /**
     * ヘルプ項目リストゲッター
     *
     * @return ヘルプ項目のリスト
     */
    public List<HelpItem> getList() {
        // Returns the live list, so items added through it belong to this object.
        return mList;
    }

    /**
     * ヘルプ項目リストセッター
     *
     * @param pList ヘルプ項目のリスト
     */
    public void setList(List<HelpItem> pList) {
        this.mList = pList;
    }

    /**
     * Only the id is compared, so two lists for the same recipe compare as equal whatever their
     * items are.
     */
    @Override
    public int compareTo(RecipeHelpItemList pObj) {

        // enumの定数順を比較
        if (mId.ordinal() < pObj.getId().ordinal()) {
            return -1;
        }

        if (mId.ordinal() > pObj.getId().ordinal()) {
            return 1;
        }

        return 0;

    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("mId:");
        sb.append(mId.toString());
        sb.append(",list:");
        // Arrays.toString joins each item's own toString result in brackets, for example "[a, b]".
        sb.append(Arrays.toString(mList.toArray()));
        sb.append("}");

        return sb.toString();

    }

}
