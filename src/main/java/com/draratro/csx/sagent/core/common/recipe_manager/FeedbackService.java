package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.fw.messaging.service.SAgentService;

/**
 * Receives the user's feedback on recognised sentences and agent presentations.
 */
public interface FeedbackService extends SAgentService {

    void outputLog(RecipeManagerFeedbackArg feedbackArg);
}
