package com.draratro.csx.sagent.recipe.batterycheck.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the battery-check recipe did.
 */
public enum BatteryCheckFunction implements RecipeFunction {

    BATTERY_CHECK;
}
