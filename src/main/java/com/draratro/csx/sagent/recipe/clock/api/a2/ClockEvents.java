/*
 * Holds three event type strings for clock date, time and date-time summary info.
 */
package com.draratro.csx.sagent.recipe.clock.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

public class ClockEvents {

    /**
     * Each value comes from EventUtils.createEventType with the CLOCK id and its own suffix, and
     * is computed once when the class is first initialised.
     */
    public static final String SUMMARY_INFO_CLOCK_DATE_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.CLOCK, "SUMMARY_INFO_CLOCK_DATE");
    public static final String SUMMARY_INFO_CLOCK_TIME_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.CLOCK, "SUMMARY_INFO_CLOCK_TIME");
    public static final String SUMMARY_INFO_CLOCK_DATE_TIME_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.CLOCK, "SUMMARY_INFO_CLOCK_DATE_TIME");

}
