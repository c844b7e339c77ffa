/*
 * Reads and writes dialog settings in a flat string map by turning each setting type into a key
 * string. A common setting's key is its type plus "_KEY". A recipe setting's key starts with the
 * recipe code and ends in "_RECIPE_KEY". The per-recipe enable and privacy entries are built as
 * common types from the recipe code, so they follow the common key scheme. The public getters
 * accept a null map, while the package-private setters, reached through DialogSettingBuilder,
 * reject a null map, type or value with NullPointerException.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettingTypeImpl;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外部レシピがdialog Settingを扱うためのUtilクラス
 *
 */
public final class DialogSettingUtils {

    /**
     * システム共通の設定値Key生成用Suffix
     */
    private static final String SUFFIX_COMMON_KEY = "_KEY";

    /**
     * レシピ個別の設定値Key生成用Suffix
     */
    private static final String SUFFIX_RECIPE_KEY = "_RECIPE_KEY";

    /**
     * レシピ個別の対話の開始または停止設定値タイプ
     */
    private static final String RECIPE_ENEBLE_TYPE = "_RECIPE_ENEBLE";

    /**
     * レシピ個別のユーザ個人情報許可を設定する設定値タイプ
     */
    private static final String RECIPE_PRIVACY_TYPE = "_RECIPE_PRIVACY_TYPE";

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(DialogSettingUtils.class);

    /**
     * private コンストラクタ
     */
    private DialogSettingUtils() {
    }

    /**
     * Dialog設定値の種類を指定して共通設定を取得する
     *
     * 共通設定は、同一keyに対しGetter,Setterを行う。
     *
     * @param pDialogSettings Dialog設定値
     * @param pDialogSettingType Dialog設定値の種類
     * @return Dialog設定値
     */
    public static String getCommonDialogSetting(Map<String, String> pDialogSettings, CommonDialogSettingType pDialogSettingType) {
        // A null type throws NullPointerException even when the map is null, whereas a null map
        // only yields null.
        Preconditions.checkNotNull(pDialogSettingType);
        if (pDialogSettings == null) {
            LOGGER.debug("DialogSettingUtils.getCommonDialogSetting() : dialogSettings is null");
            return null;
        }
        else {
            // 共通設定を取得する
            String key = makeCommonDialogSettingTypeKey(pDialogSettingType);
            // Yields null when nothing was stored under the key, the same result as for a null
            // map.
            String value = pDialogSettings.get(key);
            LOGGER.debug("DialogSettingUtils.getCommonDialogSetting() : key {}, value {}", key, value);
            return value;
        }
    }

    /**
     * Dialog設定値を取得する
     *
     * レシピ個別設定は、同じ種類のkeyであれば、同一keyに対しGetterを行う。
     *
     * @param pDialogSettings Dialog設定値
     * @param pDialogSettingType Dialog設定値の種類
     * @return Dialog設定値
     */
    public static String getRecipeDialogSetting(Map<String, String> pDialogSettings, RecipeDialogSettingType pDialogSettingType) {
        // Works like the common getter, but the key also depends on the recipe id carried by the
        // type, so the same type name under two recipes reads two separate entries.
        Preconditions.checkNotNull(pDialogSettingType);
        if (pDialogSettings == null) {
            LOGGER.debug("DialogSettingUtils.getRecipeDialogSetting() : dialogSettings is null");
            return null;
        }
        else {
            // レシピ個別の設定を取得する
            String key = makeRecipeDialogSettingTypeKey(pDialogSettingType);
            String value = pDialogSettings.get(key);
            LOGGER.debug("DialogSettingUtils.getRecipeDialogSetting() : key {}, value {}", key, value);
            return value;
        }
    }

    /**
     * 指定したレシピの個人情報許可を取得する
     *
     * @param pDialogSettings Dialog設定値
     * @param pRecipeId レシピID
     * @return レシピの個人情報許可判定
     *         {@link RecipeApiConstants#RECIPE_PRIVACY_ALLOW_ALL}
     *         {@link RecipeApiConstants#RECIPE_PRIVACY_DENY_ALL}
     */
    public static String getRecipePrivacy(Map<String, String> pDialogSettings, ComponentConfigItemId pRecipeId) {
        // Returns whatever string was stored, or null when the map is null or the recipe has no
        // privacy entry; no default is applied, and setRecipePrivacy does not limit the stored
        // text to the two privacy constants.
        Preconditions.checkNotNull(pRecipeId);
        if (pDialogSettings == null) {
            LOGGER.debug("DialogSettingUtils.isRecipeEnabled() : dialogSettings is null");
            return null;
        }
        // キー値に応じて設定された個人情報許可を取得
        String recipePrivacy = getCommonDialogSetting(pDialogSettings, makeRecipePrivacyKey(pRecipeId));
        LOGGER.debug("DialogSettingUtils.isRecipeEnabled() : recipeId {}, recipePrivacy {}", pRecipeId.getCode(), recipePrivacy);
        return recipePrivacy;
    }

