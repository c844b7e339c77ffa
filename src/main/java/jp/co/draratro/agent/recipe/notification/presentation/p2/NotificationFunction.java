package jp.co.draratro.agent.recipe.notification.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Functions of the notification read-out recipe.
 */
public enum NotificationFunction implements RecipeFunction {
    /** Reads out a received notification. */
    NOTIFICATION_READ
}
