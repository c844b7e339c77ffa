/*
 * Holds the 3000 ms upper limit and the option key for an event's random short delay; the key
 * resolves to "ADDITIONAL_RANDOM_DELAY_MILLIS_KEY".
 */
package com.draratro.csx.sagent.recipe.common.api.event;

public final class EventParam {

    public static final int MAX_DELAY_MILLIS = 3000;

    /* package */static final String RANDOM_DELAY_MILLIS_KEY = EventUtils
            .createOptionDataKey("RANDOM_DELAY_MILLIS_KEY");
}
