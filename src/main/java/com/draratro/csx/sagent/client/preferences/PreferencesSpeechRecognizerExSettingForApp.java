/*
 * Holds two debug settings for speech recognition, a recording on/off flag and a recording
 * directory path, and persists them as JSON in private shared preferences. load reads the stored
 * JSON and falls back to a clone of a shared initial instance when nothing usable is stored. save
 * serializes the current object and writes it back under the same key. Callers get their own copy
 * from load, change it through the setters and call save to keep the change.
 */
package com.draratro.csx.sagent.client.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.common.util.Permanent;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

/**
 * For Debug. Speech Recognizer Ex Setting of the Preferences. <br>
 */
public class PreferencesSpeechRecognizerExSettingForApp implements Cloneable, Permanent {

    /**
     * The preference file is named after the DebugPreference class, so these settings share that
     * file and are kept apart only by their key.
     */
    private static final String PREFERENCE_NAME = DebugPreference.class.getSimpleName();

    /**
     * Resolved once when the class is initialized, from the external storage path with
     * "/sagent/voices" appended.
     */
    private static final String INITIAL_SPEECH_RECORDING_FILE_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/sagent/voices";

    /**
     * Default instance with recording off and the external-storage path; load hands out only
     * clones of it.
     */
    private static final PreferencesSpeechRecognizerExSettingForApp INITIAL_PREFERENCES_SPEECH_RECOGNIZER_EX_SETTING = new PreferencesSpeechRecognizerExSettingForApp(
            false, INITIAL_SPEECH_RECORDING_FILE_PATH);

    private boolean mSpeechRecording;

    private String mSpeechRecordingFilePath = "";

    /**
     * Leaves recording off and the path empty.
     */
    protected PreferencesSpeechRecognizerExSettingForApp() {
    }

    protected PreferencesSpeechRecognizerExSettingForApp(
            PreferencesSpeechRecognizerExSettingForApp instance) {
        this.mSpeechRecording = instance.mSpeechRecording;
        this.mSpeechRecordingFilePath = instance.mSpeechRecordingFilePath;
    }

    protected PreferencesSpeechRecognizerExSettingForApp(boolean speechRecording,
            String speechRecordingFilePath) {
        this.mSpeechRecording = speechRecording;
        this.mSpeechRecordingFilePath = speechRecordingFilePath;
    }

    public final boolean getSpeechRecording() {
        return this.mSpeechRecording;
    }

    public final void setSpeechRecording(boolean speechRecording) {
        this.mSpeechRecording = speechRecording;
    }

    public final String getSpeechRecordingFilePath() {
        return this.mSpeechRecordingFilePath;
    }

    public final void setSpeechRecordingFilePath(String speechRecordingFilePath) {
        this.mSpeechRecordingFilePath = speechRecordingFilePath;
    }

    /**
     * Load Debug Preferences.
     * 
     * @return PreferencesSpeechRecognizerExSetting
     */
    public static PreferencesSpeechRecognizerExSettingForApp load(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Null when nothing has been saved yet under this key.
        String preferencesSpeechRecognizerExSettingJson = pref.getString(
                "speechRecognizerExSetting", null);

        SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization
                .createSerializer(DefaultSpec.SIMPLEJSON_1);

        PreferencesSpeechRecognizerExSettingForApp prefPreferencesSpeechRecognizerExSetting;

        PreferencesSpeechRecognizerExSettingForApp preferencesSpeechRecognizerExSetting = null;
        // A serialization exception is swallowed, so unreadable stored data leads to the defaults,
        // just like a missing entry.
        try {
            preferencesSpeechRecognizerExSetting = serializer.deserialize(
                    preferencesSpeechRecognizerExSettingJson,
                    PreferencesSpeechRecognizerExSettingForApp.class);
        } catch (SAgentSerializationException e) {
            // NOP
        }

        if (preferencesSpeechRecognizerExSetting != null) {
            prefPreferencesSpeechRecognizerExSetting = preferencesSpeechRecognizerExSetting;
        } else {
            // Cloned so that changes the caller makes do not alter the shared default instance.
            prefPreferencesSpeechRecognizerExSetting = getInitialPreferencesSpeechRecognizerExSetting()
                    .clone();
        }

        return prefPreferencesSpeechRecognizerExSetting;

    }

    /**
     * Save Debug Preferences.
     */
    public void save(final Context context) {

        SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization
                .createSerializer(DefaultSpec.SIMPLEJSON_1);
        // Serializes both fields with the same SIMPLEJSON_1 spec that load uses, so the stored
        // string can be read back.
        final String res = serializer.serializeToString(this);
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("speechRecognizerExSetting", res);
        // commit writes synchronously before returning.
        editor.commit();
    }

    protected static PreferencesSpeechRecognizerExSettingForApp getInitialPreferencesSpeechRecognizerExSetting() {
        return INITIAL_PREFERENCES_SPEECH_RECOGNIZER_EX_SETTING;
    }

    @Override
    public PreferencesSpeechRecognizerExSettingForApp clone() {
        PreferencesSpeechRecognizerExSettingForApp clone = null;

        try {
            // super.clone copies both fields; the path is then given a new String object, which
            // requires the path to be non-null.
            clone = PreferencesSpeechRecognizerExSettingForApp.class.cast(super.clone());
            clone.mSpeechRecording = this.mSpeechRecording;
            clone.mSpeechRecordingFilePath = new String(this.mSpeechRecordingFilePath);

        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not expected to run; it is wrapped
            // as an unchecked exception anyway.
            throw new RuntimeException(e);
        }

        return clone;
    }
}
