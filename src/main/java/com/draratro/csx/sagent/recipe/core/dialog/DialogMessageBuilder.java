/*
 * Fluent builder that fills one DialogMessage held in a field. Each add or put method forwards its
 * argument to a DialogMessage setter and returns the same builder, so calls can be chained, and
 * build returns that same instance. Setters write over what is already there, so a later call
 * replaces an earlier one for the same property. For example, addSentence(s, args) after
 * addSentenceArgs(a) leaves args as the sentence arguments.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

public class DialogMessageBuilder {

    /**
     * Created once per builder, and every chained call mutates this one object.
     */
    private DialogMessage mDialogMessage = new DialogMessage();

    /**
     * ResourceMapperを設定する
     * {@link DialogContext#setCommandResourceMapper}とは別に設定できる
     * 通常、{@link DialogContext#getCommandResourceMapper}の値を設定する
     * ※再帰的なシナリオは未サポートのためこの用途以外は考慮などを意識する
     *
     * @param resourceMapper
     * @return
     */
    public DialogMessageBuilder addResourceMapper(ResourceMapper resourceMapper) {
        mDialogMessage.setResourceMapper(resourceMapper);
        return this;
    }

    /**
     * 発話すべき文で使用するパラメータ
     * {0},{1},,,に対応
     *
     * @param sentenceArgs
     * @return
     */
    public DialogMessageBuilder addSentenceArgs(String... sentenceArgs) {
        mDialogMessage.setSentenceArgs(sentenceArgs);
        return this;
    }

    /**
     * 発話文で使用するパラメータ
     * {element},{date},,,に対応
     *
     * @param key
     * @param value
     * @return
     */
    public DialogMessageBuilder putSentenceVariable(String key, String value) {
        mDialogMessage.putSentenceVariable(key, value);
        return this;
    }

    /**
     * 表示用のResourceMapperを設定する
     *
     * @param resourceMapper
     * @return
     */
    public DialogMessageBuilder addDispResourceMapper(ResourceMapper resourceMapper) {
        mDialogMessage.setDispResourceMapper(resourceMapper);
        return this;
    }

    /**
     * 画面表示すべきタグを除いた文で使用するパラメータ
     * {0},{1},,,に対応
     *
     * @param dispTextArgs
     * @return
     */
    public DialogMessageBuilder addDispTextArgs(String... dispTextArgs) {
        mDialogMessage.setDispTextArgs(dispTextArgs);
        return this;
    }

    /**
     * 表示文で使用するパラメータ
     * {element},{date},,,に対応
     *
     * @param key
     * @param value
     * @return
     */
    public DialogMessageBuilder putDispTextVariable(String key, String value) {
        mDialogMessage.putDispTextVariable(key, value);
        return this;
    }

    /**
     * 画面表示すべき文
     *
     * @param dispText
     * @param dispTextArgs
     * @return
     */
    public DialogMessageBuilder addDispText(String dispText, String... dispTextArgs) {
        mDialogMessage.setDispText(dispText);
        // Overwrites any arguments set earlier through addDispTextArgs, even when dispTextArgs is
        // empty.
        mDialogMessage.setDispTextArgs(dispTextArgs);
        return this;
    }

    public DialogMessageBuilder addDispText(String dispText) {
        // Passes an empty array, so earlier display arguments are reset to zero entries rather
        // than kept.
        return addDispText(dispText, new String[0]);
    }

    /**
     * 発話すべき文
     *
     * @param sentence
     * @param args
     * @return
     */
    public DialogMessageBuilder addSentence(String sentence, String... args) {
        mDialogMessage.setSentence(sentence);
        // Overwrites arguments set earlier through addSentenceArgs; an empty varargs call clears
        // them to zero entries.
        mDialogMessage.setSentenceArgs(args);
        return this;
    }

    public DialogMessageBuilder addSentence(String sentence) {
        // Passes an empty array, so earlier sentence arguments are reset rather than kept.
        return addSentence(sentence, new String[0]);
    }

    /**
     * 前の文の終端と次の文の発話タイミングを調整する空白時間（ミリ秒）
     *
     * @param silenceDuration
     * @return
     */
    public DialogMessageBuilder addSilenceDuration(Long silenceDuration) {
        mDialogMessage.setSilenceDuration(silenceDuration);
        return this;
    }

    /**
     * オウム返し等前のプレゼンテーションが終わる前に続けて発話させる
     *
     * @param isRemarks
     * @return
     */
    public DialogMessageBuilder addRemarks(Boolean isRemarks) {
        mDialogMessage.setIsRemarks(isRemarks);
        return this;
    }

    /**
     * Protected, so only subclasses or classes in this package can set the presentation state.
     */
    protected DialogMessageBuilder setState(SpeechPresentationMessage.State state) {
        mDialogMessage.setState(state);
        return this;
    }

    public DialogMessage build() {
        // Hands out the live message rather than a copy, so calls made on this builder after build
        // still change the message already returned.
        return mDialogMessage;
    }
}
