/*
 * Declares the keys of the user's stored settings and registers a typed default for each one when
 * constructed. The default for the notification app list is computed first: installed applications
 * are matched against a recommended package list from resources, giving a map of package name to
 * label. That map is serialized to a JSON string before registration, so the setting itself is
 * stored as text. Constructing an instance therefore queries the package manager and the app
 * resources.
 */
package jp.co.draratro.agent.client.model.setting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.util.preference.Preference;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;

/**
 * User preference class
 *
 */
public class UserPreference extends Preference {

    /** preference key */
    public static final String LOCALE_KEY = "locale_key";
    /** preference key */
    public static final String ARCHIVE_KEY = "archive_key";
    /** preference key */
    public static final String PREVIOUS_LOCALE_KEY = "previous_locale_key";
    /** preference key */
    public static final String PREVIOUS_ARCHIVE_KEY = "previous_archive_key";
    /** preference key */
    public static final String PREVIOUS_DISPLAY_VOICE_KEY = "previous_display_voice_key";
    /** preference key */
    public static final String PHONE_OWNER_NAME_KEY = "phone_owner_name_key";
    /** preference key */
    public static final String NEWS_DEVICE_ID_KEY = "news_device_id_key";
    // user setting
    /** user setting key */
    public static final String SPEECH_SPEED_KEY = "speech_speed_key";
    /** user setting key */
    public static final String SPEECH_RECOGNITION_STARTING_VOICE_KEY = "speech_recognition_starting_voice_key";
    /** user setting key */
    public static final String TEMPERATURE_UNIT_KEY = "temperature_unit_key";
    /** user setting key */
    public static final String RINGTONE_KEY = "ringtone_key";
    /** user setting key */
    public static final String PRIVACY_KEY = "privacy_setting";
    /** user setting key */
    public static final String NAVI_TRANSIT_MODE_KEY = "navi_transit_mode";
    /** user setting key */
    public static final String SONG_TITLE_SPEAK_KEY = "song_title_speak_type";
    /** user setting key */
    public static final String COMM_READ_CONFIRM_KEY = "comm_read_confirm_key";
    /** user setting key */
    public static final String COMM_REPLY_CONFIRM_KEY = "comm_reply_confirm_key";
    /** user setting key */
    public static final String COMM_SEND_CONFIRM_KEY = "comm_send_confirm_key";
    /** user setting key */
    public static final String COMM_GENERATE_AUTO_REPLY_KEY = "comm_generate_auto_reply_key";
    /** user setting key */
    public static final String COMM_ENABLE_NOTIFY_SOUND_KEY = "comm_enable_notify_sound_key";
    /** user setting key */
    public static final String COMM_SENT_READOUT_KEY = "comm_sent_readout_key";
    /** user setting key */
    public static final String COMM_CONFIRM_REPLY_SUPPRESS_SYSTEM_UTTERANCE_KEY = "comm_confirm_reply_suppress_system_utterance_key";
    /** user setting key */
    public static final String COMM_CAN_REPLY_PERIOD_KEY = "comm_can_reply_period_key";
    /** user setting key */
    public static final String COMM_REPLY_SKIP_CONFIRM_PERIOD_KEY = "comm_reply_skip_confirm_period";
    /** user setting key */
    public static final String NOTIFICATION_FUNCTION_KEY = "notification_function_key";
    /** user setting key */
    public static final String NOTIFICATION_APP_LIST_KEY = "notification_app_list_key";
    /** user setting key */
    public static final String NOTIFICATION_MAIL_FILTER_LIST_KEY = "notification_mail_filter_list_key";
    /** user setting key */
    public static final String NOTIFICATION_IS_MAIL_FILTER_KEY = "notification_is_mail_filter_key";
    /** user setting key */
    public static final String MAP_APP_LIST_KEY = "map_app_list_key";
    /** user setting key */
    public static final String APP_LAUNCH_LIST_KEY = "app_launch_list_key";
    /** user setting key */
    public static final String MAP_NAVI_TRANSIT_MODE_EVERY_TIME_KEY = "map_navi_transit_mode_every_time";
    /** user setting key */
    public static final String SUMMARY_INFO_LAST_STARTUP_TIME_KEY = "summary_info_last_startup_time_key";
    /** user setting key */
    public static final String SUMMARY_INFO_FUNCTION_KEY = "summary_info_function_key";
    /** user setting key */
    public static final String SUMMARY_INFO_CONTENT_SETTING_KEY = "summary_info_content_setting_key";
    /** user setting key */
    public static final String WEAHTER_LOCATION_ID_KEY = "weather_location_id_key";
    /** user setting key */
    public static final String WEATHER_LOCATION_NAME_KAY = "weather_location_name_key";
    /** user setting key */
    public static final String CONFIG_CHECK_TIME_KEY = "config_check_time_key";
    /** user setting key */
    public static final String NEWS_CATEGORY_LIST_KEY = "news_category_list_key";

