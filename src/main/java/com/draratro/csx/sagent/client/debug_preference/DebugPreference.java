/*
 * Declares the names, value types and defaults of the debug settings and registers each one with
 * the Preference base class as an instance is built. The public *_KEY constants, plus
 * OUTPUT_LOG_LEVEL, are the names settings are addressed by. The int constants declared beside
 * some keys are the values those settings hold. Each registerSetting call pairs a key with a
 * PreferenceSetting whose generic type records whether the key holds a String, Integer or Boolean,
 * and whose second argument is that key's default.
 */
package com.draratro.csx.sagent.client.debug_preference;

import android.content.Context;

import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Every setting is registered in the constructor, so a new key needs both a constant here and a
 * registerSetting line below giving its type and default.
 */
public class DebugPreference extends Preference {

    public static final String CORE_SERVER_URL_KEY = "core_server_url_key";

    public static final String CONFIG_URL_KEY = "config_url_key";
    /** The config base URL that leads in place of the config's INFO_SERVER_CONFIG_BASE_URI when set. */
    public static final String CONFIG_BASE_URL_KEY = "config_base_url_key";

    /**
     * Registered as an Integer with default 0, so it holds a list position; CORE_SERVER_URL_KEY is
     * the String setting holding URL text.
     */
    public static final String SELECT_CORE_SERVER_URL_POS_KEY = "select_core_server_url_pos_key";

    /**
     * Registered as a String with default "8080", so the port is kept as text, not as an Integer.
     */
    public static final String CORE_SERVER_PORT_KEY = "core_server_port_key";

    public static final String ACCUWEATHER_HOST_KEY = "accuweather_host_key";

    public static final String ACCUWEATHER_PROTOCOL_KEY = "accuweather_protocol_key";
    /** host:port that the knowledge lookup's web addresses are asked through (SAgentConfig.getKnowledgeUrl) when set. */
    public static final String KNOWLEDGE_HOST_KEY = "knowledge_host_key";

    public static final String SELECT_SPEECH_RECOGNIZER_TYPE_KEY = "select_speech_recognizer_type_key";

    public static final String SPEECH_RECOGNIZER_USE_DEVELOPMENT_SERVER_KEY = "speech_recognizer_use_development_server_key";

    public static final String BLUETOOTH_HEADSET_CONTROL_ENABLED_KEY = "bluetooth_headset_control_enabled_key";

    /**
     * String setting whose registered default is "AUTO".
     */
    public static final String DEVICE_TYPE_KEY = "device_type_key";

    public static final String DIALOG_TYPE_DEBUG_SETTING_KEY = "dialog_type_debug_setting_key";

    public static final String CONFIRM_TYPE_KEY = "confirm_type_key";

    public static final String READ_TYPE_KEY = "read_type_key";

    /**
     * Unlike most keys here, the stored name is camelCase with no _key suffix; the string, not the
     * constant name, identifies the setting, so renaming the constant keeps the same setting while
     * changing the string makes a different one.
     */
    public static final String SPEECH_RECOGNIZER_EX_SETTING_KEY = "speechRecognizerExSetting";

    public static final String SOUND_PLAYER_WAITING_DELAY_KEY = "soundPlayerWaitingDelay";

    public static final String SOUND_PLAYER_WAITING_INTERVAL_KEY = "soundPlayerWaitingInterval";

    /**
     * The key constant has no _KEY suffix but is a key like the others: an Integer setting holding
     * one of the OUTPUT_LOG_LEVEL_* values, registered with OUTPUT_LOG_LEVEL_NONE as its default.
     */
    public static final String OUTPUT_LOG_LEVEL = "output_log_level_key";

    /** ログ出力を行わない */
    public static final int OUTPUT_LOG_LEVEL_NONE = 0;

    /** すべてのログを出力 通信内容の出力など */
    public static final int OUTPUT_LOG_LEVEL_TRACE = 2;

    /**
     * Defaults for SOUND_PLAYER_WAITING_DELAY_KEY and SOUND_PLAYER_WAITING_INTERVAL_KEY; the
     * constructor refers to these constants rather than repeating the numbers.
     */
    public static final int DEFAULT_SOUND_PLAYER_WAITING_DELAY = 200;

    public static final int DEFAULT_SOUND_PLAYER_WAITING_INTERVAL = 2500;

    public static final String DISPLAY_DEBUG_WIDGET_KEY = "display_debug_widget_key";

    public static final String TIMELINE_VISIBLE_KEY = "timeline_visible_key";

    public static final String CLIENT_TEST_TOOL_KEY = "client_test_tool_key";

    /**
     * The stored name has no _key suffix; this and IS_PHONE_AVAILABLE_KEY are registered with
     * default true.
     */
    public static final String IS_TIMER_AVAILABLE_KEY = "is_timer_available";

