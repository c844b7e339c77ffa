/*
 * Builds an Event step by step. The constructor stores the event type, each append method adds one
 * entry to a shared HashMap and returns this for chaining, and build wraps that map in an Event.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {

    /**
     * Handed to each Event by reference, so appending after build also changes every Event already
     * built from this builder.
     */
    private Map<String, String> mEvent = new HashMap<String, String>();

    public EventBuilder(final String eventType) {
        Preconditions.checkNotNull(eventType);
        mEvent.put(EventUtils.EVENT_TYPE_KEY, eventType);
    }

    public EventBuilder appendRecipeFilter(final ComponentConfigItemId recipe) {
        EventFilterUtils.putRecipeFilterOption(mEvent, recipe);
        return this;
    }

    public EventBuilder appendRecipeVersionFilter(final ComponentConfigItem recipeVersion) {
        EventFilterUtils.putRecipeVersionFilterOption(mEvent, recipeVersion);
        return this;
    }

    public EventBuilder appendOption(final String optionKey, final String optionValue) {
        mEvent.put(optionKey, optionValue);
        return this;
    }

    public EventBuilder appendRandomShortDelay(final int shortDelayMillis) {
        // Accepts 0 through EventParam.MAX_DELAY_MILLIS inclusive. For example, 3000 passes, while
        // 3001 or -1 throws IllegalArgumentException. The value is stored as its decimal string,
        // which Event parses back.
        Preconditions.checkArgument(shortDelayMillis <= EventParam.MAX_DELAY_MILLIS,
                "Over max shortDelayMillis");
        Preconditions.checkArgument(shortDelayMillis >= 0,
                "shortDelayMillis must >= 0");
        mEvent.put(EventParam.RANDOM_DELAY_MILLIS_KEY, String.valueOf(shortDelayMillis));
        return this;
    }

    public Event build() {
        return new Event(mEvent);
    }

}
