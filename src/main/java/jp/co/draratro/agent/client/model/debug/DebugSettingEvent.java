package jp.co.draratro.agent.client.model.debug;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * This class is a debug setting event.
 */
public class DebugSettingEvent implements ModelEventObject {
    /**
     * Type of a debug setting event.
     */
    public enum DebugSettingEventType {
        UPDATE_CORE_SERVER_URL,
        UPDATE_CORE_SERVER_PORT,
        UPDATE_CONFIG_URL,
        UPDATE_VISIBLE_DEBUG_WIDGET,
        UPDATE_DEVICE_TYPE,
        UPDATE_DIALOG_TYPE,
        UPDATE_CONFIRM_TYPE,
        UPDATE_READ_TYPE,
        UPDATE_OUTPUT_LOG_LEVEL,
        UPDATE_SPEECH_RECOGNIZER_TYPE,
        UPDATE_RESPONSE_UNSUPPORTED_SETTING,
        UPDATE_RESPONSE_NOVOICE_DETECTED_SETTING
    }

    private final DebugSettingEventType mEventType;

    /**
     * Constructor.
     * @param eventType event type
     */
    public DebugSettingEvent(DebugSettingEventType eventType) {
        mEventType = eventType;
    }

    /**
     * Gets event type.
     * @return event type
     */
    public DebugSettingEventType getEventType() {
        return mEventType;
    }
}