    /**
     * Constructor
     * @param preferenceName preference name
     * @param context Context
     */
    public UserPreference(final String preferenceName, final Context context) {
        // The base class is set up with the name and context before any setting is registered on
        // it.
        super(preferenceName, context);

        // Built before the registrations because its serialized form is the default of the
        // notification app list below; this scans installed packages on the constructing thread.
        Map<String, String> notificationApplicationList = this.getDefaultNotificationAppList(context);

        // Preset locale
        registerSetting(new PreferenceSetting<String>(LOCALE_KEY, Locale.ROOT.toString()));
        // Preset archive prefix.
        registerSetting(new PreferenceSetting<String>(ARCHIVE_KEY, ""));

        // These history and identity settings default to an empty string rather than null.
        registerSetting(new PreferenceSetting<String>(PREVIOUS_LOCALE_KEY, ""));
        registerSetting(new PreferenceSetting<String>(PREVIOUS_ARCHIVE_KEY, ""));
        registerSetting(new PreferenceSetting<String>(PREVIOUS_DISPLAY_VOICE_KEY, ""));
        registerSetting(new PreferenceSetting<String>(PHONE_OWNER_NAME_KEY, ""));
        registerSetting(new PreferenceSetting<String>(NEWS_DEVICE_ID_KEY, ""));

        // Integer, boolean and string settings are registered with the Java type of their default,
        // so each key's stored type is fixed here.
        registerSetting(new PreferenceSetting<Integer>(SPEECH_SPEED_KEY, 100));
        registerSetting(new PreferenceSetting<Boolean>(SPEECH_RECOGNITION_STARTING_VOICE_KEY, true));
        // Defaults to -1.
        registerSetting(new PreferenceSetting<Integer>(TEMPERATURE_UNIT_KEY, -1));
        registerSetting(new PreferenceSetting<String>(RINGTONE_KEY, ""));
        registerSetting(new PreferenceSetting<Boolean>(PRIVACY_KEY, false));
        registerSetting(new PreferenceSetting<String>(NAVI_TRANSIT_MODE_KEY, ""));
        registerSetting(new PreferenceSetting<Boolean>(SONG_TITLE_SPEAK_KEY, false));
        registerSetting(new PreferenceSetting<Boolean>(COMM_READ_CONFIRM_KEY, false));
        registerSetting(new PreferenceSetting<Boolean>(COMM_REPLY_CONFIRM_KEY, false));
        registerSetting(new PreferenceSetting<Boolean>(COMM_SEND_CONFIRM_KEY, true));
        registerSetting(new PreferenceSetting<Boolean>(COMM_GENERATE_AUTO_REPLY_KEY, false));
        registerSetting(new PreferenceSetting<Boolean>(COMM_ENABLE_NOTIFY_SOUND_KEY, true));
        registerSetting(new PreferenceSetting<Boolean>(COMM_SENT_READOUT_KEY, false));
        registerSetting(new PreferenceSetting<Boolean>(COMM_CONFIRM_REPLY_SUPPRESS_SYSTEM_UTTERANCE_KEY, false));
        // Defaults to 5, while the skip period on the next line defaults to 0.
        registerSetting(new PreferenceSetting<Integer>(COMM_CAN_REPLY_PERIOD_KEY, 5));
        registerSetting(new PreferenceSetting<Integer>(COMM_REPLY_SKIP_CONFIRM_PERIOD_KEY, 0));
        registerSetting(new PreferenceSetting<Boolean>(NOTIFICATION_FUNCTION_KEY, true));
        // The default is the JSON text of the recommended apps that are installed, or an empty
        // string if serialization yields null.
        registerSetting(new PreferenceSetting<String>(NOTIFICATION_APP_LIST_KEY, convertJsonStr(notificationApplicationList)));
        registerSetting(new PreferenceSetting<String>(NOTIFICATION_MAIL_FILTER_LIST_KEY, ""));
        registerSetting(new PreferenceSetting<Boolean>(NOTIFICATION_IS_MAIL_FILTER_KEY, false));
        // Registered as an Integer with default 0, not as a string list.
        registerSetting(new PreferenceSetting<Integer>(MAP_APP_LIST_KEY, 0));
        registerSetting(new PreferenceSetting<String>(APP_LAUNCH_LIST_KEY, ""));
        // The default comes from a boolean resource, so it can differ by resource configuration
        // instead of being fixed in code.
        registerSetting(new PreferenceSetting<Boolean>(MAP_NAVI_TRANSIT_MODE_EVERY_TIME_KEY, context.getResources().getBoolean(R.bool.map_navi_transit_mode_every_time_key)));
        // A long default of zero; the trailing l makes the literal a long to match
        // PreferenceSetting<Long>.
        registerSetting(new PreferenceSetting<Long>(SUMMARY_INFO_LAST_STARTUP_TIME_KEY, 0l));
        registerSetting(new PreferenceSetting<Boolean>(SUMMARY_INFO_FUNCTION_KEY, true));
        // 0x7FFFFFFF is Integer.MAX_VALUE, with every bit set except the sign bit.
        registerSetting(new PreferenceSetting<Integer>(SUMMARY_INFO_CONTENT_SETTING_KEY, 0x7FFFFFFF));
        registerSetting(new PreferenceSetting<String>(WEAHTER_LOCATION_ID_KEY, ""));
        registerSetting(new PreferenceSetting<String>(WEATHER_LOCATION_NAME_KAY, ""));
        // Also a long defaulting to zero, like the startup time above.
        registerSetting(new PreferenceSetting<Long>(CONFIG_CHECK_TIME_KEY, 0l));
        registerSetting(new PreferenceSetting<String>(NEWS_CATEGORY_LIST_KEY, ""));
    }

