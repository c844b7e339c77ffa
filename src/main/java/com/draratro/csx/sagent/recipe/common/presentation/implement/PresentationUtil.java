package com.draratro.csx.sagent.recipe.common.presentation.implement;

import java.util.Map;

/**
 * Fills the placeholders of speech and display texts.
 */
public final class PresentationUtil {

    private PresentationUtil() {
    }

    /**
     * Replaces the positional placeholders {$1}, {$2}, ... with args[0], args[1], ... (every
     * occurrence). Null text gives null; null args, or a null arg, leave the text or that placeholder
     * as they are.
     */
    public static String getReplacedText(String text, String[] args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                result = result.replace("{$" + (i + 1) + "}", args[i]);
            }
        }
        return result;
    }

    /**
     * Replaces each named placeholder {NAME} with the value the map holds for NAME (every
     * occurrence). Null text gives null; a null map, or a null value, leave them as they are.
     */
    public static String replaceSentence(String sentence, Map<String, String> variables) {
        if (sentence == null || variables == null) {
            return sentence;
        }
        String result = sentence;
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                result = result.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        return result;
    }
}
