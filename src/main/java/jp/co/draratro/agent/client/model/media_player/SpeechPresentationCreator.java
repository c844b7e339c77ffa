/*
 * Builds speech presentations from a SpeakParam through static methods.
 * createSpeechPresentationMessage fills a SpeechPresentationMessage with sentence text, display
 * text and a MessageKey. That key is either the given sys-res key or one derived from the
 * utterance key as a prefix, a hyphen and the key's name. createPresentation wraps one such
 * message in a simple or an utterance presentation. createSAgentErrorPresentation can add a
 * no-voice-detected message to an error presentation, chosen by a debug setting.
 */
package jp.co.draratro.agent.client.model.media_player;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.UtterancePresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.resource.CommonUtteranceKey;
import jp.co.draratro.agent.client.resource.SAgentUtteranceKey;
import jp.co.draratro.agent.client.resource.SimpleUtteranceKey;
import jp.co.draratro.agent.client.resource.UtteranceKey;
import jp.co.draratro.agent.client.resource.UtteranceVariableKey;

import org.apache.commons.lang3.StringUtils;

public final class SpeechPresentationCreator {

    private static final String SYS_RES_KEY_PREFIX_COMMON = "common";
    /**
     * These values of the debug pattern select the PT1 or PT2 no-voice utterance. Any other value
     * adds no message.
     */
    private static final int NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT1 = 1;
    private static final int NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT2 = 2;

    /**
     * The private constructor means only the static methods are used.
     */
    private SpeechPresentationCreator() {
    }

    /**
     * Create presentation.
     *
     * @param context    Context
     * @param locale     Locale
     * @param speakParam SpeakParam
     * @param isSimple   If true then SimplePresentation, otherwise UtterancePresentation
     * @return created presentation
     */
    public static Presentation createPresentation(Context context, Locale locale,
                                                  SpeakParam speakParam, boolean isSimple) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(speakParam);

        SpeechPresentationMessage message = createSpeechPresentationMessage(context, locale, speakParam);

        // Either presentation type gets a one-element list holding the single message.
        Presentation presentation = (isSimple
                ? new SimplePresentation(Collections.singletonList(message))
                : new UtterancePresentation(Collections.singletonList(message)));

