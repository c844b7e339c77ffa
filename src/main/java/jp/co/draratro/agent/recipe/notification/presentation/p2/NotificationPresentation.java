package jp.co.draratro.agent.recipe.notification.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the notification read-out recipe: which notification it reads and how.
 */
public abstract class NotificationPresentation extends BasePresentation {

    /**
     * Returns the command type.
     *
     * @return Command type
     */
    public abstract NotificationPresentationCommandType getCommandType();

    /**
     * Returns the event ID of the notification in the notification model.
     *
     * @return Event ID
     */
    public abstract String getEventId();

    /**
     * Returns the name of the notification to be received.
     *
     * @return Name of notification
     */
    public abstract String getNotifiedItem();
}
