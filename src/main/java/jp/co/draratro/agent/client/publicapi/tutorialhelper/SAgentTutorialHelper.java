package jp.co.draratro.agent.client.publicapi.tutorialhelper;

/**
 * The helper for tutorials. It coordinates selecting the language and downloading the
 * voice data for it.
 */
public interface SAgentTutorialHelper {

    /** Supported language */
    public interface Language {
        /**
         * These are keys into the locale map of SAgentTutorialHelperImpl and are not in
         * declaration order. Any other value makes selectLanguage throw IllegalStateException.
         */
        int ENGLISH_US = 0;
        int ENGLISH_UK = 1;
        int FRENCH = 5;
        int ITALIAN = 4;
        int GERMAN = 3;
        int SPANISH = 6;
        int RUSSIAN = 7;
        int JAPANESE = 2;
    }

    /**
     * This interface is used to deliver language select result.
     */
    public interface LanguageSelectListener {
        /**
         * Called when completed setting to change language.
         */
        void onSuccess();

        /**
         * Called when canceled setting to change language.
         */
        void onCancel();
    }

    /**
     * Sets the language and downloads the TTS file.
     *
     * @param language the language
     * @param listener called when completed to download
     */
    void selectLanguage(int language, final LanguageSelectListener listener);

    /**
     * Aborts to set language and to download a TTS file, dismisses the dialogs and
     * notifies the listener of the cancel.
     */
    void abort();
}
