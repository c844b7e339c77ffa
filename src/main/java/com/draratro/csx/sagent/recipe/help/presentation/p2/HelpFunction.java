package com.draratro.csx.sagent.recipe.help.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the help recipe did.
 */
public enum HelpFunction implements RecipeFunction {

    HELP_LIST;
}