    /**
     * Gives the recommended apps that are installed, keyed by package name with their display
     * label as the value.
     */
    private Map<String, String> getDefaultNotificationAppList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Indexed by package name in the loop below, so each recommended name costs one map lookup
        // instead of a scan of the whole list.
        List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);
        Map<String, ApplicationInfo> packageMap = new HashMap<>();
        for (ApplicationInfo info : appInfoList) {
            packageMap.put(info.packageName, info);
        }

        // The recommended package names come from an array resource, and the order of that array
        // does not carry into the result map.
        String[] packageList = context.getResources().getStringArray(R.array.sagent_notification_recommend_app);
        Map<String, String> resultMap = new HashMap<>();
        for (String packageName : packageList) {
            // A recommended package that is not installed has no entry and is skipped. For
            // example, with recommendations A and B and only A installed, the result is just A
            // mapped to its label. A name repeated in the array yields one key.
            ApplicationInfo info = packageMap.get(packageName);
            if (info != null) {
                resultMap.put(info.packageName, info.loadLabel(packageManager).toString());
            }
        }

        return resultMap;
    }

    /**
     * Serializes the given object with the simple JSON serializer.
     */
    private String convertJsonStr(Object object) {
        // The serializer returned by the factory is cast to the character-based type so it can
        // write a String instead of bytes.
        SAgentCharacterBasedSerializer serializer =
                (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);

        String result = serializer.serializeToString(object);
        // A null result is replaced with an empty string, so the registered default is never null.
        if (result == null) {
            result = "";
        }

        return result;
    }
}
