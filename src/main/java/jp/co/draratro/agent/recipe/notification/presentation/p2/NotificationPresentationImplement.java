package jp.co.draratro.agent.recipe.notification.presentation.p2;

/**
 * Implemented Presentation class.
 */
public final class NotificationPresentationImplement extends NotificationPresentation {

    /**
     * Type of command.
     */
    private NotificationPresentationCommandType mCommandType = null;

    /**
     * Event ID.
     */
    private String mEventId = null;


    /**
     * Name of notification to be received by Notification.
     */
    private String mNotifiedItem;

    @Override
    public NotificationPresentationCommandType getCommandType() {
        // All three fields start as null, and nothing here requires a setter to run first, so each
        // getter may return null.
        return mCommandType;
    }

    /**
     * Sets a command type.
     *
     * @param commandType Command type
     */
    public void setCommandType(final NotificationPresentationCommandType commandType) {
        this.mCommandType = commandType;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

    /**
     * Sets event ID.
     *
     * @param eventId Event ID
     */
    public void setEventId(final String eventId) {
        this.mEventId = eventId;
    }

    @Override
    public String getNotifiedItem() {
        return mNotifiedItem;
    }

    /**
     * Sets name of notification to be received.
     *
     * @param notifiedItem Name of notification to be received.
     */
    public void setNotifiedItem(final String notifiedItem) {
        // This setter accepts null and overwrites any earlier value without a check.
        this.mNotifiedItem = notifiedItem;
    }
}
