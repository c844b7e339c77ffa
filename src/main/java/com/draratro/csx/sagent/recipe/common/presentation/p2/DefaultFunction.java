package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the default (fallback) recipe did.
 */
public enum DefaultFunction implements RecipeFunction {

    DEFAULT;
}
