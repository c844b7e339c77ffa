package jp.co.draratro.agent.client.model.voice;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages all default voice.
 */
public class DefaultVoiceCollector {
    private final Logger mLogger = LoggerFactory.getLogger(DefaultVoiceCollector.class);

    /**
     * Keyed by archive name in resource order, so the list and the first-match lookups follow the
     * order of the resource arrays.
     */
    private final Map<String, Voice> mVoiceMap = new LinkedHashMap<>();

    /**
     * Constructor.
     * @param context context
     */
    public DefaultVoiceCollector(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        if (!mVoiceMap.isEmpty()) {
            // Don't overwrite a default voice map.
            return;
        }

        // The three arrays are parallel: index i of each describes one voice.
        String[] languageTypes = context.getResources().getStringArray(R.array.sagent_languageType);
        String[] languageValues = context.getResources().getStringArray(R.array.sagent_languageValues);
        String[] characterTypes = context.getResources().getStringArray(R.array.sagent_characterTypes);

        final int length = languageTypes.length;
        mLogger.trace("languageTypes.length ={}", length);

        // Empty or mismatched arrays leave the map empty. Every lookup then returns null and the
        // list is empty.
        if (ArrayUtils.isEmpty(languageTypes) || ArrayUtils.isEmpty(languageValues)
                || ArrayUtils.isEmpty(characterTypes)) {
            mLogger.trace("defaultVoice resources are not correctly defined");
            return;
        }

        if (length != languageValues.length || length != characterTypes.length) {
            mLogger.trace("the size of defaultVoice resources array is different.");
            return;
        }

        for (int i = 0; i < languageTypes.length; i++) {
            final Locale locale = createLocale(languageValues[i]);

            Voice voice = new Voice();
            voice.setType(Voice.Type.DEFAULT);
            voice.setArchiveName(characterTypes[i]);
            voice.setDisplayText(languageTypes[i]);
            voice.setLocale(locale);
            // A repeated archive name replaces the earlier voice but keeps its original position
            // in the map.
            mVoiceMap.put(characterTypes[i], voice);
        }
    }

    /**
     * Gets List of default voice.
     * @return List of default voice
     */
    public List<Voice> getDefaultVoiceList() {
        // A new list on each call, but it holds the same Voice objects as the map.
        return new ArrayList<>(mVoiceMap.values());
    }

    /**
     * Gets Map of default voice. The key of Map is archive name.
     * @return Map of default voice
     */
    public Map<String, Voice> getDefaultVoiceMap() {
        // Returns the live map, so changes made by callers alter this collector.
        return mVoiceMap;
    }

    /**
     * Gets voice object from locale string.
     * @param locale locale
     * @return voice object
     */
    public Voice getVoiceObjectFromLocaleString(String locale) {
        Preconditions.checkNotNull(locale);
        for (Voice voice : mVoiceMap.values()) {
            // Compared with Locale.toString(), e.g. "en_US". The first match in resource order
            // wins.
            if (locale.equals(voice.getLocale().toString())) {
                return voice;
            }
        }
        return null;
    }

    /**
     * Gets voice object from archive name.
     * @param archiveName archive name
     * @return voice object
     */
    public Voice getVoiceObjectFromArchiveName(String archiveName) {
        Preconditions.checkNotNull(archiveName);
        for (Voice voice : mVoiceMap.values()) {
            if (archiveName.equals(voice.getArchiveName())) {
                return voice;
            }
        }
        return null;
    }

    /**
     * Gets voice object.
     * @param locale locale
     * @return voice object
     */
    public Voice getVoiceObject(Locale locale) {
        return getVoiceObjectFromLocaleString(locale.toString());
    }

    /**
     * Creates locale from locale string.
     * @param locale locale string
     * @return locale object
     */
    private Locale createLocale(String locale) {
        // Expects at least five characters, with the language at 0-1 and the country at 3-4. For
        // example, "en_US" gives Locale("en", "US"). Shorter values throw
        // StringIndexOutOfBoundsException.
        final String language = locale.substring(0, 2);
        final String country = locale.substring(3, 5);

        return new Locale(language, country, "");
    }
}
