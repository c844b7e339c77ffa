/*
 * Exposes one constant: a dialog setting type that pairs the DEFAULT component config id with a
 * fixed key string, created once when the class loads.
 */
package com.draratro.csx.sagent.recipe._default.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

public class DefaultRecipeSettings {
    /**
     * 回答発話の音声に関するデフォルトの設定値を表すパラメータ。
     */
    public static final RecipeDialogSettingType DEFAULT_ANSWER_VOICE_SETTING_PARAM =
            new RecipeDialogSettingTypeImpl(
                    RecipeComponentConfigItemId.DEFAULT, "DEFAULT_ANSWER_VOICE_SETTING_PARAM_KEY");

}
