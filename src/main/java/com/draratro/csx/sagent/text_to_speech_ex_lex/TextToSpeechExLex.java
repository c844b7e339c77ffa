/*
 * Holds an ordered list of spelling-to-reading substitutions that rewrite text before it is
 * spoken, and stores that list per session and language. save and load each create a preference
 * factory for the session, register a string setting keyed by the locale's language code with an
 * empty default, and call PreferenceFactory.destroyFactory when done with the preference. save
 * writes the list serialized with the SIMPLEJSON_1 spec, and load reads it back into a new
 * lexicon. process applies every item to the input in list order.
 */
package com.draratro.csx.sagent.text_to_speech_ex_lex;

import android.content.Context;

import com.draratro.csx.sagent.common.util.Permanent;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.util.preference.Preference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TextToSpeechExLex extends ArrayList<TextToSpeechExLexItem> implements Permanent {

    private static final Logger LOGGER = LoggerFactory.getLogger(TextToSpeechExLex.class.getSimpleName());

    public TextToSpeechExLex() {
    }

    public void save(final Context context, final String sessionName, final Locale locale) {
        final PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(context, sessionName);
        final TextToSpeechExLexPreference preference = (TextToSpeechExLexPreference) preferenceFactory.getPreference(TextToSpeechExLexPreference.class);
        // Only the language part of the locale forms the key, so en_US and en_GB read and write
        // the same stored lexicon.
        final String key = locale.getLanguage();
        preference.registerSetting(new Preference.PreferenceSetting<String>(key, ""));
        preference.setStringValue(key, ((SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).serializeToString(this));
        PreferenceFactory.destroyFactory();
    }

    public static TextToSpeechExLex load(final Context context, final String sessionName, final Locale locale) {
        TextToSpeechExLex lex = new TextToSpeechExLex();
        final PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(context, sessionName);
        final TextToSpeechExLexPreference preference = (TextToSpeechExLexPreference) preferenceFactory.getPreference(TextToSpeechExLexPreference.class);
        final String key = locale.getLanguage();
        preference.registerSetting(new Preference.PreferenceSetting<String>(key, ""));
        final String value = preference.getStringValue(key);
        PreferenceFactory.destroyFactory();
        // A missing or empty stored value leaves the new empty lexicon in place, and a
        // serialization failure falls through to that same empty lexicon.
        if (value != null && value.length() > 0) {
            try {
                lex = ((SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).deserialize(value, TextToSpeechExLex.class);
            } catch (final SAgentSerializationException e) {
                // Nothing
            }
        }
        return lex;
    }

    public String process(final String input) {
        String output = input;
        for (final TextToSpeechExLexItem lexItem : this) {
            // Each replacement runs on the output of the earlier ones, so order matters: items
            // ("AI", "A I") then ("I", "eye") turn "AI" into "A I" and then into "A eye".
            output = output.replace(lexItem.getSpelling(), lexItem.getReading());
        }
        LOGGER.debug("process()  input:" + input);
        LOGGER.debug("process() output:" + output);
        return output;
    }

}
