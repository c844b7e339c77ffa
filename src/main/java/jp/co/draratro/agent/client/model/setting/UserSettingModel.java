package jp.co.draratro.agent.client.model.setting;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.common.contact.ContactHandler;
import com.draratro.csx.sagent.recipe.common.contact.ContactHandlerImpl;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.model.setting.UserSettingEvent.UserSettingEventType;
import jp.co.draratro.agent.client.utils.UidBase64;
import jp.co.draratro.agent.service.SAgentContract;

/**
 * Store settings for the user.
 */
public class UserSettingModel extends BaseModel {

    /** Preference using user settings. */
    private UserPreference mUserPref;

    private ContactHandler mContactHandler;

    /**
     * Default constructor initialize {@link UserPreference}
     *
     * @param context Application context.
     */
    public UserSettingModel(Context context) {
        super(context);
        PreferenceFactory prefFactory = PreferenceFactory.createFactory(context, context.getPackageName());
        mUserPref = (UserPreference) prefFactory.getPreference(UserPreference.class);

        Locale locale = context.getResources().getConfiguration().locale;
        // mUserPref must be assigned before the contract is seeded just below, because both seeded
        // values are read from it. Seeding runs on every construction and throws if the provider
        // lacks the "user_name" or "notification_app" row. The contact handler keeps the locale
        // that was configured when the model was built.
        mContactHandler = new ContactHandlerImpl(context, locale);

        // Initialize User Name in SAgentContract for Notification of SmartAgent App
        insertSAgentContractDB("user_name", getPhoneOwnerName());

        // Initialize notification app list in SAgentContract for Notification of SmartAgent App
        insertSAgentContractDB("notification_app",
                convertNotificationAppNameList(getNotificationAppList()));
    }

    /**
     * Get the phone owner name.
     *
     * @return The phone owner name.
     */
    public String getPhoneOwnerName() {
        return mUserPref.getStringValue("phone_owner_name_key");
    }

