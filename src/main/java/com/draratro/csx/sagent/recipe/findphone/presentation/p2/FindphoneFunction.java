package com.draratro.csx.sagent.recipe.findphone.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the find-phone recipe did.
 */
public enum FindphoneFunction implements RecipeFunction {

    FIND_PHONE;
}
