/*
 * Builds the negative-feedback argument sent to the recipe manager from a FeedbackInfo, choosing
 * user-utterance or agent-presentation content by feedback type, then stamps it with the client
 * app's locale, package, version, device type and current time.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerFeedbackArg;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerFeedbackType;
import com.draratro.csx.sagent.recipe.feedback.FeedbackInfo;
import com.draratro.csx.sagent.util.common.ClientAppInfo;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class FeedbackArgCreator {
	
	public RecipeManagerFeedbackArg createFeedbackArg(ClientAppInfo clientAppInfo, String userId, FeedbackInfo feedbackInfo) {
		
		FeedbackInfo.FeedbackType feedbackType = feedbackInfo.getFeedbackType();
		RecipeManagerFeedbackArg recipeManagerFeedbackArg;

		String reason = feedbackInfo.getReason();
		// Only USER maps to NegativeUserUtterance; every other type goes to
		// NegativeAgentPresentation with the presentation JSON and UUID. The reason is passed in
		// both cases.
		switch (feedbackType) {
		case USER:
			String sentenceUniqueId = feedbackInfo.getSentenceUniqueId();
			String sentence = feedbackInfo.getSentence();
			recipeManagerFeedbackArg = new RecipeManagerFeedbackArg(
					RecipeManagerFeedbackType.NegativeUserUtterance, userId, sentenceUniqueId, sentence,
					reason);
			break;
		default:
			String presentationJsonData = feedbackInfo.getPresentationJsonData();
			UUID presentationUniqueId = feedbackInfo.getPresentationUniqueId();
			recipeManagerFeedbackArg = new RecipeManagerFeedbackArg(
					RecipeManagerFeedbackType.NegativeAgentPresentation, userId, presentationJsonData, presentationUniqueId,
					reason);
			break;
		}

		Locale localeForService = clientAppInfo.getLocaleForService();
		recipeManagerFeedbackArg.setClientAppInfo(localeForService, clientAppInfo.getPackageName(),
				clientAppInfo.getVersionName(), clientAppInfo.getVersionCode(), clientAppInfo.getDeviceType(),
				Calendar.getInstance(localeForService));

		return recipeManagerFeedbackArg;
	}

}
