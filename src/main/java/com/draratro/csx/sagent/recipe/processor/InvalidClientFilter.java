/*
 * Detects requests from two known client apps at or below a fixed version code and, for those,
 * turns the dialog into a single update notice. isInvalidClient decides from the package name and
 * version code in the client service info. executeErrorResponse appends a localized message chosen
 * by createResponseMessage and marks the dialog done. The class has no instances; its entry points
 * are package-private statics.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageBuilder;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter the invalid client.<p>
 * Invalid client is a client that is version of older than specify the version.
 */
final class InvalidClientFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvalidClientFilter.class);

    /** Specify The KIZI package. */
    private static final String KIZI_CLIENT_PACKAGE_NAME = "com.velnenor.hostapp.xea10";

    /** Specify the android package. */
    private static final String AMURO_CLIENT_PACKAGE_NAME = "jp.co.draratro.agent.voicecontrol3";

    /** The highest invalid version code of KIZI. */
    private static final int KIZI_CLIENT_INVALID_VERSION = 2237442;

    /** The highest invalid version code of Amuro. */
    private static final int AMURO_CLIENT_INVALID_VERSION = 16093001;

    /** Error messages. */
    private static final Map<Locale, String> ERROR_RESPONSES = new HashMap<Locale, String>() {
        {
            // Keys are language-plus-country locales, and lookup uses Locale equality. A locale
            // with only a language, such as plain Japanese, or with an extra variant matches no
            // key and falls back to US English.
            put(new Locale("de", "DE"),
                    "Es wird eine Aktualisierung der App benötigt.\nBitte führe die Aktualisierung auf der Download Seite aus.");
            put(new Locale("en", "US"),
                    "This application needs to be updated.\nPlease download the latest version from the download page.");
            put(new Locale("en", "GB"),
                    "This application needs to be updated.\nPlease download the latest version from the download page.");
            put(new Locale("es", "ES"), "Hay que actualizar la aplicación.\nAccede a la página de descargas.");
            put(new Locale("fr", "FR"),
                    "L'application doit être mise à jour.\nVeuillez télécharger la dernière version depuis la page de téléchargement.");
            put(new Locale("it", "IT"),
                    "È necessario eseguire l'aggiornamento dell'applicazione.\nScarica la versione più recente dalla pagina dei download.");
            put(new Locale("ru", "RU"),
                    "Приложение необходимо обновить.\nПожалуйста, установите последнее обновление.");
            put(new Locale("ja", "JP"), "アプリの更新が必要です。\nダウンロードページから更新を行ってください。");
        }
    };

    private InvalidClientFilter() {
    }

    static boolean isInvalidClient(final RecipeProcessorContext requestContext) {
        // Starts false, so a null context or missing service info counts as a valid client.
        boolean invalidClient = false;

        if (requestContext != null && requestContext.getClientServiceInfo() != null) {
            final String packageName = requestContext.getClientServiceInfo().getPackageName();
            // A client is invalid only when its package matches and its version code is at most
            // the threshold. For example, Amuro code 16093001 is rejected, 16093002 passes, and
            // any other package always passes.
            final int versionCode = requestContext.getClientServiceInfo().getVersionCode();

            // Check client package and version
            if (AMURO_CLIENT_PACKAGE_NAME.equals(packageName) && AMURO_CLIENT_INVALID_VERSION >= versionCode
                    || KIZI_CLIENT_PACKAGE_NAME.equals(packageName) && KIZI_CLIENT_INVALID_VERSION >= versionCode) {
                invalidClient = true;
            }
            LOGGER.debug("InvalidClientFilter#isInvalidClient() : invalidClient={}", invalidClient);
        }

        return invalidClient;
    }

    /**
     * Execute error response.<p>
     *
     * @param requestContext the {@link RecipeProcessorContext}
     * @param entryPointInput input from client
     * @return 返却用のDialogContext
     */
    static DialogContextBase executeErrorResponse(
                                                   final RecipeProcessorContext requestContext, final DialogContextBase entryPointInput) {
        // The message pairs a one-space sentence with the localized display text. It is appended
        // to the existing messages of the given input, which is changed in place and returned.
        // requestContext and its client app info must be non-null here.
        entryPointInput.getMessages().add(
                new DialogMessageBuilder()
                        .addSentence(" ")
                        .addDispText(
                                createResponseMessage(requestContext.getClientAppInfo().getLocaleForAgentSpeech()))
                        .build());
        entryPointInput.setState(DialogState.DONE);
        return entryPointInput;
    }

    /**
     * Get a error message by locale.<p>
     *
     * @param locale target locale.
     * @return a error message by locale.
     */
    private static String createResponseMessage(final Locale locale) {
        // Any locale not in the table, including null, gets the en-US text.
        return ERROR_RESPONSES.containsKey(locale) ? ERROR_RESPONSES.get(locale) : ERROR_RESPONSES
                .get(Locale.US);
    }
}