    /**
     * Set the phone owner name.
     *
     * @param name The phone owner name.
     */
    public void setPhoneOwnerName(String name) {
        // A null name fails here with NullPointerException before anything is read or written.
        Preconditions.checkNotNull(name);
        // An unchanged value returns early, so there is no redundant write and no REQUEST_UPDATE
        // event. The other compare-first setters follow the same rule.
        if (name.equals(getPhoneOwnerName())) {
            return;
        }
        mUserPref.setStringValue("phone_owner_name_key", name);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_PHONE_OWNER_NAME));
    }

    /**
     * Registered device identification information.
     * @return String
     */
    public String getNewsDeviceId() {
        // The device id is created lazily the first time it is asked for and then persisted, so
        // later calls return the same value.
        if (StringUtil.isEmpty(mUserPref.getStringValue("news_device_id_key"))) {
            UidBase64 uidBase64 = new UidBase64();
            mUserPref.setStringValue("news_device_id_key", uidBase64.getUidBase64().toString());
        }
        // The id is read back from the preference rather than taken from the generator, so the
        // caller always gets what was stored.
        return mUserPref.getStringValue("news_device_id_key");
    }

    /**
     * Exposes the method to allow. To determine the playback speed of TTS.
     *
     * @return Speech speed.
     */
    public int getSpeechSpeed() {
        return mUserPref.getIntValue("speech_speed_key");
    }

    /**
     * Determine the speed to allow the TTS playback.
     *
     * @param speed Speech speed.
     */
    public void setSpeechSpeed(int speed) {
        if (speed == getSpeechSpeed()) {
            return;
        }
        mUserPref.setIntValue("speech_speed_key", speed);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_SPEECH_SPEED));
    }

    /**
     * Exposes the method to allow the introduction of speech recognition start tone.
     *
     * @return Introduce tone of speech recognition start.
     */
    public boolean isSpeechRecognitionStartingVoiceEnabled() {
        return mUserPref.getBooleanValue("speech_recognition_starting_voice_key");
    }

    /**
     * Determine a introduce tone to the speech recognition start.
     *
     * @param bEnable Introduce tone of speech recognition start.
     */
    public void setSpeechRecognitionStartingVoiceEnabled(boolean bEnable) {
        if (bEnable == isSpeechRecognitionStartingVoiceEnabled()) {
            return;
        }
        mUserPref.setBooleanValue("speech_recognition_starting_voice_key", bEnable);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_SPEECH_RECOGNITION_STARTING_VOICE));
    }

    /**
     * Get currently selected temperature unit.
     *
     * @return Selected temperature unit.
     */
    public TemperatureUnit getTemperatureUnit() {
        return TemperatureUnit.fromInt(mUserPref.getIntValue("temperature_unit_key"));
    }

    /**
     * Get currently selected temperature unit. to {@link WeatherTemperatureType}
     *
     * @return {@link WeatherTemperatureType} of selected temperature unit.
     */
    public WeatherTemperatureType getWeatherTemperatureType() {
        TemperatureUnit unit = getTemperatureUnit();
        // Any unit other than CELSIUS or FAHRENHEIT yields null, so callers must handle a missing
        // weather type.
        if (unit == TemperatureUnit.CELSIUS) {
            return WeatherTemperatureType.CELSIUS;
        } else if (unit == TemperatureUnit.FAHRENHEIT) {
            return WeatherTemperatureType.FAHRENHEIT;
        } else {
            return null;
        }
    }

    /**
     * Set selected temperature unit.
     *
     * @param unit Selected temperature unit.
     */
    public void setTemperatureUnit(TemperatureUnit unit) {
        Preconditions.checkNotNull(unit);
        // Objects.equals is used so that a null from getTemperatureUnit() counts as a change
        // instead of failing.
        if (Objects.equals(getTemperatureUnit(), unit)) {
            return;
        }
        // Stored as the unit's int value, which getTemperatureUnit() maps back with
        // TemperatureUnit.fromInt.
        mUserPref.setIntValue("temperature_unit_key", unit.getValue());
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_TEMPERATURE_UNIT));
    }

    /**
     * Get the selected ringtone URI.
     *
     * @return Selected ringtone URI
     */
    public Uri getRingtoneUri() {
        return Uri.parse(mUserPref.getStringValue("ringtone_key"));
    }

    /**
     * Set the selected ringtone URI.
     *
     * @param uri Selected ringtone URI.
     */
    public void setRingtoneUri(Uri uri) {
        Preconditions.checkNotNull(uri);
        // Uri equality decides whether anything changed. The URI is then stored in string form,
        // and getRingtoneUri() parses it again.
        if (getRingtoneUri().equals(uri)) {
            return;
        }
        mUserPref.setStringValue("ringtone_key", uri.toString());
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_RINGTONE));
    }

    /**
     * Exposes the method to allow the using of SA personalized information.
     *
     * @return available.
     */
    public boolean isPrivacy() {
        return mUserPref.getBooleanValue("privacy_setting");
    }

    /**
     * Determine the use of personalized self-help information.
     *
     * @param enabled available.
     */
    public void setPrivacy(boolean enabled) {
        if (enabled == isPrivacy()) {
            return;
        }

        mUserPref.setBooleanValue("privacy_setting", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_PRIVACY));
    }

    /**
     * Get navi transit mode.
     *
     * @return Navi transit mode.
     */
    public String getNaviTransitMode() {
        return mUserPref.getStringValue("navi_transit_mode");
    }

    /**
     * Set navi transit mode.
     *
     * @param enabled Navi transit mode.
     */
    public void setNaviTransitMode(String enabled) {
        if (getNaviTransitMode().equals(enabled)) {
            return;
        }
        mUserPref.setStringValue("navi_transit_mode", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_NAVI_TRANSIT_MODE));
    }

    /**
     * Determine the title of the song read out or not.
     *
     * @param enabled song title speak.
     */
    public void setSongTitleSpeak(boolean enabled) {
        if (enabled == isSongTitleSpeak()) {
            return;
        }
        mUserPref.setBooleanValue("song_title_speak_type", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_SONG_TITLE_SPEAK));
    }

    /**
     * Song title is expected to read out or not.
     *
     * @return Song title is expected to read out or not.
     */
    public boolean isSongTitleSpeak() {
        return mUserPref.getBooleanValue("song_title_speak_type");
    }

    /**
     * Determine the availability of confirmation
     * of written when the communication.
     *
     * @return boolean
     */
    public boolean isCommConfirmRead() {
        return mUserPref.getBooleanValue("comm_read_confirm_key");
    }

    /**
     * Determine the availability of confirmation of reading when the communication.
     *
     * @param enabled available.
     */
    public void setCommConfirmRead(boolean enabled) {
        if (enabled == isCommConfirmRead()) {
            return;
        }
        mUserPref.setBooleanValue("comm_read_confirm_key", enabled);
        // Read, reply, send, readout, auto-reply, notify sound, suppression and both period
        // settings all post the same COMM_CONFIRM event, so a listener cannot tell from the event
        // which one changed.
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Is it possible to confirm when sending a reply of communications.
     *
     * @return available.
     */
    public boolean isCommConfirmReply() {
        return mUserPref.getBooleanValue("comm_reply_confirm_key");
    }

    /**
     * Determine the availability of confirmation when sending a reply of communications.
     *
     * @param enabled available.
     */
    public void setCommConfirmReply(boolean enabled) {
        if (enabled == isCommConfirmReply()) {
            return;
        }
        mUserPref.setBooleanValue("comm_reply_confirm_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
        // The contract row is updated after the event is posted. If that update throws, the
        // preference and the event have already taken effect.
        insertSAgentContractDB("reply_after_read_mode", enabled ? 1 : 0);
    }

    /**
     * Determine the availability of confirmation when sending a communication.
     *
     * @return available.
     */
    public boolean isCommConfirmSend() {
        return mUserPref.getBooleanValue("comm_send_confirm_key");
    }

    /**
     * Determine the availability of confirmation when sending a communication.
     *
     * @param enabled available.
     */
    public void setCommConfirmSend(boolean enabled) {
        if (enabled == isCommConfirmSend()) {
            return;
        }
        mUserPref.setBooleanValue("comm_send_confirm_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Is it possible to read confirmation when response of
     * the adjustment is completed communication.
     *
     * @return available.
     */
    public boolean isCommReadoutSent() {
        return mUserPref.getBooleanValue("comm_sent_readout_key");
    }

    /**
     * Determine the availability of confirmation
     * read out when turn on the communication.
     *
     * @param enabled available.
     */
    public void setCommReadoutSent(boolean enabled) {
        if (enabled == isCommReadoutSent()) {
            return;
        }
        mUserPref.setBooleanValue("comm_sent_readout_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Is able to perform the automatic reply.
     *
     * @return available.
     */
    public boolean isGenerateAutoReply() {
        return mUserPref.getBooleanValue("comm_generate_auto_reply_key");
    }

    /**
     * Determine the availability of the automatic reply.
     *
     * @param enabled available.
     */
    public void setGenerateAutoReply(boolean enabled) {
        if (enabled == isGenerateAutoReply()) {
            return;
        }
        mUserPref.setBooleanValue("comm_generate_auto_reply_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Is to play a sound when notifying the newly arrived messages.
     *
     * @return available.
     */
    public boolean isEnableNotifySound() {
        return mUserPref.getBooleanValue("comm_enable_notify_sound_key");
    }

    /**
     * Determine the availability of playing a sound when notifying the newly arrived messages.
     *
     * @param enabled availabled.
     */
    public void setEnableNotifySound(boolean enabled) {
        if (enabled == isEnableNotifySound()) {
            return;
        }
        mUserPref.setBooleanValue("comm_enable_notify_sound_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Whether or not to read out when receiving a new message reply.
     *
     * @return available.
     */
    public boolean isCommConfirmReplySuppressSystemUtterance() {
        return mUserPref.getBooleanValue("comm_confirm_reply_suppress_system_utterance_key");
    }

    /**
     * Determine whether reading reading out when receiving a new message reply.
     *
     * @param enabled available.
     */
    public void setCommConfirmReplySuppressSystemUtterance(boolean enabled) {
        if (enabled == isCommConfirmReplySuppressSystemUtterance()) {
            return;
        }
        mUserPref.setBooleanValue("comm_confirm_reply_suppress_system_utterance_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Get the settings of the period can reply to.
     *
     * @return The settings of the period can reply to.
     */
    public int getCanReplyPeriod() {
        return mUserPref.getIntValue("comm_can_reply_period_key");
    }

    /**
     * The settings for a can reply to determine the time since the received.
     *
     * @param periodMinute The settings of the period can reply to.
     */
    public void setCanReplyPeriod(int periodMinute) {
        if (periodMinute == getCanReplyPeriod()) {
            return;
        }
        mUserPref.setIntValue("comm_can_reply_period_key", periodMinute);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Get the settings of the period confirmation can skip.
     *
     * @return period
     */
    public int getReplySkipConfirmPeriod() {
        return mUserPref.getIntValue("comm_reply_skip_confirm_period");
    }

    /**
     * The settings for a confirmation can skip is determined time since the received.
     *
     * @param periodMinute The settings of the period confirmation can skip.
     */
    public void setReplySkipConfirmPeriod(int periodMinute) {
        if (periodMinute == getReplySkipConfirmPeriod()) {
            return;
        }
        mUserPref.setIntValue("comm_reply_skip_confirm_period", periodMinute);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * When you 'quick setting'
     * of TTS confirmation setting on the 'call and SNS reply of the menu,
     * sets the corresponding to the type.
     *
     * @param type Set to the type.
     */
    public void setCommAutoSetting(int type) {
        // Quick settings write every listed communication preference directly, without the
        // per-setter change checks, and post one event for the whole batch. Any type other than 0
        // or 1 writes nothing, posts nothing and leaves quick_mode as it was.
        switch (type) {
            case 0:
                // Type 0 keeps send confirmation on and system utterance unsuppressed. Type 1
                // differs only in turning send confirmation off and suppression on. Both set a 5
                // minute reply period and a 0 skip period, and neither touches
                // comm_reply_confirm_key.
                mUserPref.setBooleanValue("comm_read_confirm_key", false);
                mUserPref.setBooleanValue("comm_send_confirm_key", true);
                mUserPref.setBooleanValue("comm_sent_readout_key", false);
                mUserPref.setBooleanValue("comm_generate_auto_reply_key", false);
                mUserPref.setBooleanValue("comm_enable_notify_sound_key", true);
                mUserPref.setBooleanValue("comm_confirm_reply_suppress_system_utterance_key", false);
                mUserPref.setIntValue("comm_can_reply_period_key", 5);
                mUserPref.setIntValue("comm_reply_skip_confirm_period", 0);
                postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
                // quick_mode receives the type number after the event is posted. If this update
                // throws, the preferences are already changed.
                insertSAgentContractDB("quick_mode", type);
                break;
            case 1:
                mUserPref.setBooleanValue("comm_read_confirm_key", false);
                mUserPref.setBooleanValue("comm_send_confirm_key", false);
                mUserPref.setBooleanValue("comm_sent_readout_key", false);
                mUserPref.setBooleanValue("comm_generate_auto_reply_key", false);
                mUserPref.setBooleanValue("comm_enable_notify_sound_key", true);
                mUserPref.setBooleanValue("comm_confirm_reply_suppress_system_utterance_key", true);
                mUserPref.setIntValue("comm_can_reply_period_key", 5);
                mUserPref.setIntValue("comm_reply_skip_confirm_period", 0);
                postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
                insertSAgentContractDB("quick_mode", type);
        }
    }

    /**
     * Is function available to notification.
     *
     * @return available.
     */
    public boolean isNotificationFunction() {
        return mUserPref.getBooleanValue("notification_function_key");
    }

    /**
     * Determine the availability of function the notification.
     *
     * @param enabled availabled.
     */
    public void setNotificationFunction(boolean enabled) {
        if (enabled == isNotificationFunction()) {
            return;
        }
        mUserPref.setBooleanValue("notification_function_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_NOTIFICATION_SETTING));
        // As with reply confirmation, voice_notification_all is written as 1 or 0 after the event,
        // so a failure here leaves the preference changed.
        insertSAgentContractDB("voice_notification_all", enabled ? 1 : 0);
    }

    /**
     * Get application list can notification.
     *
     * @return The list packageName and application name application list to notification.
     */
    public Map<String, String> getNotificationAppList() {
        String notificationAppStr = mUserPref.getStringValue("notification_app_list_key");
        Map<String, String> notificationAppMap = (Map<String, String>) SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(notificationAppStr, new TypeToken<Map<String, String>>() {
                }.getType());
        // A null from deserializing becomes an empty immutable map. This method never returns
        // null, which the constructor relies on when it passes the result to
        // convertNotificationAppNameList.
        if (notificationAppMap == null) {
            return Collections.emptyMap();
        }
        return notificationAppMap;
    }

    /**
     * Determine the availability of application for notification.
     *
     * @param notificationAppMap The list packageName and application name application list to notification.
     */
    public void setNotificationAppList(Map<String, String> notificationAppMap) {
        SAgentCharacterBasedSerializer serializer =
                (SAgentCharacterBasedSerializer) SAgentSerialization
                        .createSerializer(DefaultSpec.SIMPLEJSON_1);
        String newNotificationAppStr = serializer.serializeToString(notificationAppMap);

        String oldNotificationAppStr = mUserPref.getStringValue("notification_app_list_key");

        // A null serialization and a null stored string both compare as "". Change is detected on
        // the serialized text, not on map contents, so the same entries serialized in another
        // order count as a change.
        if (newNotificationAppStr == null) {
            newNotificationAppStr = "";
        }
        if (newNotificationAppStr.equals(oldNotificationAppStr == null ? "" : oldNotificationAppStr)) {
            return;
        }
        mUserPref.setStringValue("notification_app_list_key", newNotificationAppStr);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_NOTIFICATION_SETTING));
        // Only the package names reach the contract; the app names in the map values are not sent.
        insertSAgentContractDB("notification_app", convertNotificationAppNameList(notificationAppMap));
    }

    /**
     * Get can notification mail filter list.
     *
     * @return email address to notification.
     */
    public List<CommunicationMailFilterData> getMailFilterList() {
        String notificationMailFilterStr = mUserPref.getStringValue("notification_mail_filter_list_key");

        List<CommunicationMailFilterData> notificationMailFilterList = (List<CommunicationMailFilterData>) SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(notificationMailFilterStr, new TypeToken<List<CommunicationMailFilterData>>() {
                }.getType());

        if (notificationMailFilterList != null) {
            // The list is returned read-only; callers must copy it before editing. A null from
            // deserializing yields an empty list instead.
            return Collections.unmodifiableList(notificationMailFilterList);
        }
        return Collections.emptyList();
    }

    /**
     * Set the notification mail filter list.
     *
     * @param mailFilterList email address to notification.
     */
    public void setMailFilterList(List<CommunicationMailFilterData> mailFilterList) {
        SAgentCharacterBasedSerializer serializer =
                (SAgentCharacterBasedSerializer) SAgentSerialization
                        .createSerializer(DefaultSpec.SIMPLEJSON_1);
        String newNotificationMailFilterListStr = serializer.serializeToString(mailFilterList);

        String oldNotificationMailFilterListStr = mUserPref.getStringValue("notification_mail_filter_list_key");

        if (newNotificationMailFilterListStr == null) {
            newNotificationMailFilterListStr = "";
        }
        if (newNotificationMailFilterListStr.equals(
                oldNotificationMailFilterListStr == null ? "" : oldNotificationMailFilterListStr)) {
            return;
        }

        mUserPref.setStringValue("notification_mail_filter_list_key", newNotificationMailFilterListStr);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_MAIL_FILTER_LIST));
    }

    /**
     * Is the filter function available.
     *
     * @return available.
     */
    public boolean isMailFilter() {
        return mUserPref.getBooleanValue("notification_is_mail_filter_key");
    }

    /**
     * Determine the availability of filter function.
     *
     * @param enabled availabled.
     */
    public void setMailFilter(boolean enabled) {
        // Unlike most setters, this always writes and always posts the event, even when the value
        // is unchanged.
        mUserPref.setBooleanValue("notification_is_mail_filter_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_MAIL_FILTER_SETTING));
    }

    /**
     * Concatenate list packageName application list to notification.
     *
     * @param notificationAppMap list packageName application list to notification.
     */
    private String convertNotificationAppNameList(Map<String, String> notificationAppMap) {
        // Each package name is followed by ';', including the last. {"a.b"->"A", "c.d"->"C"} gives
        // "a.b;c.d;" in the map's key iteration order, and an empty map gives "".
        StringBuilder contractNotificationAppStr = new StringBuilder("");
        for (String pkgName : notificationAppMap.keySet()) {
            contractNotificationAppStr.append(pkgName).append(";");
        }
        return contractNotificationAppStr.toString();
    }

    /**
     * Exposes the method to allow the start of the application.
     *
     * @return start app.
     */
    public int getMapApp() {
        return mUserPref.getIntValue("map_app_list_key");
    }

    /**
     * Allow for determining the method of the navigation application.
     *
     * @param enabled available.
     */
    public void setMapApp(int enabled) {
        if (enabled == getMapApp()) {
            return;
        }
        mUserPref.setIntValue("map_app_list_key", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_MAP_APP));
    }

    /**
     * Exposes the method to enabled of the navigation setting menu.
     *
     * @return enabled.
     */
    public boolean getNaviTransitModeEveryTime() {
        return mUserPref.getBooleanValue("map_navi_transit_mode_every_time");
    }

    /**
     * Allow for determining the method of the navigation setting menu.
     *
     * @param enabled available.
     */
    public void setNaviTransitModeEveryTime(boolean enabled) {
        if (enabled == getNaviTransitModeEveryTime()) {
            return;
        }
        mUserPref.setBooleanValue("map_navi_transit_mode_every_time", enabled);
        postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_MAP_NAVI_TRANSIT_MODE_EVERY_TIME));
    }

    /**
     * Exposes the method to allow to use startup the application list.
     *
     * @return list utterance.
     */
    public String getAppLaunchUtterancePackageList() {
        return mUserPref.getStringValue("app_launch_list_key");
    }

    /**
     * Allow for determining the method of using the application utterance list.
     *
     * @param packageList list utterance.
     */
    public void setAppLaunchUtterancePackageList(String packageList) {
        // Stored without a change check and without posting an event.
        mUserPref.setStringValue("app_launch_list_key", packageList);
    }

    /**
     * Exposes a method to get the last time of startup put sound.
     *
     * @return time.
     */
    public long getSummaryInfoLastStartupTime() {
        return mUserPref.getLongValue("summary_info_last_startup_time_key");
    }

    /**
     * Allow for determining the method of the last time of startup put sound.
     *
     * @param time time.
     */
    public void setSummaryInfoLastStartupTime(long time) {
        // Stored without a change check and without posting an event.
        mUserPref.setLongValue("summary_info_last_startup_time_key", time);
    }

    /**
     * Exposes the method to play the summary information of the functions ON OFF.
     *
     * @return available.
     */
    public boolean isSummaryInfoPutEarReadFunction() {
        return mUserPref.getBooleanValue("summary_info_function_key");
    }

    /**
     * Allow for determining the method of the summary information playback function.
     *
     * @param enabled available.
     */
    public void setSummaryInfoPutEarReadFunction(boolean enabled) {
        // This writes without a change check and posts no event, but it always updates
        // greeting_message_all to 1 or 0; a contract failure propagates.
        mUserPref.setBooleanValue("summary_info_function_key", enabled);
        insertSAgentContractDB("greeting_message_all", enabled ? 1 : 0);
    }

    /**
     * Whether or not to broadcast summary information at startup time.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentTime() {
        // The summary content flags share one int bitmask: time 1, weather 2, battery 4, calendar
        // 8, greeting at begin 64, greeting at end 128, missed call 256, missed SMS 512 and news
        // 1024. Each getter and its setter must use the same bit.
        return isEnableSummaryInfoContent(1);
    }

    /**
     * Whether or not to broadcast summary information at startup weather.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentWeather() {
        return isEnableSummaryInfoContent(2);
    }

    /**
     * Whether or not to broadcast summary information at startup battery.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentBatteryLevel() {
        return isEnableSummaryInfoContent(4);
    }

    /**
     * Whether or not to broadcast summary information at startup calendar event.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentCalendarEvent() {
        return isEnableSummaryInfoContent(8);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at begin.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentGreetingAtBegin() {
        return isEnableSummaryInfoContent(64);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at missed call.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentGreetingMissedCall() {
        return isEnableSummaryInfoContent(256);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at missed sms.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentGreetingMissedSms() {
        return isEnableSummaryInfoContent(512);
    }

    /**
     * Whether or not to broadcast summary information at startup news.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentGreetingNews() {
        return isEnableSummaryInfoContent(1024);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at end.
     *
     * @return enabled.
     */
    public boolean isEnableSummaryInfoContentGreetingAtEnd() {
        return isEnableSummaryInfoContent(128);
    }

    /**
     * Whether or not to broadcast startup time summary information.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentTime(boolean enabled) {
        setSummaryInfoContentFlag(1, enabled);
    }

    /**
     * Whether or not to broadcast startup weather summary information.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentWeather(boolean enabled) {
        setSummaryInfoContentFlag(2, enabled);
    }

    /**
     * Whether or not to broadcast summary information at startup battery level.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentBatteryLevel(boolean enabled) {
        setSummaryInfoContentFlag(4, enabled);
    }

    /**
     * Whether or not to broadcast summary information at startup of calendar event.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentCalendarEvent(boolean enabled) {
        setSummaryInfoContentFlag(8, enabled);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at begin.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentGreetingAtBegin(boolean enabled) {
        setSummaryInfoContentFlag(64, enabled);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at missed call.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentGreetingMissedCall(boolean enabled) {
        setSummaryInfoContentFlag(256, enabled);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at missed sms.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentGreetingMissedSms(boolean enabled) {
        setSummaryInfoContentFlag(512, enabled);
    }

    /**
     * Whether or not to broadcast summary information at startup news.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentGreetingNews(boolean enabled) {
        setSummaryInfoContentFlag(1024, enabled);
    }

    /**
     * Whether or not to broadcast summary information at startup greeting at end.
     *
     * @param enabled availabled.
     */
    public void setSummaryInfoContentGreetingAtEnd(boolean enabled) {
        setSummaryInfoContentFlag(128, enabled);
    }

    /**
     * Allow the deployment of the specified summary information type for preferences.
     *
     * @param type the desired set type.
     * @return enabled.
     */
    private boolean isEnableSummaryInfoContent(int type) {
        // A content is on when its bit is set. With a stored 6, type 4 gives 6 & 4 = 4, so true;
        // type 8 gives 0, so false. The type should be a single bit, since a mask like 6 reports
        // true when either bit is set.
        int flag = mUserPref.getIntValue("summary_info_content_setting_key");
        flag = flag & type;
        return flag != 0;
    }

    /**
     * Method to set the type of summary information.
     *
     * @param type intended to be set a flag type.
     * @param enabled intended to be set a flag value.
     */
    private void setSummaryInfoContentFlag(int type, boolean enabled) {
        int flag = mUserPref.getIntValue("summary_info_content_setting_key");
        if (enabled) {
            // Setting ORs the bit in (4 | 2 = 6) and clearing ANDs with its complement (6 & ~2 =
            // 4). Other bits are left untouched.
            flag = flag | type;
        } else {
            flag = flag & (~type);
        }
        // The mask is always written and copied to greeting_message_flags, even when unchanged. No
        // event is posted for summary content changes.
        mUserPref.setIntValue("summary_info_content_setting_key", flag);
        insertSAgentContractDB("greeting_message_flags", flag);
    }

    /**
     * Insert Contract DB.
     *
     * @param key
     * @param value
     */
    private void insertSAgentContractDB(final String key, final String value) {
        // Both overloads put the value into the provider's "value" column; boolean settings arrive
        // here as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("value", value);

        insertSAgentContractDB(key, values);
    }

    /**
     * Insert Contract DB.
     *
     * @param key
     * @param value
     */
    private void insertSAgentContractDB(final String key, final Integer value) {
        ContentValues values = new ContentValues();
        values.put("value", value);

        insertSAgentContractDB(key, values);
    }

    /**
     * Insert Contract DB.
     *
     * @param key
     * @param values
     */
    private void insertSAgentContractDB(final String key, final ContentValues values) {
        // The provider row is only updated, never inserted. Each contract key must already have
        // exactly one row, or this method throws.
        final String selection = "key = ?";
        final String[] selectionArgs = new String[]{key};
        // Update value for the key in the content provider.
        final Uri uri = SAgentContract.Preferences.getContentUri(getContext());
        // The row is matched on its key column, and the given ContentValues are written into that
        // row through the content resolver on the calling thread.
        final int count = getContext().getContentResolver().update(uri, values, selection, selectionArgs);
        // Zero rows means the key was never seeded and more than one means duplicate keys; both
        // throw SAgentException. Because no method here declares it, it is unchecked. It
        // propagates out of every public setter that reaches here, after the preference was
        // written and any event was posted.
        if (count != 1) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Failed update " + key + " in the content provider.");
        }
    }

    /**
     * Set location information of weather.
     *
     * @param id Weather location id.
     * @param name Weather location name.
     */
    public void setWeatherLocation(String id, String name) {
        // The id and the name are compared and written separately, but one event covers the change
        // whether one or both of them changed.
        boolean doNotify = false;
        if (!getWeatherLocationId().equals(id)) {
            mUserPref.setStringValue("weather_location_id_key", id);
            doNotify = true;
        }
        if (!getWeatherLocationName().equals(name)) {
            mUserPref.setStringValue("weather_location_name_key", name);
            doNotify = true;
        }

        if (doNotify) {
            postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_WEATHER_LOCATION));
        }
    }

    /**
     * Get the location ID for the weather.
     *
     * @return Weather location id.
     */
    public String getWeatherLocationId() {
        return mUserPref.getStringValue("weather_location_id_key");
    }

    /**
     * Get the location name for the weather.
     *
     * @return Weather location name.
     */
    public String getWeatherLocationName() {
        return mUserPref.getStringValue("weather_location_name_key");
    }

    /**
     * Get news selected categories.
     *
     * @return Category selection is complete.
     */
    public List<String> getNewsCategoryList() {
        String newsCategoryListStr = mUserPref.getStringValue("news_category_list_key");

        List<String> newsCategoryList = (List<String>) SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(newsCategoryListStr, new TypeToken<List<String>>() {
                }.getType());
        if (newsCategoryList != null) {
            // The list is returned read-only; callers must copy it before editing.
            return Collections.unmodifiableList(newsCategoryList);
        }
        return Collections.emptyList();
    }

    /**
     * Set the category selection is complete.
     *
     * @param newsCategoryNameList Category selection is complete.
     */
    public void setNewsCategoryList(List<String> newsCategoryNameList) {
        SAgentCharacterBasedSerializer serializer =
                (SAgentCharacterBasedSerializer) SAgentSerialization
                        .createSerializer(DefaultSpec.SIMPLEJSON_1);
        String newsCategoryNameListStr = serializer.serializeToString(newsCategoryNameList);

        String oldNewsCategoryListStr = mUserPref.getStringValue("news_category_list_key");

        // null and "" are treated as equal on both sides before comparing.
        if ((newsCategoryNameListStr == null ? "" : newsCategoryNameListStr)
                .equals(oldNewsCategoryListStr == null ? "" : oldNewsCategoryListStr)) {
            return;
        }
        // A list that serializes to null or to an empty string is neither stored nor announced, so
        // the previously stored categories stay in place.
        if (newsCategoryNameListStr != null && !(newsCategoryNameListStr.isEmpty())) {
            mUserPref.setStringValue("news_category_list_key", newsCategoryNameListStr);
            postEvent(new UserSettingEvent(UserSettingEventType.REQUEST_UPDATE_NEWS_CATEGORY_ORDER));
        }
    }
}