    public static final String IS_PHONE_AVAILABLE_KEY = "is_phone_available";

    public static final String SCHEDULE_RECIPE_ENABLED_KEY = "schedule_recipe_enabled_key";

    public static final String COMMUNICATION_RECIPE_ENABLED_KEY = "communication_recipe_enabled_key";

    /** Default speech recognition */
    public static final int SELECT_DEFAULT_RECOGNIZER_TYPE = 0;

    /** Google speech recognition */
    public static final int SELECT_GOOGLE_SPEECH_RECOGNIZER_TYPE = 1;

    /** Nuance speech recognition */
    public static final int SELECT_NUANCE_SPEECH_RECOGNIZER_TYPE = 2;

    /** Nuance NMSP Speech recognition */
    public static final int SELECT_NUANCE_NMSP_SPEECH_RECOGNIZER_TYPE = 3;

    /** Nuance Rec Recog Speech recognition */
    public static final int SELECT_NUANCE_REC_RECOG_SPEECH_RECOGNIZER_TYPE = 4;

    /** Sony Speech recognition */
    public static final int SELECT_SONY_SPEECH_RECOGNIZER_TYPE = 5;

    /**
     * The SELECT_*_RECOGNIZER_TYPE values above are the ints stored under
     * SELECT_SPEECH_RECOGNIZER_TYPE_KEY, which defaults to SELECT_DEFAULT_RECOGNIZER_TYPE.
     */
    public static final String SERVICE_STATUS_URL_KEY = "service_status_url_key";

    /**
     * The stored name spells "uri" while the constant says URL, so the constant, not the spelling,
     * is the reliable way to refer to it.
     */
    public static final String TTS_DATA_URL_KEY = "tts_data_uri_key";

    /**
     * Integer setting holding one of the TTS_DATA_INSTALL_* values below, registered with
     * TTS_DATA_INSTALL_PRODUCT (0) as its default.
     */
    public static final String TTS_DATA_INSTALL_KEY = "tts_data_install";

    public static final int TTS_DATA_INSTALL_PRODUCT = 0;

    public static final int TTS_DATA_INSTALL_DEVELOPMENT = 1;

    public static final int TTS_DATA_INSTALL_TEST = 2;

    /**
     * Integer setting holding SCREEN_MODE_NORMAL (0) or SCREEN_MODE_FULL (1), with normal as its
     * default; the stored name has no _key suffix.
     */
    public static final String SCREEN_MODE_KEY = "screen_mode";

    public static final int SCREEN_MODE_NORMAL = 0;

    public static final int SCREEN_MODE_FULL = 1;

    public static final String GET_BATTERY_LEVEL_ACCESSORY_KEY = "get_battery_level_accessory_key";

    public static final String AUTO_START_AFTER_CANCEL = "auto_start_after_cancel_key";

    public static final String TTS_LEX_TEST_SENTENCE = "tts_lex_test_sentence_key";

    public static final String IS_SMART_ALARM_SET_RESULT_KEY = "is_smart_alarm_set_result_key";

    public static final String COMPONENT_CONFIG_ID_KEY = "component_config_id";

    // for response api
    public static final String RESPONSE_UNSUPPORTED_SETTING_KEY = "response_unsupported_setting_key";

    /**
     * Like RESPONSE_UNSUPPORTED_SETTING_KEY, registered as an Integer whose default is -1.
     */
    public static final String RESPONSE_NOVOICE_DETECTED_SETTING_KEY = "response_novoice_detected_setting_key";

