package com.draratro.csx.sagent.recipe.greeting.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/**
 * @description:
 * OOBEで使うGreetingスロット設定用レシピ
 *
 */
public class GreetingRecipeSettings {

    /***
     * グリーティングのOOBE設定用パラメータ。
     */
    public static final RecipeDialogSettingType OOBE_GREETING_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.GREETING, "OOBE_GREETING_PARAM_KEY");

    /**
     * スピーチがONの時に設定する値
     */
    public static final String OOBE_GREETING_ON = "OOBE_GREETING_ON";

    /**
     * スピーチがOFFの時に設定する値
     */
    public static final String OOBE_GREETING_OFF = "OOBE_GREETING_OFF";
}