    /**
     * 指定したレシピの対話が開始もしくは停止かどうかを判定する
     *
     * @param pDialogSettings Dialog設定値
     * @param pRecipeId レシピID
     * @return レシピの開始停止判定
     *         true：対話の開始
     *         false：対話の停止
     */
    public static boolean isRecipeEnabled(Map<String, String> pDialogSettings, ComponentConfigItemId pRecipeId) {
        // Defaults to enabled: a null map, a missing entry, or any stored text other than
        // RECIPE_DISABLE all give true, so only an explicit disable turns the recipe off.
        Preconditions.checkNotNull(pRecipeId);
        if (pDialogSettings == null) {
            LOGGER.debug("DialogSettingUtils.isRecipeEnabled() : dialogSettings is null");
            return true;
        }
        // キー値に応じて設定されたレシピの開始設定を取得
        String recipeEnable = getCommonDialogSetting(pDialogSettings, makeRecipeEnabledKey((pRecipeId)));
        if (recipeEnable == null) {
            LOGGER.debug("DialogSettingUtils.isRecipeEnabled() : recipeEnable is null");
            return true;
        }
        boolean enable = !RecipeApiConstants.RECIPE_DISABLE.equals(recipeEnable);
        LOGGER.debug("DialogSettingUtils.isRecipeEnabled() : recipeId {}, recipeEnable {}", pRecipeId.getCode(), recipeEnable);
        return enable;
    }

    /**
     * Dialog設定値の種類を指定して共通設定を追加する
     *
     * 共通設定は、同一keyに対しGetter,Setterを行う。
     *
     * @param pDialogSettings Dialog設定値
     * @param pDialogSettingType Dialog設定値を追加する種類
     * @param pValue Dialog設定値
     */
    static void setCommonDialogSetting(Map<String, String> pDialogSettings, CommonDialogSettingType pDialogSettingType, String pValue) {
        // Overwrites any earlier value stored under the same key, so the last call for a type
        // wins.
        Preconditions.checkNotNull(pDialogSettings);
        Preconditions.checkNotNull(pDialogSettingType);
        Preconditions.checkNotNull(pValue);
        // 共通設定を追加する
        String key = makeCommonDialogSettingTypeKey(pDialogSettingType);
        pDialogSettings.put(key, pValue);
        LOGGER.debug("DialogSettingUtils.setCommonDialogSetting() : key {}, value {}", key, pValue);
    }

    /**
     * Dialog設定値を追加する
     *
     * レシピ個別設定は、同じrecipeIdであれば、同一keyに対しGetter,Setterを行う。
     *
     * @param pDialogSettings Dialog設定値
     * @param pDialogSettingType Dialog設定値を追加する種類
     * @param pValue Dialog設定値
     */
    static void setRecipeDialogSetting(Map<String, String> pDialogSettings, RecipeDialogSettingType pDialogSettingType, String pValue) {
        // With recipe code "CLOCK" and type "VOLUME" the key becomes "CLOCK_VOLUME_RECIPE_KEY"; a
        // null recipe id, code or type string throws NullPointerException before anything is
        // stored.
        Preconditions.checkNotNull(pDialogSettings);
        Preconditions.checkNotNull(pDialogSettingType);
        Preconditions.checkNotNull(pValue);
        // レシピ個別の設定を追加する
        String key = makeRecipeDialogSettingTypeKey(pDialogSettingType);
        pDialogSettings.put(key, pValue);
        LOGGER.debug("DialogSettingUtils.setRecipeDialogSetting() : key {}, value {}", key, pValue);
    }


