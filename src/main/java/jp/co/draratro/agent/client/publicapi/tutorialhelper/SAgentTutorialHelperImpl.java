/*
 * Maps the public integer language codes to locales and forwards selection and abort to one
 * LanguageSelectionComposable built with the host activity. The public listener is wrapped in the
 * composable's own listener type, so results pass straight through. For example, ENGLISH_UK (1)
 * becomes the locale en_GB before the request is made.
 */
package jp.co.draratro.agent.client.publicapi.tutorialhelper;

import android.app.Activity;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation class of {@code SAgentTutorialHelper}. This calls the implementation class of
 * the Composable relating to tutorial setup such as language selection.
 */
public final class SAgentTutorialHelperImpl implements SAgentTutorialHelper {

    /**
     * Keys are the SAgentTutorialHelper.Language codes; only those eight codes resolve to a
     * locale.
     */
    private static final Map<Integer, Locale> LOCALE_MAP =
        new HashMap<Integer, Locale>();

    static {
        // Each locale has language, country and an empty variant, e.g. en_US.
        LOCALE_MAP.put(Language.ENGLISH_US, new Locale("en", "US", ""));
        LOCALE_MAP.put(Language.ENGLISH_UK, new Locale("en", "GB", ""));
        LOCALE_MAP.put(Language.FRENCH, new Locale("fr", "FR", ""));
        LOCALE_MAP.put(Language.ITALIAN, new Locale("it", "IT", ""));
        LOCALE_MAP.put(Language.GERMAN, new Locale("de", "DE", ""));
        LOCALE_MAP.put(Language.SPANISH, new Locale("es", "ES", ""));
        LOCALE_MAP.put(Language.RUSSIAN, new Locale("ru", "RU", ""));
        LOCALE_MAP.put(Language.JAPANESE, new Locale("ja", "JP", ""));
    }

    private final Logger mLogger;
    private final LanguageSelectionComposable mLanguageSelectionComposable;

    /**
     * Construct a new instance.
     *
     * @param hostActivity the Activity to host this instance.
     */
    public SAgentTutorialHelperImpl(final Activity hostActivity) {
        mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        // Creating the composable registers it with the application right away, so the host's
        // application must be a ClientApplication when the helper is built.
        mLanguageSelectionComposable = new LanguageSelectionComposable(hostActivity);
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void selectLanguage(final int language, final LanguageSelectListener listener) {
        mLogger.debug("<{}>selectLanguage({}) enter", Thread.currentThread().getId(), language);
        final Locale locale = LOCALE_MAP.get(language);
        // An unknown code, e.g. 8, gives null and throws IllegalStateException before anything
        // registers on the event bus.
        Preconditions.checkState(locale != null);

        // The listener must be non-null: the adapter calls it directly when the result arrives.
        mLanguageSelectionComposable.selectLanguage(locale,
            new LanguageSelectionComposable.LanguageSelectListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
    }

    @Override
    public void abort() {
        mLogger.debug("<{}>abort() enter", Thread.currentThread().getId());
        // The composable stops its requests, hides its dialogs and reports onCancel to the
        // listener.
        mLanguageSelectionComposable.abort();
        mLogger.debug("<{}>abort() leave", Thread.currentThread().getId());
    }
}
