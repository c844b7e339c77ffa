package com.draratro.csx.sagent.recipe.common.api;

/**
 * Recipe api constants.
 */
public final class RecipeApiConstants {

    /**
     * Private Constructor
     */
    private RecipeApiConstants() {
        // DO NOTHING
    }

    /** 設定ON. */
    public static final String SETTING_ENABLE = "SETTING_ENABLE";

    /** 設定OFF. */
    public static final String SETTING_DISABLE = "SETTING_DISABLE";

    /** 機能設定ON. */
    public static final String FUNCTION_ENABLE = "FUNCTION_ENABLE";

    /** 機能設定OFF. */
    public static final String FUNCTION_DISABLE = "FUNCTION_DISABLE";

    /** レシピ設定ON. */
    public static final String RECIPE_ENABLE = "RECIPE_ENABLE";

    /** レシピ設定OFF. */
    public static final String RECIPE_DISABLE = "RECIPE_DISABLE";

    /** レシピ起動可. */
    public static final String RECIPE_PRIVACY_ALLOW_ALL = "RECIPE_PRIVACY_ALLOW_ALL";

    /** レシピ起動否. */
    public static final String RECIPE_PRIVACY_DENY_ALL = "RECIPE_PRIVACY_DENY_ALL";
}
