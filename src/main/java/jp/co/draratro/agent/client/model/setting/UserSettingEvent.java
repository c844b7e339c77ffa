package jp.co.draratro.agent.client.model.setting;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * User setting event class
 */
public class UserSettingEvent implements ModelEventObject {

    /** Event type */
    private UserSettingEventType mEventType;

    /**
     * Constructor
     * @param type Event type
     */
    public UserSettingEvent(final UserSettingEventType type) {
        // The type is stored exactly as passed and null is not rejected. A switch on a null type
        // would throw NullPointerException.
        mEventType = type;
    }

    /**
     * Gets event type
     * @return Event type
     */
    public UserSettingEventType getEventType() {
        // The type is the only data the event carries; it holds no new setting value.
        return mEventType;
    }

    /** Event type */
    public enum UserSettingEventType {
        /** Request update speech speed */
        REQUEST_UPDATE_SPEECH_SPEED,
        /** Request update speech recognition starting voice  */
        REQUEST_UPDATE_SPEECH_RECOGNITION_STARTING_VOICE,
        /** Request update temperature unit */
        REQUEST_UPDATE_TEMPERATURE_UNIT,
        /** Request update ringtone */
        REQUEST_UPDATE_RINGTONE,
        /** Request update privacy */
        REQUEST_UPDATE_PRIVACY,
        /** Request update navi transit mode */
        REQUEST_UPDATE_NAVI_TRANSIT_MODE,
        /** Request update song title speak */
        REQUEST_UPDATE_SONG_TITLE_SPEAK,
        /** Request update comm confirm */
        REQUEST_UPDATE_COMM_CONFIRM,
        /** Request update notification setting */
        REQUEST_UPDATE_NOTIFICATION_SETTING,
        /** Request update map application */
        REQUEST_UPDATE_MAP_APP,
        /** Request update navi transit mode every time */
        REQUEST_UPDATE_MAP_NAVI_TRANSIT_MODE_EVERY_TIME,
        /** Request update weather location */
        REQUEST_UPDATE_WEATHER_LOCATION,
        /** Request update mail filter setting */
        REQUEST_UPDATE_MAIL_FILTER_SETTING,
        /** Request update mail filter list */
        REQUEST_UPDATE_MAIL_FILTER_LIST,
        /** Request update phone owner name */
        REQUEST_UPDATE_PHONE_OWNER_NAME,
        /** Request update news category order */
        REQUEST_UPDATE_NEWS_CATEGORY_ORDER,
    }

}