    /**
     * Calls the base constructor with the preference name and context first, then registers each
     * key in turn, so the settings are registered only after the base part is set up.
     */
    public DebugPreference(final String preferenceName, final Context context) {
        super(preferenceName, context);

        registerSetting(new PreferenceSetting<String>(CORE_SERVER_URL_KEY, ""));
        registerSetting(new PreferenceSetting<String>(CONFIG_URL_KEY, ""));
        registerSetting(new PreferenceSetting<String>(CONFIG_BASE_URL_KEY, ""));
        // The position setting starts at 0, paired with the empty core server URL above.
        registerSetting(new PreferenceSetting<Integer>(SELECT_CORE_SERVER_URL_POS_KEY, 0));
        // The port default is the String "8080", matching the String type of CORE_SERVER_PORT_KEY.
        registerSetting(new PreferenceSetting<String>(CORE_SERVER_PORT_KEY, "8080"));
        registerSetting(new PreferenceSetting<String>(ACCUWEATHER_HOST_KEY, ""));
        registerSetting(new PreferenceSetting<String>(ACCUWEATHER_PROTOCOL_KEY, ""));
        registerSetting(new PreferenceSetting<String>(KNOWLEDGE_HOST_KEY, ""));
        registerSetting(new PreferenceSetting<Integer>(SELECT_SPEECH_RECOGNIZER_TYPE_KEY, SELECT_DEFAULT_RECOGNIZER_TYPE));
        registerSetting(new PreferenceSetting<Boolean>(SPEECH_RECOGNIZER_USE_DEVELOPMENT_SERVER_KEY, false));
        registerSetting(new PreferenceSetting<Boolean>(BLUETOOTH_HEADSET_CONTROL_ENABLED_KEY, false));
        registerSetting(new PreferenceSetting<String>(DEVICE_TYPE_KEY, "AUTO"));
        // These defaults come from other types. DIALOG_TYPE, CONFIRM_TYPE and READ_TYPE store
        // Integer values.
        registerSetting(new PreferenceSetting<Integer>(DIALOG_TYPE_DEBUG_SETTING_KEY, DialogTypeDebugSetting.AUTO.getValue()));

        registerSetting(new PreferenceSetting<Integer>(CONFIRM_TYPE_KEY, ConfirmType.NORMAL.getValue()));
        // The read type default comes from ReadType.READ_ON.getId(), while the dialog and confirm
        // defaults come from getValue() on their types.
        registerSetting(new PreferenceSetting<Integer>(READ_TYPE_KEY, ReadType.READ_ON.getId()));

        registerSetting(new PreferenceSetting<String>(SPEECH_RECOGNIZER_EX_SETTING_KEY, ""));
        registerSetting(new PreferenceSetting<Integer>(SOUND_PLAYER_WAITING_DELAY_KEY, DEFAULT_SOUND_PLAYER_WAITING_DELAY));
        registerSetting(new PreferenceSetting<Integer>(SOUND_PLAYER_WAITING_INTERVAL_KEY, DEFAULT_SOUND_PLAYER_WAITING_INTERVAL));
        // Log output is off by default (OUTPUT_LOG_LEVEL_NONE, 0); OUTPUT_LOG_LEVEL_TRACE (2) is
        // the other declared level.
        registerSetting(new PreferenceSetting<Integer>(OUTPUT_LOG_LEVEL, OUTPUT_LOG_LEVEL_NONE));
        registerSetting(new PreferenceSetting<Boolean>(DISPLAY_DEBUG_WIDGET_KEY, false));
        registerSetting(new PreferenceSetting<Boolean>(TIMELINE_VISIBLE_KEY, false));

        registerSetting(new PreferenceSetting<Boolean>(CLIENT_TEST_TOOL_KEY, false));

        // Timer, phone and both recipe switches default to true, as do
        // GET_BATTERY_LEVEL_ACCESSORY_KEY and IS_SMART_ALARM_SET_RESULT_KEY; every other Boolean
        // switch here defaults to false.
        registerSetting(new PreferenceSetting<Boolean>(IS_TIMER_AVAILABLE_KEY, true));
        registerSetting(new PreferenceSetting<Boolean>(IS_PHONE_AVAILABLE_KEY, true));
        registerSetting(new PreferenceSetting<Boolean>(SCHEDULE_RECIPE_ENABLED_KEY, true));
        registerSetting(new PreferenceSetting<Boolean>(COMMUNICATION_RECIPE_ENABLED_KEY, true));
        registerSetting(new PreferenceSetting<String>(SERVICE_STATUS_URL_KEY, ""));
        registerSetting(new PreferenceSetting<String>(TTS_DATA_URL_KEY, ""));
        // The TTS data install and screen mode settings start at the first of their declared
        // values, product (0) and normal (0).
        registerSetting(new PreferenceSetting<Integer>(TTS_DATA_INSTALL_KEY, TTS_DATA_INSTALL_PRODUCT));
        registerSetting(new PreferenceSetting<Integer>(SCREEN_MODE_KEY, SCREEN_MODE_NORMAL));
        registerSetting(new PreferenceSetting<Boolean>(GET_BATTERY_LEVEL_ACCESSORY_KEY, true));
        registerSetting(new PreferenceSetting<Boolean>(AUTO_START_AFTER_CANCEL, false));
        registerSetting(new PreferenceSetting<String>(TTS_LEX_TEST_SENTENCE, ""));
        registerSetting(new PreferenceSetting<Boolean>(IS_SMART_ALARM_SET_RESULT_KEY, true));
        registerSetting(new PreferenceSetting<String>(COMPONENT_CONFIG_ID_KEY, ""));
        // Both response settings default to -1.
        registerSetting(new PreferenceSetting<Integer>(RESPONSE_UNSUPPORTED_SETTING_KEY, -1));
        registerSetting(new PreferenceSetting<Integer>(RESPONSE_NOVOICE_DETECTED_SETTING_KEY, -1));
    }
}
