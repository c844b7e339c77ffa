package jp.co.draratro.agent.client.model.Accessory;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * This class is an accessory event.
 */
public class AccessoryEvent implements ModelEventObject {
    /**
     * Type of accessory event.
     */
    public enum AccessoryEventType {
        /** availability of the accessory changed. */
        AVAILABLE_STATUS_CHANGED,
        /** headset control states changed. */
        HEADSET_CONTROL_STATE_CHANGED,
        /** a2dp control states changed. */
        A2DP_CONTROL_STATE_CHANGED,
        /** connected headset device changed. */
        HEADSET_DEVICE_CHANGED,
        /** phone mic/speaker selection changed. */
        MIC_SPEAKER_SELECTION_CHANGED,
        /** audio focus changed. */
        AUDIO_FOCUS_CHANGE,
        /** headset audio disconnected unexpectedly. */
        HEADSET_AUDIO_DISCONNECTED_UNEXPECTEDLY,
        /** headset audio disconnected by Google Now. */
        HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW
    }

    private final AccessoryEventType mEventType;

    /**
     * Constructor.
     * @param eventType event type
     */
    public AccessoryEvent(AccessoryEventType eventType) {
        mEventType = eventType;
    }

    /**
     * Gets event type.
     * @return event type
     */
    public AccessoryEventType getEventType() {
        return mEventType;
    }
}
