package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the news recipe did.
 */
public enum NewsFunction implements RecipeFunction {

    READ_NEWS;
}