    /**
     * 指定したレシピの対話を開始または停止するための設定を行う
     *
     * @param pDialogSettings Dialog設定値
     * @param pRecipeId レシピID
     * @param pEnableFlag レシピの開始停止を指定するフラグ
     *                    true：対話を開始
     *                    false：対話を停止
     *
     */
    static void setRecipeEnabled(Map<String, String> pDialogSettings, ComponentConfigItemId pRecipeId, boolean pEnableFlag) {
        Preconditions.checkNotNull(pRecipeId);
        Preconditions.checkNotNull(pDialogSettings);
        // キー値に応じて設定されたレシピの開始設定を追加
        String recipeEnable = pEnableFlag ? RecipeApiConstants.RECIPE_ENABLE : RecipeApiConstants.RECIPE_DISABLE;
        // For recipe code "CLOCK" this writes the key "CLOCK_RECIPE_ENEBLE_KEY", because the
        // enable type passes through the common key builder.
        setCommonDialogSetting(pDialogSettings, makeRecipeEnabledKey(pRecipeId), recipeEnable);
        LOGGER.debug("DialogSettingUtils.setRecipeEnabled() : recipeId {}, enabledValue {}", pRecipeId.getCode(), recipeEnable);
    }

    /**
     * 指定したレシピの個人情報許可を設定する
     *
     * @param pDialogSettings Dialog設定値
     * @param pRecipeId レシピID
     * @param pPrivacyType 個人情報許可を指定するプライバシータイプ
     *                     {@link RecipeApiConstants#RECIPE_PRIVACY_ALLOW_ALL}
     *                     {@link RecipeApiConstants#RECIPE_PRIVACY_DENY_ALL}
     */
    static void setRecipePrivacy(Map<String, String> pDialogSettings, ComponentConfigItemId pRecipeId, String pPrivacyType) {
        Preconditions.checkNotNull(pRecipeId);
        Preconditions.checkNotNull(pDialogSettings);
        Preconditions.checkNotNull(pPrivacyType);
        // キー値に応じて設定された個人情報許可を追加
        setCommonDialogSetting(pDialogSettings, makeRecipePrivacyKey(pRecipeId), pPrivacyType);
        LOGGER.debug("DialogSettingUtils.setRecipePrivacy() : recipeId {}, recipePrivacy {}", pRecipeId.getCode(), pPrivacyType);
    }

    /**
     * レシピ個別の対話の開始または停止設定値のKeyを生成する
     *
     * @param pRecipeId レシピID
     * @return レシピIDに対応する開始停止設定値のKey
     */
    private static CommonDialogSettingType makeRecipeEnabledKey(ComponentConfigItemId pRecipeId) {
        // Wraps the derived string as a CommonDialogSettingType so that the enable flag can reuse
        // the common getter and setter.
        Preconditions.checkNotNull(pRecipeId);
        return new CommonDialogSettingTypeImpl(Preconditions.checkNotNull(pRecipeId.getCode()) + RECIPE_ENEBLE_TYPE);
    }

    /**
     * レシピ個別のユーザ個人情報許可設定値のKeyを生成する
     *
     * @param pRecipeId レシピID
     * @return レシピIDに対応する個人情報許可設定値のKey
     */
    private static CommonDialogSettingType makeRecipePrivacyKey(ComponentConfigItemId pRecipeId) {
        // Follows the same scheme as the enable key with a different suffix, so the privacy and
        // enable entries of one recipe never share a key.
        Preconditions.checkNotNull(pRecipeId);
        return new CommonDialogSettingTypeImpl(Preconditions.checkNotNull(pRecipeId.getCode()) + RECIPE_PRIVACY_TYPE);
    }

    /**
     * Dialog設定値のKeyを生成する
     *
     * @param pDialogSettingType Dialog設定値の種類
     * @return Dialog設定値の種類と、レシピIDに対応する設定値のKey
     */
    private static String makeRecipeDialogSettingTypeKey(RecipeDialogSettingType pDialogSettingType) {
        // Puts the recipe code first, so the same type name under different recipes yields
        // different keys.
        Preconditions.checkNotNull(pDialogSettingType);
        Preconditions.checkNotNull(pDialogSettingType.getComponentConfigItemId());
        return Preconditions.checkNotNull(pDialogSettingType.getComponentConfigItemId().getCode())
                + "_" + Preconditions.checkNotNull(pDialogSettingType.getType()) + SUFFIX_RECIPE_KEY;
    }

    /**
     * Dialog設定値のKeyを生成する
     *
     * @param pDialogSettingType Dialog設定値の種類
     * @return Dialog設定値の種類に対応する設定値のKey
     */
    private static String makeCommonDialogSettingTypeKey(CommonDialogSettingType pDialogSettingType) {
        // For type "VOLUME" the key is "VOLUME_KEY"; a null type string throws
        // NullPointerException.
        Preconditions.checkNotNull(pDialogSettingType);
        return Preconditions.checkNotNull(pDialogSettingType.getType()) + SUFFIX_COMMON_KEY;
    }
}
