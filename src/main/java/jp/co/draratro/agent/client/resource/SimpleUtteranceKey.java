/*
 * Utterance key type that yields its spoken sentence and display text directly for a given context
 * and locale.
 */
package jp.co.draratro.agent.client.resource;

import android.content.Context;

import java.util.Locale;

/**
 * 発言そのものを直接返すクラス
 */
public interface SimpleUtteranceKey extends UtteranceKey {

    String getSentence(Context context, Locale locale);

    String getDispText(Context context, Locale locale);

}
