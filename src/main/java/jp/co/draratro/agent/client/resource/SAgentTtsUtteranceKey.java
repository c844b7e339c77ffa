/*
 * Supplies TTS utterance entries whose spoken sentence and display text are fixed placeholder
 * strings, returned unchanged for any context and locale.
 */
package jp.co.draratro.agent.client.resource;

import android.content.Context;

import java.util.Locale;

/**
 * UtteranceKeyを実装したTtsの発言集のenum。実体は{@link SimpleUtteranceKey}を経由して文字列が返されるが、
 * 置換変数の実体は{@link SAgentUtteranceVariableKey}で別途決定されている
 */
public enum SAgentTtsUtteranceKey implements SimpleUtteranceKey, CommonUtteranceKey {

    /**
     * Both fields become "{ANYTHING_VARIABLE}", built from the variable key's name, so the whole
     * utterance is one placeholder.
     */
    DIALOG_TTS_DIRECT_SPEAK(
            createVariableString(SAgentUtteranceVariableKey.ANYTHING_VARIABLE),
            createVariableString(SAgentUtteranceVariableKey.ANYTHING_VARIABLE));

    private final String mSentence;
    private final String mDispText;

    SAgentTtsUtteranceKey(String sentenceKey, String dispTextKey) {
        this.mSentence = sentenceKey;
        this.mDispText = dispTextKey;
    }

    @Override
    public String getSentence(Context context, Locale locale) {
        // Context and locale are ignored; the stored string is returned as is.
        return mSentence;
    }

    @Override
    public String getDispText(Context context, Locale locale) {
        return mDispText;
    }

    /**
     * Wraps the constant name in braces, e.g. ANYTHING_VARIABLE gives "{ANYTHING_VARIABLE}";
     * renaming a variable constant changes the placeholder text.
     */
    private static String createVariableString(SAgentUtteranceVariableKey key) {
        return "{" + key.name() + "}";
    }
}
