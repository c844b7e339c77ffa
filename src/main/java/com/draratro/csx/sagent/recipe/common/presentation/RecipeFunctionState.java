package com.draratro.csx.sagent.recipe.common.presentation;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Sub-state of a {@link RecipeFunction}; implemented by enums.
 */
public interface RecipeFunctionState extends Transportable {
}
