/*
 * Persists a map from plugin package name to voice archive name as one JSON string in private
 * SharedPreferences named after PluginManager. Each read parses the stored string with Gson into a
 * fresh map, and each write serializes a whole map and replaces the stored value. saveVoiceData
 * adds an entry only when the package is absent. removeVoiceData drops an entry and returns its
 * archive name. getSavedVoiceDataMap returns null when nothing is stored.
 */
package jp.co.draratro.agent.client.model.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginPreferenceManager {

    private static final String PREFERENCE_NAME = PluginManager.class.getName();
    private static final String PREFERENCE_KEY_ADDED_VOICE_LIST = "added_voice_list";

    private final SharedPreferences mSharedPreferences;
    /**
     * One editor is created up front and reused for every write.
     */
    private final SharedPreferences.Editor mSharedPreferencesEditor;
    private final Context mContext;
    private final Logger mLogger = LoggerFactory.getLogger(PluginPreferenceManager.class);

    public PluginPreferenceManager(final Context context) {
        mContext = context;
        // Uses the application context; MODE_PRIVATE limits the file to this app.
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    public void saveVoiceData(final String packageName, final String archiveName) {
        Preconditions.checkNotNull(packageName);
        Preconditions.checkNotNull(archiveName);

        String tmpSavedVoiceData = getSavedVoiceDataFromPreference();
        mLogger.debug("saveVoiceData start. savedVoiceData={}", tmpSavedVoiceData);

        Map<String, String> savedVoices;
        // With no stored data, a new empty map is started. Otherwise the stored map is parsed into
        // savedVoices inside the condition, and the method returns early if the package is already
        // present: saving ("p", "b") when {"p":"a"} is stored leaves "a".
        if (StringUtils.isEmpty(tmpSavedVoiceData)) {
            savedVoices = new HashMap<>();
        } else if (checkVoiceExist(packageName, savedVoices = stringToList(tmpSavedVoiceData))) {
            return;
        }
        savedVoices.put(packageName, archiveName);
        saveVoiceJsonToPreference(savedVoices);
        mLogger.debug("saveVoiceData end. savedVoices={}");
    }

    public void saveVoiceJsonToPreference(final Map<String, String> voices) {
        // apply returns immediately and writes to disk in the background; later reads through the
        // same SharedPreferences see the new value at once.
        String arrayString = new Gson().toJson(voices);
        mSharedPreferencesEditor.putString(PREFERENCE_KEY_ADDED_VOICE_LIST, arrayString);
        mSharedPreferencesEditor.apply();
        mLogger.debug("saveVoiceJsonToPreference : arrayString={}", arrayString);
    }

    public String removeVoiceData(final String packageName) {
        Preconditions.checkNotNull(packageName);
        mLogger.debug("removeVoiceData start . packageName ={}", packageName);

        Map<String, String> voices = getSavedVoiceDataMap();
        // Null means nothing is stored; an empty stored map is still parsed and saved back.
        if (voices == null) {
            return null;
        }
        final String archiveName = voices.get(packageName);
        // Removing an absent package still rewrites the stored string and returns null as the
        // archive name.
        voices.remove(packageName);
        saveVoiceJsonToPreference(voices);
        return archiveName;
    }

    public Map<String, String> getSavedVoiceDataMap() {
        String tmpSavedVoiceData = getSavedVoiceDataFromPreference();
        mLogger.debug("getSavedVoiceDataList : savedVoiceData={}", tmpSavedVoiceData);

        // isEmpty covers both a missing key (default "") and an empty stored string.
        if (StringUtils.isEmpty(tmpSavedVoiceData)) {
            mLogger.debug("Saved voice data not found.");
            return null;
        }
        return stringToList(tmpSavedVoiceData);
    }

    private boolean checkVoiceExist(final String packageName, final Map<String, String> voiceList) {
        // Same result as a key lookup by equality, found by scanning every key.
        for (final String key : voiceList.keySet()) {
            if (packageName.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> stringToList(final String jsonString) {
        // Parses into a fresh map on each call, so callers may change the result without touching
        // the stored string until they save it.
        return new Gson().fromJson(jsonString, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    private String getSavedVoiceDataFromPreference() {
        // Removes every double-quote character from the stored string before it is returned for
        // parsing.
        return mSharedPreferences.getString(PREFERENCE_KEY_ADDED_VOICE_LIST, "").replaceAll("\"", "");
    }
}
