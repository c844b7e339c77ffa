package jp.co.draratro.agent.recipe.notification.presentation.p2;

/**
 * Command types of the notification read-out recipe.
 */
public enum NotificationPresentationCommandType {
    /** Reads out a received notification. */
    READ_NOTIFICATION
}
