/*
 * Names the three actions the map recipe reports: showing, route search, navigation start.
 */
package com.draratro.csx.sagent.recipe.map.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the map recipe did.
 */
public enum MapFunction implements RecipeFunction {

    MAP_SHOW,
    MAP_SEARCH_ROUTE,
    MAP_START_NAVIGATION;
}
