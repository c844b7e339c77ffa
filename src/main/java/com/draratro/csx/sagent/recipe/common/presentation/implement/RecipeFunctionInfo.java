package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.util.common.BaseContainer;

/**
 * The Class RecipeFunctionInfo.
 * 
 */
public class RecipeFunctionInfo extends BaseContainer<RecipeFunction> {

    /**
     * Sets the recipe function.
     * 
     * @param recipeFunction
     *            the new recipe function
     */
    public void setRecipeFunction(RecipeFunction recipeFunction) {
        // Stored in the BaseContainer object slot, which getRecipeFunction reads back.
        setObject(recipeFunction);
    }

    /**
     * Gets the recipe function.
     * 
     * @return the recipe function
     */
    public RecipeFunction getRecipeFunction() {
        return getObject();
    }

}
