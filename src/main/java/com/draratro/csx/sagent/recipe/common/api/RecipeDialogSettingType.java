package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

/**
 * レシピ個別の設定項目の設定値追加用インタフェース
 *
 */
public interface RecipeDialogSettingType {

    /**
     * 設定項目の設定値の種類
     * @return 設定値追加する種類
     */
    String getType();

    /**
     * 設定項目の設定値のレシピID
     * @return 設定値に対するレシピID
     */
    ComponentConfigItemId getComponentConfigItemId();

}
