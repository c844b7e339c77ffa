/*
 * Wraps a string-to-string map describing one event. The map holds a required event type under
 * EventUtils.EVENT_TYPE_KEY, optional recipe and recipe-version filters that EventFilterUtils
 * reads, free-form options, and an optional random short delay stored as a decimal string.
 * EventBuilder normally fills the map and passes it to the constructor. The map is kept by
 * reference, so clearRandomShortDelay and any change made through getEvents alter the same map the
 * builder or caller holds.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

public class Event implements Transportable {

    private final Map<String, String> mEvents;

    public Event(final Map<String, String> events) {
        // Rejects a null map with NullPointerException and a map lacking the event type key with
        // IllegalArgumentException.
        this.mEvents = Preconditions.checkNotNull(events);
        Preconditions.checkArgument(events.containsKey(EventUtils.EVENT_TYPE_KEY));
    }

    public String getEventType() {
        return mEvents.get(EventUtils.EVENT_TYPE_KEY);
    }

    public boolean hasRecipeFilter() {
        return EventFilterUtils.hasRecipeFilter(mEvents);
    }

    public boolean hasRecipeVersionFilter() {
        return EventFilterUtils.hasRecipeVersionFilter(mEvents);
    }

    public boolean isRcipeFilter(final ComponentConfigItemId recipe) {
        return EventFilterUtils.isRcipeFilter(mEvents, recipe);
    }

    public boolean isRcipeVersionFilter(final ComponentConfigItem recipeVersion) {
        return EventFilterUtils.isRcipeVersionFilter(mEvents, recipeVersion);
    }

    public String getEventOption(final String optionKey) {
        Preconditions.checkNotNull(optionKey);
        return mEvents.get(optionKey);
    }

    public boolean hasRandomShortDelay() {
        return mEvents.containsKey(EventParam.RANDOM_DELAY_MILLIS_KEY);
    }

    public int getRandomShortDelay() {
        // Throws IllegalStateException when no delay is stored; a stored value that is not a
        // decimal integer makes parseInt throw NumberFormatException.
        Preconditions.checkState(hasRandomShortDelay());
        return Integer.parseInt(mEvents.get(EventParam.RANDOM_DELAY_MILLIS_KEY));
    }

    public void clearRandomShortDelay() {
        Preconditions.checkState(hasRandomShortDelay());
        mEvents.remove(EventParam.RANDOM_DELAY_MILLIS_KEY);
    }

    public Map<String, String> getEvents() {
        return mEvents;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Event.class)
                .add("mEvents", mEvents)
                .toString();
    }
}
