package com.velnenor.hostapp.xer10.audioprompt;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * API Class to support AudioPrompt Language feature.
 */
public class AudioPromptLanguageController {
    public static final String FEATURE_NAME = "hostapp_feature_audioLanguage";

    /**
     * A set, so registering the same listener twice still gives one callback. Copy-on-write lets a
     * listener unregister inside onChange.
     */
    private final Set<OnLanguageChangedListener> mLocaleChangedListeners = new CopyOnWriteArraySet<>();

    public interface OnLanguageChangedListener {
        /**
         * A callback is called when a language is set.
         * @param languageTypeId language type.
         */
        void onChange(int languageTypeId);
    }

    /**
     * Registers {@link OnLanguageChangedListener}.
     * @param listener {@link OnLanguageChangedListener}.
     */
    public void registerChangeListener(OnLanguageChangedListener listener) {
        mLocaleChangedListeners.add(listener);
    }

    /**
     * Unregisters {@link OnLanguageChangedListener}.
     * @param listener {@link OnLanguageChangedListener}.
     */
    public void unregisterChangeListener(OnLanguageChangedListener listener) {
        mLocaleChangedListeners.remove(listener);
    }

    /**
     * Changes {@link Locale} and callback the updated {@link Locale} to listeners.
     * @param locale the updated {@link Locale}.
     */
    public void updateLocale(Locale locale) {
        // Every listener receives the same id. For example, Locale.UK gives 1 and Locale.CANADA
        // gives 0.
        for (OnLanguageChangedListener listener : mLocaleChangedListeners) {
            listener.onChange(LocaleUtil.getLanguageIdByLocale(locale));
        }
    }

}
