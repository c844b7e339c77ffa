/*
 * Holds the Toshiba engine's list of voice settings and the index of the selected one. load reads
 * the JSON saved under the locale's language code in the session's TextToSpeechExSettingPreference
 * and deserializes it. An empty value or a failed parse falls back to reset, which fills in the
 * two standard voices. Reads and writes by index check the list's bounds, so an index out of range
 * gives null or is ignored.
 */
package com.draratro.csx.sagent.text_to_speech_ex_setting.toshiba;

import android.content.Context;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.text_to_speech_ex.toshiba.ToshibaTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSetting;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSettingPreference;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSettingSet;
import com.draratro.csx.sagent.util.preference.Preference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The voice settings of the Toshiba (Japanese) engine: the two standard voices unless the user saved
 * others.
 */
public final class ToshibaTextToSpeechExSettingSet extends TextToSpeechExSettingSet {

    private final List<ToshibaTextToSpeechExSetting> mSettings = new ArrayList<ToshibaTextToSpeechExSetting>();

    private ToshibaTextToSpeechExSettingSet() {
        super();
    }

    @Override
    public int getSize() {
        return mSettings.size();
    }

    @Override
    public TextToSpeechExSetting getSetting(final int index) {
        // Any index outside 0..size-1 returns null, so getSelectedSetting gives null when the list
        // is empty or the stored index is past its end.
        return 0 <= index && index < mSettings.size() ? mSettings.get(index) : null;
    }

    @Override
    public TextToSpeechExSetting getSelectedSetting() {
        return getSetting(getSelectedIndex());
    }

    @Override
    public void selectIndex(final int index) {
        // An index out of range leaves the current selection unchanged instead of throwing.
        if (0 <= index && index < mSettings.size()) {
            setSelectedIndex(index);
        }
    }

    /**
     * The set saved for the locale's language; the standard set when none is saved or it cannot be read.
     */
    public static ToshibaTextToSpeechExSettingSet load(final Context context, final String sessionName, final Locale locale) {
        ToshibaTextToSpeechExSettingSet settingSet = new ToshibaTextToSpeechExSettingSet();
        final PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(context, sessionName);
        final TextToSpeechExSettingPreference preference = (TextToSpeechExSettingPreference) preferenceFactory.getPreference(TextToSpeechExSettingPreference.class);
        final String key = locale.getLanguage();
        // The key is registered with an empty default, so a language with nothing saved reads back
        // as empty, and the check below turns that into the standard set.
        preference.registerSetting(new Preference.PreferenceSetting<String>(key, ""));
        final String value = preference.getStringValue(key);
        // Ends the most recently created factory, pairing it with the createFactory call above,
        // once the value has been read.
        PreferenceFactory.destroyFactory();
        if (value == null || value.length() == 0) {
            settingSet.reset();
        } else {
            try {
                // On success the deserialized object replaces the fresh set, so its list of
                // settings comes from the saved JSON.
                settingSet = ((SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).deserialize(value, ToshibaTextToSpeechExSettingSet.class);
            } catch (final SAgentSerializationException e) {
                // On a parse failure the fresh object is kept and given the standard voices
                // instead of being returned empty.
                settingSet.reset();
            }
        }
        return settingSet;
    }

    @Override
    public void reset() {
        // Clearing first makes reset replace the list rather than append to it. The selected index
        // is not touched, so selectIndex may be needed afterwards.
        mSettings.clear();
        mSettings.add(new ToshibaTextToSpeechExSetting("Female", false, new ToshibaTextToSpeechExSpeakParam(null, null, null, null,
                ToshibaTextToSpeechExSpeakParam.VOICE_STANDARD_FEMALE)));
        mSettings.add(new ToshibaTextToSpeechExSetting("Male", false, new ToshibaTextToSpeechExSpeakParam(null, null, null, null,
                ToshibaTextToSpeechExSpeakParam.VOICE_STANDARD_MALE)));
    }
}
