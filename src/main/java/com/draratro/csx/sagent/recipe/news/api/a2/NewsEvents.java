package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * <p>
 * Event type constants of the news recipe
 * </p>
 */
public class NewsEvents {
	/**
	 * Event type keys for the news recipe, each built by EventUtils.createEventType from the NEWS
	 * component id and a suffix, followed by two flag values.
	 */
	public static final String SUMMARY_INFO_NEWS_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.NEWS, "SUMMARY_INFO_NEWS_TYPE");
	public static final String SUMMARY_INFO_DEMO_TTS  = EventUtils.createEventType(RecipeComponentConfigItemId.NEWS, "SUMMARY_INFO_DEMO_TTS");
	public static final String SUMMARY_INFO_LAST_ANSWER_TIME_KEY = EventUtils.createEventType(RecipeComponentConfigItemId.NEWS, "SUMMARY_INFO_LAST_ANSWER_TIME_KEY");
	
	/**
	 * String forms of a yes/no flag: "1" means yes and "0" means no.
	 */
	public static final String SUMMARY_INFO_YES = "1";
	public static final String SUMMARY_INFO_NO  = "0";
}
