package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Kind of feedback sent to the FeedbackService.
 */
public enum RecipeManagerFeedbackType implements Transportable {
    NegativeUserUtterance,
    NegativeAgentPresentation,
}
