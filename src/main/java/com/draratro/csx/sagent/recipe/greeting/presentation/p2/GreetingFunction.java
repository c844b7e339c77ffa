package com.draratro.csx.sagent.recipe.greeting.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the greeting recipe did.
 */
public enum GreetingFunction implements RecipeFunction {

    GREETING;
}
