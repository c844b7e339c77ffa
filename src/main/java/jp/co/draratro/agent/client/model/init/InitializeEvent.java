package jp.co.draratro.agent.client.model.init;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * This class is an initialize event.
 */
public class InitializeEvent implements ModelEventObject {
    /**
     * Type of an initialize event.
     */
    public enum InitializeEventType {
        STARTED,
        COMPLETED,
        FAILED
    }

    private final InitializeEventType mEventType;

    /**
     * Constructor.
     * @param eventType event type
     */
    public InitializeEvent(InitializeEventType eventType) {
        mEventType = eventType;
    }

    /**
     * Gets event type.
     * @return event type
     */
    public InitializeEventType getEventType() {
        return mEventType;
    }
}
