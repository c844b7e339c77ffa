/*
 * Abstract base for a list of speech settings with one selected index, stored per session and
 * language. Subclasses hold the settings and implement size, lookup, selection and reset, and they
 * store the selection through setSelectedIndex. save serializes the whole set with the
 * SIMPLEJSON_1 spec into the setting preference, under the locale's language code.
 */
package com.draratro.csx.sagent.text_to_speech_ex_setting;

import android.content.Context;

import com.draratro.csx.sagent.common.util.Permanent;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.util.preference.Preference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.io.Serializable;
import java.util.Locale;

/**
 * TextToSpeechExSettingSet
 */
public abstract class TextToSpeechExSettingSet implements Serializable, Permanent {

    /**
     * Defaults to 0 on a new instance, which points at the first setting.
     */
    private int mSelectedIndex;

    /**
     * Constructor
     */
    protected TextToSpeechExSettingSet() {
    }

    public abstract int getSize();

    public abstract TextToSpeechExSetting getSetting(int index);

    public abstract TextToSpeechExSetting getSelectedSetting();

    public abstract void selectIndex(int index);

    public abstract void reset();

    public final int getSelectedIndex() {
        return mSelectedIndex;
    }

    public final void save(final Context context, final String sessionName, final Locale locale) {
        final PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(context, sessionName);
        final TextToSpeechExSettingPreference preference = (TextToSpeechExSettingPreference) preferenceFactory.getPreference(TextToSpeechExSettingPreference.class);
        // Only the language part of the locale forms the key, so regional variants share one saved
        // set.
        final String key = locale.getLanguage();
        preference.registerSetting(new Preference.PreferenceSetting<String>(key, ""));
        preference.setStringValue(key, ((SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).serializeToString(this));
        PreferenceFactory.destroyFactory();
    }

    /**
     * Stores the value with no range check; GoogleTextToSpeechExSettingSet.selectIndex checks
     * bounds before calling this.
     */
    protected final void setSelectedIndex(final int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

}
