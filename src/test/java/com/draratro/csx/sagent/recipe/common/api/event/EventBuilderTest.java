/*
 * EventBuilder assembles an Event from a type, options, recipe filters, version filters and a
 * random short delay. The summary test checks that the built type carries the schedule prefix,
 * which EventUtils matches to SCHEDULE and not CLOCK. It also checks that filters accept only the
 * given recipe and version, and that the delay can be read and cleared. The plain-event test shows
 * no filters or delay by default. It shows MAX_DELAY_MILLIS is accepted while -1 and
 * MAX_DELAY_MILLIS + 1 are refused, and that reading an unset delay throws IllegalStateException.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleEvents;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import org.junit.Test;

/**
 * Events for event-driven dialogs: type, options, recipe filters and the short random delay.
 */
public class EventBuilderTest {

    @Test
    public void summaryEventCarriesTypeOptionsAndFilters() {
        ComponentConfigItem schedule = ComponentConfigItem.parse("sagent-recipe-schedule-s2p2r2");
        Event event = new EventBuilder(ScheduleEvents.SUMMARY_INFO_READ_TYPE)
                .appendOption(ScheduleEvents.DEMO_SUMMARY_INFO_KEY, ScheduleEvents.EVENT_VALUE_ON)
                .appendRecipeFilter(RecipeComponentConfigItemId.SCHEDULE)
                .appendRecipeVersionFilter(schedule)
                .appendRandomShortDelay(1500)
                .build();

        // The built type string carries the schedule_ prefix.
        assertEquals("schedule_SUMMARY_INFO_READ_TYPE", event.getEventType());
        assertTrue(EventUtils.isEventRecipe(RecipeComponentConfigItemId.SCHEDULE, event.getEventType()));
        assertFalse(EventUtils.isEventRecipe(RecipeComponentConfigItemId.CLOCK, event.getEventType()));
        assertEquals(ScheduleEvents.EVENT_VALUE_ON, event.getEventOption(ScheduleEvents.DEMO_SUMMARY_INFO_KEY));

        assertTrue(event.hasRecipeFilter());
        assertTrue(event.isRcipeFilter(RecipeComponentConfigItemId.SCHEDULE));
        assertFalse(event.isRcipeFilter(RecipeComponentConfigItemId.CLOCK));
        assertTrue(event.hasRecipeVersionFilter());
        assertTrue(event.isRcipeVersionFilter(schedule));
        // A different version of the same recipe does not pass the version filter.
        assertFalse(event.isRcipeVersionFilter(ComponentConfigItem.parse("sagent-recipe-schedule-s1p1r1")));

        // The value given to appendRandomShortDelay is returned unchanged.
        assertEquals(1500, event.getRandomShortDelay());
        event.clearRandomShortDelay();
        assertFalse(event.hasRandomShortDelay());
    }

    @Test
    public void plainEventHasNoFiltersAndDelayIsBounded() {
        Event event = new EventBuilder(Events.SAMPLE_TYPE).build();
        assertFalse(event.hasRecipeFilter());
        // With no filter set, isRcipeFilter returns false for SCHEDULE instead of accepting every
        // recipe.
        assertFalse(event.isRcipeFilter(RecipeComponentConfigItemId.SCHEDULE));
        assertFalse(event.hasRandomShortDelay());

        // The upper bound is inclusive.
        assertEquals(EventParam.MAX_DELAY_MILLIS,
                new EventBuilder(Events.SAMPLE_TYPE).appendRandomShortDelay(EventParam.MAX_DELAY_MILLIS).build()
                        .getRandomShortDelay());
        for (int delay : new int[] { -1, EventParam.MAX_DELAY_MILLIS + 1 }) {
            try {
                new EventBuilder(Events.SAMPLE_TYPE).appendRandomShortDelay(delay);
                fail("delay " + delay);
            } catch (IllegalArgumentException expected) {
                // out of range
            }
        }
        try {
            // event was built without a delay, so reading one throws.
            event.getRandomShortDelay();
            fail();
        } catch (IllegalStateException expected) {
            // no delay set
        }
    }
}
