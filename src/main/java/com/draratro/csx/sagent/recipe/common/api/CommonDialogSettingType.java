package com.draratro.csx.sagent.recipe.common.api;

/**
 * レシピ共通の設定項目の設定値追加用インタフェース
 *
 */
public interface CommonDialogSettingType {

    /**
     * 設定項目の設定値の種類
     * @return 設定値追加する種類
     */
    String getType();

}
