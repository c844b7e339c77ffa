/*
 * Holds a recipe name fixed at construction and a done flag that is false until setRecipeDone
 * changes it.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

public class RecipeManagerChangeInfo
{
    private String mRecipeName;

    private boolean mIsRecipeDone;

    public RecipeManagerChangeInfo(final String recipeName)
    {
        mRecipeName = recipeName;
    }

    public String getRecipeName()
    {
        return mRecipeName;
    }

    public boolean isRecipeDone()
    {
        return mIsRecipeDone;
    }

    public void setRecipeDone(final boolean isRecipeDone)
    {
        mIsRecipeDone = isRecipeDone;
    }
}
