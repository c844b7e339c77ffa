/*
 * Static helpers that turn a DialogMessage into a MessageKey on a speech presentation.
 * addMessageKey builds the key text from the message's component config item and resource mapper
 * through createMessageKey. It then appends the positional sentence arguments and the named
 * sentence variables before storing the built key on the presentation.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;
import java.util.Map;

/**
 * dialog related helper class
 */
public final class Dialogs {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private Dialogs() {
    }

    /**
     * convert DialogMessage to message key, and set to the presentation
     *
     * @param presentation
     * @param dialogMessage
     */
    public static void addMessageKey(SpeechPresentationMessage presentation, DialogMessage dialogMessage) {
        checkNotNull(presentation);
        checkNotNull(dialogMessage);

        /*
            pattern (1):
            use ResourceMapper to create msgKey
         */
        if (dialogMessage.getResourceMapper() == null) {
            // 文キーがない場合はメッセージキーを設定しない
            return;
        }
        // Reached only with a non-null resource mapper; toMessageKey also requires the component
        // config item, and a missing one throws NullPointerException.
        MessageKey.Builder messageKeyBuilder = MessageKey.builder(toMessageKey(dialogMessage.getResourceMapper(), dialogMessage));

        if (dialogMessage.getSentenceArgs() != null) {
            final String[] sentenceArgs = dialogMessage.getSentenceArgs();
            for (int i = 0; i < sentenceArgs.length; ++i) {
                // Positional names are one-based, so arguments {"a","b"} become variables "1" to
                // "a" and "2" to "b".
                messageKeyBuilder.appendVariable(Integer.toString(i + 1), sentenceArgs[i]);
            }
        }

        if (dialogMessage.getSentenceVariables() != null) {
            final Map<String, String> sentenceVariables = dialogMessage.getSentenceVariables();
            // Named variables are appended after the positional ones, in the map's own iteration
            // order.
            for (Map.Entry<String, String> entry : sentenceVariables.entrySet()) {
                messageKeyBuilder.appendVariable(entry.getKey(), entry.getValue());
            }
        }
        MessageKey messageKey = messageKeyBuilder.build();
        presentation.setMessageKey(messageKey);
    }

    private static String toMessageKey(ResourceMapper expressionKey, DialogMessage dialogMessage) {
        checkNotNull(dialogMessage.getComponentConfigItem());

        return createMessageKey(dialogMessage.getComponentConfigItem(), expressionKey);
    }

    /**
     * create message key
     *
     * @param definitionItem
     * @param expressionKey
     * @return
     */
    public static String createMessageKey(ComponentConfigItem definitionItem, ResourceMapper expressionKey) {
        checkNotNull(definitionItem);
        checkNotNull(expressionKey);

        // Example: full name "weather.forecast" with a mapper whose toString is GREETING gives
        // "WEATHER.FORECAST-GREETING"; Locale.ENGLISH keeps the upper-casing independent of the
        // default locale.
        return definitionItem.getFullName().toUpperCase(Locale.ENGLISH)
                + "-"
                + expressionKey.toString();
    }
}
