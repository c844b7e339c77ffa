package jp.co.draratro.agent.client.model.voice;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * This class is a voice event.
 */
public class VoiceEvent implements ModelEventObject {
    /**
     * Type of voice event.
     */
    public enum VoiceEventType {
        /** The type when voice change requested. */
        REQUEST_CHANGE,
        /** The type when voice change completed. */
        CHANGE_COMPLETED,
        /** The type when voice change failed. */
        CHANGE_FAILED,
        /** The type when voice added. */
        ADDED,
        /** The type when voice removed. */
        REMOVED,
        /** The type when voice updated. */
        UPDATED;
    }

    /**
     * Fixed at construction, with no setter. Null is not rejected.
     */
    private VoiceEventType mEventType;
    /**
     * Stays null unless setSwitchedVoiceName is called. Nothing here requires it for any event
     * type.
     */
    private String mSwitchedVoiceName;

    /**
     * Constructor.
     * @param eventType event type
     */
    public VoiceEvent(VoiceEventType eventType) {
        this.mEventType = eventType;
    }

    /**
     * Gets switched voice name.
     * @return switched voice name
     */
    public String getSwitchedVoiceName() {
        return mSwitchedVoiceName;
    }

    /**
     * Sets switched voice name.
     * @param voiceName switched voice name
     */
    public void setSwitchedVoiceName(String voiceName) {
        mSwitchedVoiceName = voiceName;
    }

    /**
     * Gets event type.
     * @return event type
     */
    public VoiceEventType getEventType() {
        return mEventType;
    }
}
