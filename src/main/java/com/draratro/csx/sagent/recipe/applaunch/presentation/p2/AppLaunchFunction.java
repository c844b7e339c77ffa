package com.draratro.csx.sagent.recipe.applaunch.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the app-launch recipe did.
 */
public enum AppLaunchFunction implements RecipeFunction {

    APP_LAUNCH;
}
