/*
 * Defines the key for the clock's smart-alarm 24-hours check and a dialog setting type built from
 * that key.
 */
package com.draratro.csx.sagent.recipe.clock.api.a4;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/**
 * Clock Recipe Settings
 */
public final class ClockRecipeSettings {

    public static final String SMART_ALARM_24HOURS_CHECK = "SMART_ALARM_24HOURS_CHECK";

    /**
     * Pairs the CLOCK component id with the key above; both are created once at class load and
     * shared by all users.
     */
    public static final RecipeDialogSettingType CLOCK_SMART_ALARM_24HOURS_CHECK = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.CLOCK, SMART_ALARM_24HOURS_CHECK);

}
