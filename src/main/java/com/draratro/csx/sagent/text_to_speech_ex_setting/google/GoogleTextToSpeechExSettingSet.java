/*
 * A concrete setting set backed by a list of GoogleTextToSpeechExSetting, with bounds-checked
 * lookup and selection. load reads the JSON stored for the session and language. It falls back to
 * reset when nothing is stored or deserialization fails. reset leaves exactly one setting named
 * "Normal", whose speak parameter is built from two null arguments.
 */
package com.draratro.csx.sagent.text_to_speech_ex_setting.google;

import android.content.Context;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.text_to_speech_ex.google.GoogleTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSetting;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSettingPreference;
import com.draratro.csx.sagent.text_to_speech_ex_setting.TextToSpeechExSettingSet;
import com.draratro.csx.sagent.util.preference.Preference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GoogleTextToSpeechExSettingSet
 */
public final class GoogleTextToSpeechExSettingSet extends TextToSpeechExSettingSet {

    private final List<GoogleTextToSpeechExSetting> mSettings = new ArrayList<GoogleTextToSpeechExSetting>();

    /**
     * Constructor
     */
    private GoogleTextToSpeechExSettingSet() {
        super();
    }

    @Override
    public int getSize() {
        return mSettings.size();
    }

    @Override
    public TextToSpeechExSetting getSetting(final int index) {
        // An out-of-range index, including a negative one, returns null instead of throwing; with
        // one setting, index 1 gives null.
        return 0 <= index && index < mSettings.size() ? mSettings.get(index) : null;
    }

    @Override
    public TextToSpeechExSetting getSelectedSetting() {
        // The inherited index is 0 on a new set, so after reset this returns the "Normal" setting.
        return getSetting(getSelectedIndex());
    }

    @Override
    public void selectIndex(final int index) {
        // An out-of-range index is ignored, and the previous selection is kept.
        if (0 <= index && index < mSettings.size()) {
            setSelectedIndex(index);
        }
    }

    public static GoogleTextToSpeechExSettingSet load(final Context context, final String sessionName, final Locale locale) {
        GoogleTextToSpeechExSettingSet settingSet = new GoogleTextToSpeechExSettingSet();
        final PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(context, sessionName);
        final TextToSpeechExSettingPreference preference = (TextToSpeechExSettingPreference) preferenceFactory.getPreference(TextToSpeechExSettingPreference.class);
        final String key = locale.getLanguage();
        preference.registerSetting(new Preference.PreferenceSetting<String>(key, ""));
        final String value = preference.getStringValue(key);
        PreferenceFactory.destroyFactory();
        // The empty default registered above marks the case where no set was saved, and reset then
        // supplies the single "Normal" entry.
        if (value == null || value.length() == 0) {
            settingSet.reset();
        } else {
            try {
                // A successful read replaces the fresh instance. On failure the fresh instance is
                // reset instead, so a corrupt stored value gives the default set rather than an
                // exception.
                settingSet = ((SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).deserialize(value, GoogleTextToSpeechExSettingSet.class);
            } catch (final SAgentSerializationException e) {
                settingSet.reset();
            }
        }
        return settingSet;
    }

    @Override
    public void reset() {
        // The list is cleared before the add, so repeated resets still leave exactly one setting.
        mSettings.clear();
        mSettings.add(new GoogleTextToSpeechExSetting("Normal", false, new GoogleTextToSpeechExSpeakParam(null, null)));
    }

}
