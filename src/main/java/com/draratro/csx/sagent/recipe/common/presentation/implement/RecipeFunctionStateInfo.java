package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.util.common.BaseContainer;

/**
 * Holds one RecipeFunctionState in a BaseContainer; BasePresentation keeps its current state here.
 */
public class RecipeFunctionStateInfo extends BaseContainer<RecipeFunctionState> {

    /**
     * Sets the recipe function state.
     * 
     * @param recipeFunctionState
     *            the new recipe function state
     */
    public void setRecipeFunctionState(RecipeFunctionState recipeFunctionState) {
        setObject(recipeFunctionState);
    }

    /**
     * Gets the recipe function state.
     * 
     * @return the recipe function state
     */
    public RecipeFunctionState getRecipeFunctionState() {
        return getObject();
    }

}
