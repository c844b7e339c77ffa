package jp.co.draratro.agent.client.model.oobe;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * This class is an OOBE event.
 */
public class OobeEvent implements ModelEventObject {
    /**
     * Type of an OOBE event.
     */
    public enum OobeEventType {
        REQUEST_UPDATE_IS_OOBE
    }

    private final OobeEventType mEventType;

    /**
     * Constructor.
     * @param eventType event type
     */
    public OobeEvent(OobeEventType eventType) {
        mEventType = eventType;
    }

    /**
     * Gets event type.
     * @return event type
     */
    public OobeEventType getEventType() {
        return mEventType;
    }
}
