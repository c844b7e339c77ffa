package com.draratro.csx.sagent.speech_recognizer_ex.google;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PartialResultsTimeoutSettings {

    /**
     * Locale keys match language and country exactly, so "en" alone or "en_AU" falls back to the
     * default setting.
     */
    private Map<Locale, PartialResultsTimeoutSetting>
            mLocalePartialResultsTimeoutParamMap = new HashMap<Locale, PartialResultsTimeoutSetting>();

    /**
     * Default PartialResultsTimeoutSetting<br>
     * Specified partial results timeout values in ms of default that will be applied
     */
    private static final PartialResultsTimeoutSetting DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING =
            new PartialResultsTimeoutSetting(
                    2000L, // partial results timeout value of response complexity COMPLEX
                    1000L, // partial results timeout value of response complexity NORMAL
                    500L); // partial results timeout value of response complexity SIMPLE


    /**
     * Partial results timeout setting of French
     */
    private static final PartialResultsTimeoutSetting PARTIAL_RESULT_TIMEOUT_SETTING_FR =
            new PartialResultsTimeoutSetting(
                    2000L, // partial results timeout value of response complexity COMPLEX
                    1200L, // partial results timeout value of response complexity NORMAL
                    500L); // partial results timeout value of response complexity SIMPLE

    /**
     * Partial results timeout setting constructor<br>
     * Specifies partial results timeout values in ms of default that will be applied
     * and partial results timeout value of specified locale on initial
     */
    public PartialResultsTimeoutSettings() {
        // German setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("de", "DE"), DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING);
        // Greet Briton English setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("en", "GB"), DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING);
        // Americal English setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("en", "US"), DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING);
        // Spanish setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("es", "ES"), DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING);
        // French setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("fr", "FR"), PARTIAL_RESULT_TIMEOUT_SETTING_FR);
        // Italian setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("it", "IT"), DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING);
        // Russian setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("ru", "RU"), DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING);
        // Japanese setting
        mLocalePartialResultsTimeoutParamMap.put(new Locale("ja", "JP"), DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING);
    }

    /**
     * Sets PartialResultsTimeoutSetting of the specified locale<br>
     * Not set when the specified locale is not configured
     *
     * @param locale                         to set PartialResultsTimeoutSetting
     * @param partialResultsTimeoutParameter to be set
     */
    public void setPartialResultsTimeoutSetting(
            Locale locale, PartialResultsTimeoutSetting partialResultsTimeoutParameter) {
        // Both arguments are required; null throws NullPointerException before any lookup.
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(partialResultsTimeoutParameter);
        // Only the eight locales registered in the constructor can be replaced, so the key set
        // never grows after construction.
        if (!mLocalePartialResultsTimeoutParamMap.containsKey(locale)) {
            // nop when there are no setting of the specified locale
            return;
        }
        // Stores the given instance itself, so later changes to it through
        // setPartialResultsTimeoutValue show up here.
        mLocalePartialResultsTimeoutParamMap.put(locale, partialResultsTimeoutParameter);
    }

    /**
     * Gets PartialResultsTimeoutSetting of the specified locale<br>
     * When the PartialResultsTimeoutSetting of the locale is not configured,
     * returns DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING.
     *
     * @param locale to check
     * @return the configured PartialResultsTimeoutSetting
     */
    public PartialResultsTimeoutSetting getPartialResultsTimeoutSetting(Locale locale) {
        Preconditions.checkNotNull(locale);
        // Seven locales share the one static default instance across all
        // PartialResultsTimeoutSettings objects, so changing a value on it also changes the
        // fallback.
        PartialResultsTimeoutSetting setting = mLocalePartialResultsTimeoutParamMap.get(locale);
        if (setting == null) {
            // Example: fr_FR with NORMAL gives 1200 ms, while de_DE or an unregistered locale
            // gives 1000 ms.
            setting = DEFAULT_PARTIAL_RESULT_TIMEOUT_SETTING;
        }
        return setting;
    }
}
