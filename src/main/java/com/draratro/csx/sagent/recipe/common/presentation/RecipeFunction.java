package com.draratro.csx.sagent.recipe.common.presentation;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Tells what a recipe did; implemented by one enum per recipe.
 */
public interface RecipeFunction extends Transportable {
}
