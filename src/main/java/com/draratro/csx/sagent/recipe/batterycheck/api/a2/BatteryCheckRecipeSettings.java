package com.draratro.csx.sagent.recipe.batterycheck.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/**
 * BatteryCheckレシピ関連の設定項目名を定義します。
 */
public final class BatteryCheckRecipeSettings {

    /**
     * コンストラクタ。
     */
    private BatteryCheckRecipeSettings() {
    }

    /**
     * 危険域とする閾値を指定します。
     */
    public static final RecipeDialogSettingType ACCESSORY_LOW_LIMIT = new RecipeDialogSettingTypeImpl(
            RecipeComponentConfigItemId.BATTERYCHECK, "ACCESSORY_LOW_LIMIT");

}
