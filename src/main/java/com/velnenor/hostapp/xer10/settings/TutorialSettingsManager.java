package com.velnenor.hostapp.xer10.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea10.R;

/**
 * Interacts with tutorial settings for setup and tutorial.
 */
public class TutorialSettingsManager {

    /**
     * Returned by getSelectedTtsLanguageId when no language has been stashed yet.
     */
    public static final int DEFAULT_TTS_LANGUAGE_ID = -1;

    private Context mContext;

    /**
     * Constructor.
     *
     * @param context
     *            The context to be used by the manager.
     */
    public TutorialSettingsManager(Context context) {
        mContext = context;
    }

    /**
     * Stores the language id chosen for downloading voice data.
     *
     * @param languageId
     *            Selected Voice engine language id
     */
    public void stashLanguageId(int languageId) {
        SharedPreferences sharedPreferences = getDefaultPreferences();
        // A different language means its data has not been downloaded yet.
        if (getSelectedTtsLanguageId() != languageId) {
            setTtsLanguageDataDownloadedState(false);
        }
        // Stashing the same id again keeps the downloaded flag. The flag reset is applied before
        // the new id, and both writes are asynchronous.
        sharedPreferences.edit().putInt(
                mContext.getString(R.string.selected_tts_language_preference_key), languageId)
                .apply();
    }

    /**
     * Returns true if the data for the selected TTS language has been downloaded.
     *
     * @return true if the TTS language data is downloaded.
     */
    public boolean isTtsLanguageDataDownloaded() {
        SharedPreferences sharedPreferences = getDefaultPreferences();

        // Defaults to false, so nothing counts as downloaded until
        // setTtsLanguageDataDownloadedState(true).
        return sharedPreferences.getBoolean(mContext
                .getString(R.string.tts_language_data_exists_preference_key), false);
    }

    /**
     * Returns true if tutorial was seen completely.
     *
     * @return true if tutorial is completed.
     */
    public boolean isTutorialProgressCompleted() {
        // False until setTutorialProgress(true) has been called.
        return getDefaultPreferences()
                .getBoolean(mContext.getString(R.string.tutorial_progress_preference_key), false);
    }

    /**
     * Return selected TTS language id.
     *
     * @return Language id of selected language for downloaded TTS data.
     */
    public int getSelectedTtsLanguageId() {
        return getDefaultPreferences().getInt(
                mContext.getString(R.string.selected_tts_language_preference_key),
                DEFAULT_TTS_LANGUAGE_ID);
    }

    /**
     * Updates state of language data downloaded preference.
     */
    public void setTtsLanguageDataDownloadedState(boolean state) {
        getDefaultPreferences().edit().putBoolean(
                mContext.getString(R.string.tts_language_data_exists_preference_key), state)
                .apply();
    }

    /**
     * Updates state of tutorial progress preference.
     */
    public void setTutorialProgress(boolean state) {
        getDefaultPreferences().edit()
                .putBoolean(mContext.getString(R.string.tutorial_progress_preference_key), state)
                .apply();
    }

    public SharedPreferences getDefaultPreferences() {
        // Looked up on every call. All reads and writes in this class go to the default shared
        // preferences, the same file ShortPressSettings uses.
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
