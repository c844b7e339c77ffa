/*
 * Base for inputs passed to the recipe manager, holding the sentence unique ID and interaction ID
 * fixed at construction. Subclasses add their own payload and build their toString on top of this
 * one.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Base Class which treats input for RecipeManager.
 */
public abstract class RecipeManagerInput
{
    /** Unique ID for each sentence to be logged. */
    private final String mSentenceUniqueId;

    /** Interaction ID */
    private final String mInteractionId;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    RecipeManagerInput(final String sentenceUniqueId, final String interactionId)
    {
        mSentenceUniqueId = sentenceUniqueId;
        mInteractionId = interactionId;
    }

    public String getSentenceUniqueId()
    {
        return mSentenceUniqueId;
    }

    public String getInteractionId()
    {
        return mInteractionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Gives, for example, "RecipeManagerInput{mSentenceUniqueId=s1, mInteractionId=null}". It
        // always names this base class, even for subclasses, and prints null values as "null".
        return MoreObjects.toStringHelper(RecipeManagerInput.class).
                add("mSentenceUniqueId", mSentenceUniqueId).
                add("mInteractionId", mInteractionId).
                toString();
    }
}
