/*
 * Carries an Event through the recipe manager together with the sentence unique ID and interaction
 * ID kept by RecipeManagerInput.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

/**
 * Event for RecipeManager.
 */
public final class RecipeManagerEvent extends RecipeManagerInput
{
    private final Event mEvent;

    public RecipeManagerEvent(final Event event, final String sentenceUniqueId, final String interactionId)
    {
        super(sentenceUniqueId, interactionId);
        mEvent = event;
    }

    /**
     * Get Event
     * 
     * @return Event
     */
    public Event getEvent()
    {
        return mEvent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Appends the event after the base fields, e.g. "RecipeManagerInput{mSentenceUniqueId=s1,
        // mInteractionId=null}:" followed by the event's own text.
        return new StringBuilder(super.toString()).append(':').append(mEvent).toString();
    }
}