        return presentation;
    }

    /**
     * Create SAgentErrorPresentation.
     *
     * @param context Context
     * @param errorCode errorCode
     * @param locale Locale
     * @param debugSettingModel DebugSettingModel
     * @return created presentation
     */
    public static Presentation createSAgentErrorPresentation(Context context, SAgentErrorCode errorCode,
                                                             Locale locale,
                                                             DebugSettingModel debugSettingModel) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(errorCode);
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(debugSettingModel);

        BasePresentation sagentErrorPresentation = new SAgentErrorPresentation(errorCode);

        // Only the speech-timeout code gets an extra utterance message. Every other error code
        // returns a presentation built only from the code.
        if (errorCode == SAgentErrorCode.RECOGNIZER_ERROR_SPEECH_TIMEOUT) {
            int pattern = debugSettingModel.getResponseNoVoiceDetectedPattern();
            switch (pattern) {
            case NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT1:
                SpeakParam speakParam = new SpeakParam.Builder(SAgentUtteranceKey.DIALOG_NO_VOICE_DETECTED_PT1)
                        .build();
                SpeechPresentationMessage speechPresentationMessage
                        = createSpeechPresentationMessage(context, locale, speakParam);
                sagentErrorPresentation.addMessage(speechPresentationMessage);
                break;
            case NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT2:
                SpeakParam speakParamPt2 = new SpeakParam.Builder(SAgentUtteranceKey.DIALOG_NO_VOICE_DETECTED_PT2)
                        .build();
                SpeechPresentationMessage speechPresentationMessageat = createSpeechPresentationMessage(context,
                        locale, speakParamPt2);
                sagentErrorPresentation.addMessage(speechPresentationMessageat);
                break;
            default:
            }
        }

        return sagentErrorPresentation;
    }

    private static SpeechPresentationMessage createSpeechPresentationMessage(Context context, Locale locale,
                                                                            SpeakParam speakParam) {
        // utteranceKey is null when the param was built from a sys-res key. getVariables never
        // returns null, so the loops over it below just run zero times when no variables were set.
        UtteranceKey utteranceKey = speakParam.getUtteranceKey();
        Map<UtteranceVariableKey, String> variables = speakParam.getVariables();

        // uttering sentence
        String sentence = "";
        // displayed text.
        String dispText = "";
        // determined message key to get text.
        String sysResKey = speakParam.getSysResKey();
        // if sysResKey is empty, derive it and the texts from utteranceKey
        if (!StringUtils.isNotEmpty(sysResKey)) {
            // This branch runs when sysResKey is null or empty. When a key is supplied, sentence
            // and dispText stay empty and only the MessageKey carries the key.
            sysResKey = toSysResKey(utteranceKey);
            sentence = getSentence(context, locale, utteranceKey, variables);
            dispText = getDispText(context, locale, utteranceKey, variables);
        }

        // create message key
        MessageKey messageKey = toMessageKey(sysResKey, variables);

        // The message always gets a MessageKey. Its sentence and display text are empty strings
        // when they were not derived above.
        SpeechPresentationMessage message = new SpeechPresentationMessage(sentence);
        message.setDispText(dispText);
        message.setMessageKey(messageKey);

        return message;
    }

    private static String getSentence(Context context, Locale locale,
                                      UtteranceKey utteranceKey, Map<UtteranceVariableKey, String> variables) {
        String sentence = "";
        // Only a SimpleUtteranceKey yields text. Any other key type leaves the sentence empty.
        if (utteranceKey instanceof SimpleUtteranceKey) {
            sentence = ((SimpleUtteranceKey) utteranceKey).getSentence(context, locale);
            // The variables are passed to PresentationUtil.replaceSentence with each enum key
            // turned into its name string.
            sentence = PresentationUtil.replaceSentence(sentence, toStringVariables(variables));
        }

        return sentence;
    }

    private static String getDispText(Context context, Locale locale,
                                      UtteranceKey utteranceKey, Map<UtteranceVariableKey, String> variables) {
        String dispText = "";
        if (utteranceKey instanceof SimpleUtteranceKey) {
            // This mirrors getSentence, but reads the display text instead of the spoken sentence.
            dispText = ((SimpleUtteranceKey) utteranceKey).getDispText(context, locale);
            dispText = PresentationUtil.replaceSentence(dispText, toStringVariables(variables));
        }

        return dispText;
    }

    private static Map<String, String> toStringVariables(Map<UtteranceVariableKey, String> variables) {
        // A new map is built in which each enum key becomes key.name(). The values are copied as
        // given, nulls included.
        Map<String, String> result = new HashMap<>();
        for (UtteranceVariableKey key : variables.keySet()) {
            result.put(key.name(), variables.get(key));
        }

        return result;
    }

    private static MessageKey toMessageKey(String sysResKey, Map<UtteranceVariableKey, String> variables) {
        // Each variable is added under its enum name, so the MessageKey carries the same
        // name-to-value pairs as the text replacement.
        MessageKey.Builder builder = MessageKey.builder(sysResKey);
        for (UtteranceVariableKey key : variables.keySet()) {
            builder.appendVariable(key.name(), variables.get(key));
        }

        return builder.build();
    }

    /**
     * For example, a CommonUtteranceKey named ABC gives "common-ABC", and any other key named ABC
     * gives "kizi-ABC".
     */
    private static String toSysResKey(UtteranceKey utteranceKey) {
        StringBuilder builder = new StringBuilder();
        builder.append(isCommonResource(utteranceKey) ? SYS_RES_KEY_PREFIX_COMMON : "kizi");
        builder.append("-").append(utteranceKey.name());

        return builder.toString();
    }

    private static boolean isCommonResource(UtteranceKey utteranceKey) {
        // The "common" prefix depends only on whether the key is a CommonUtteranceKey instance.
        return utteranceKey instanceof CommonUtteranceKey;
    }

}
