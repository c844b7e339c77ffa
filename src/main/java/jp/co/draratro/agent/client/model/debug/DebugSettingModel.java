/*
 * Reads and writes debug-only settings in a DebugPreference store and announces each change as a
 * DebugSettingEvent through BaseModel's postEvent. Each getter reads one fixed key. Most setters
 * reject null, return early when the new value equals what the getter reports, then write the key
 * and post an event naming that setting. Enum settings are stored as ints and rebuilt on read, and
 * the two response-pattern settings fall back to integer resources while stored as -1.
 */
package jp.co.draratro.agent.client.model.debug;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;
import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.BaseModel;

public class DebugSettingModel extends BaseModel {

    /**
     * Backing store for every key in this class, set once in the constructor and used for all
     * reads and writes.
     */
    private DebugPreference mDebugPref;

    public DebugSettingModel(Context context) {
        super(context);
        // The factory is keyed by the app's package name, and the result is cast to the requested
        // DebugPreference class.
        mDebugPref = (DebugPreference) PreferenceFactory
                .createFactory(context, context.getPackageName())
                .getPreference(DebugPreference.class);
    }

    public String getCoreServerUrl() {
        return mDebugPref.getStringValue("core_server_url_key");
    }

    public void setCoreServerUrl(String url) {
        Preconditions.checkNotNull(url);
        // Equal values return before writing, so a no-op update posts no event; every setter below
        // except setConfigUrl uses the same guard.
        if (getCoreServerUrl().equals(url)) {
            return;
        }

        // The write comes before the post, so a listener that reads back through getCoreServerUrl
        // sees the new value rather than the old one.
        mDebugPref.setStringValue("core_server_url_key", url);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CORE_SERVER_URL));
    }

    public String getCoreServerPort() {
        return mDebugPref.getStringValue("core_server_port_key");
    }

    public void setCoreServerPort(String port) {
        Preconditions.checkNotNull(port);
        if (getCoreServerPort().equals(port)) {
            return;
        }

        mDebugPref.setStringValue("core_server_port_key", port);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CORE_SERVER_PORT));
    }

    /** The debug config base URL when set, otherwise configured (the config's INFO_SERVER_CONFIG_BASE_URI). */
    public String getConfigBaseUrl(String configured) {
        // An empty stored string counts as unset: with "" stored, the configured argument is
        // returned, and any non-empty stored value wins over it.
        final String debugUrl = mDebugPref.getStringValue("config_base_url_key");
        return debugUrl.isEmpty() ? configured : debugUrl;
    }

    public String getConfigUrl() {
        return mDebugPref.getStringValue("config_url_key");
    }

    /**
     * There is no equality check here, so every call writes the key and posts UPDATE_CONFIG_URL
     * even when the URL is unchanged.
     */
    public void setConfigUrl(String url) {
        Preconditions.checkNotNull(url);
        mDebugPref.setStringValue("config_url_key", url);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CONFIG_URL));
    }

    public boolean isVisibleDebugWidget() {
        return mDebugPref.getBooleanValue("display_debug_widget_key");
    }

    public void setVisibleDebugWidget(boolean visible) {
        if (visible == isVisibleDebugWidget()) {
            return;
        }
        mDebugPref.setBooleanValue("display_debug_widget_key", visible);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_VISIBLE_DEBUG_WIDGET));
    }

    public String getDeviceType() {
        return mDebugPref.getStringValue("device_type_key");
    }

    public void setDeviceType(String deviceType) {
        Preconditions.checkNotNull(deviceType);
        if (getDeviceType().equals(deviceType)) {
            return;
        }
        mDebugPref.setStringValue("device_type_key", deviceType);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_DEVICE_TYPE));
    }

    public DialogTypeDebugSetting getDialogType() {
        // Stored as the int from getValue and rebuilt with fromInt; setDialogType writes that same
        // int.
        return DialogTypeDebugSetting.fromInt(mDebugPref.getIntValue("dialog_type_debug_setting_key"));
    }

    public void setDialogType(DialogTypeDebugSetting dialogType) {
        Preconditions.checkNotNull(dialogType);
        if (getDialogType().equals(dialogType)) {
            return;
        }
        mDebugPref.setIntValue("dialog_type_debug_setting_key", dialogType.getValue());
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_DIALOG_TYPE));
    }

    public ConfirmType getConfirmType() {
        return ConfirmType.fromInt(mDebugPref.getIntValue("confirm_type_key"));
    }

    public void setConfirmType(ConfirmType confirmType) {
        Preconditions.checkNotNull(confirmType);
        if (getConfirmType().equals(confirmType)) {
            return;
        }
        mDebugPref.setIntValue("confirm_type_key", confirmType.getValue());
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CONFIRM_TYPE));
    }

    public ReadType getReadType() {
        // Stored by getId and rebuilt with valueOf, a different pairing from the getValue and
        // fromInt used by the dialog and confirm types.
        return ReadType.valueOf(mDebugPref.getIntValue("read_type_key"));
    }

    public void setReadType(ReadType readType) {
        Preconditions.checkNotNull(readType);
        if (getReadType().equals(readType)) {
            return;
        }
        mDebugPref.setIntValue("read_type_key", readType.getId());
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_READ_TYPE));
    }

    public int getOutputLogLevel() {
        return mDebugPref.getIntValue("output_log_level_key");
    }

    /**
     * No range check: any int is stored, and a changed value posts UPDATE_OUTPUT_LOG_LEVEL.
     */
    public void setOutputLogLevel(int level) {
        if (getOutputLogLevel() == level) {
            return;
        }
        mDebugPref.setIntValue("output_log_level_key", level);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_OUTPUT_LOG_LEVEL));
    }

    public int getSpeechRecognizerType() {
        return mDebugPref.getIntValue("select_speech_recognizer_type_key");
    }

    public void setSpeechRecognizerType(int speechRecognizerType) {
        if (getSpeechRecognizerType() == speechRecognizerType) {
            return;
        }
        mDebugPref.setIntValue("select_speech_recognizer_type_key", speechRecognizerType);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_SPEECH_RECOGNIZER_TYPE));

    }

    /**
     * The guard compares against the effective value, resource fallback included. While the key
     * holds -1, passing the resource default returns early, so the key stays -1 and later reads
     * still go through the resource. Passing -1 while 3 is stored writes -1 and posts the event,
     * after which the getter returns the resource default.
     */
    public void setResponseUnsupportedPattern(int responseUnsupportedPattern) {
        if (responseUnsupportedPattern == getResponseUnsupportedPattern()) {
            return;
        }
        mDebugPref.setIntValue("response_unsupported_setting_key", responseUnsupportedPattern);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_RESPONSE_UNSUPPORTED_SETTING));

    }

    /**
     * Same guard as setResponseUnsupportedPattern: passing the novoice resource default while the
     * key holds -1 stores nothing and posts nothing.
     */
    public void setResponseNoVoiceDetectedPattern(int responseNoVoiceDetectedPattern) {
        if (responseNoVoiceDetectedPattern == getResponseNoVoiceDetectedPattern()) {
            return;
        }
        mDebugPref.setIntValue("response_novoice_detected_setting_key", responseNoVoiceDetectedPattern);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_RESPONSE_NOVOICE_DETECTED_SETTING));
    }

    public int getResponseUnsupportedPattern() {
        int result = mDebugPref.getIntValue("response_unsupported_setting_key");
        // -1 means unset; fall back to the resource default
        if (result == -1) {
            result = getContext().getResources().getInteger(R.integer.sagent_response_unsupported_pattern);
        }
        return result;
    }

    public int getResponseNoVoiceDetectedPattern() {
        int result = mDebugPref.getIntValue("response_novoice_detected_setting_key");
        // -1 means unset; fall back to the resource default
        if (result == -1) {
            result = getContext().getResources().getInteger(R.integer.sagent_response_novoice_pattern);
        }
        return result;
    }
}
