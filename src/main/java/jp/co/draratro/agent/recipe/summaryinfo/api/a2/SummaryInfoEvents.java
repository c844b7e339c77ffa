package jp.co.draratro.agent.recipe.summaryinfo.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * Class to manage event IDs to use in SummaryInfo recipes.
 *
 */
public class SummaryInfoEvents {

    /**
     * Event for activating Summary information main behavior.
     *
     */
    public static final String SUMMARY_INFO_MAIN_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.SUMMARYINFO, "SUMMARY_INFO_MAIN");

    /**
     * Event for allowing all summary information.
     *
     */
    public static final String SUMMARY_INFO_ALL_ON_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.SUMMARYINFO, "SUMMARY_INFO_ALL_ON_TYPE");

    /**
     * For executing the summary information regardless of the reading condition.
     *
     */
    public static final String SUMMARY_INFO_FORCE_READ_TYPE = EventUtils.createEventType(
            RecipeComponentConfigItemId.SUMMARYINFO, "SUMMARY_INFO_FORCE_READ_TYPE");

    /**
     * This event is used for executing demo TTS.
     */
    public static final String SUMMARY_INFO_DEMO_TTS = "SUMMARY_INFO_DEMO_TTS";

    /**
     * Used to set summary information on/off.
     *
     */
    public static final String SUMMARY_INFO_ON = "SUMMARY_INFO_ON";
}
