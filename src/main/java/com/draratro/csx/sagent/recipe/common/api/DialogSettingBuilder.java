package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部レシピがdialog Settingを構築するためのクラス
 *
 */
public class DialogSettingBuilder {

    /**
     * dialog setting
     */
    private Map<String, String> mDialogSettings = new HashMap<>();

    /**
     * dialog settingのgetter
     * @return dialogSetting
     */
    public Map<String, String> build() {
        // Returns the live map, not a copy; later set calls on this builder still change a map
        // already returned.
        return mDialogSettings;
    }

    /**
     * 共通設定を設定する
     *
     * @param pDialogSettingType Dialog設定値の種類
     * @param pValue 設定値
     * @return 同一のDialogSettingBuilderオブジェクト
     */
    public DialogSettingBuilder setCommonDialogSetting(CommonDialogSettingType pDialogSettingType, String pValue) {
        // The key becomes the type plus "_KEY". A null value, or a type whose getType is null,
        // throws NullPointerException.
        DialogSettingUtils.setCommonDialogSetting(mDialogSettings, pDialogSettingType, pValue);
        return this;
    }

    /**
     * レシピ個別の設定を設定する
     *
     * レシピ個別設定は、同じrecipeIdであれば、同一keyに対しDialogSettingUtils.setRecipeDialogSettingを使用し追加することができる。
     *
     * @param pDialogSettingType Dialog設定値の種類
     * @param pValue 設定値
     * @return 同一のDialogSettingBuilderオブジェクト
     */
    public DialogSettingBuilder setRecipeDialogSetting(RecipeDialogSettingType pDialogSettingType, String pValue) {
        // The key is recipe code + "_" + type + "_RECIPE_KEY", so the same type for two recipes
        // gives two entries.
        DialogSettingUtils.setRecipeDialogSetting(mDialogSettings, pDialogSettingType, pValue);
        return this;
    }

    /**
     * レシピ個別の対話の開始または停止を設定する
     *
     * 指定したレシピの対話を開始または停止するための設定を行う
     *
     * @param pRecipeId レシピID
     * @param pEnableFlag レシピの開始停止を指定するフラグ
     *                    true：対話を開始
     *                    false：対話を停止
     * @return 同一のDialogSettingBuilderオブジェクト
     *
     */
    public DialogSettingBuilder setRecipeEnabled(ComponentConfigItemId pRecipeId, boolean pEnableFlag) {
        // Stored as a common setting under recipe code + "_RECIPE_ENEBLE_KEY", holding
        // RECIPE_ENABLE or RECIPE_DISABLE.
        DialogSettingUtils.setRecipeEnabled(mDialogSettings, pRecipeId, pEnableFlag);
        return this;
    }

    /**
     * レシピ個別の個人情報許可を設定する
     *
     * 指定したレシピの個人情報許可を設定する
     *
     * @param pRecipeId レシピID
     * @param pPrivacyType 個人情報許可を指定するプライバシータイプ
     *                     {@link RecipeApiConstants#RECIPE_PRIVACY_ALLOW_ALL}
     *                     {@link RecipeApiConstants#RECIPE_PRIVACY_DENY_ALL}
     * @return 同一のDialogSettingBuilderオブジェクト
     *
     */
    public DialogSettingBuilder setRecipePrivacy(ComponentConfigItemId pRecipeId, String pPrivacyType) {
        // Any non-null string is stored; it is not checked against the two privacy constants.
        DialogSettingUtils.setRecipePrivacy(mDialogSettings, pRecipeId, pPrivacyType);
        return this;
    }
}
