package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * Passed by callers to {@link SpeechRecognitionRunner#prepareSpeechRecognition(SpeechRecognitionContext)}.
 */
public interface SpeechRecognitionContext {

    /**
     * Get locale of speech recognition.
     *
     * @return locale
     */
    Locale getLocale();

    /**
     * Get engine type of speech recognition.
     *
     * @return engine type
     */
    SpeechRecognitionEngineType getSpeechRecognitionEngineType();

    /**
     * Get response complexity of speech recognition.
     *
     * @return response complexity
     */
    ResponseComplexity getResponseComplexity();

    /**
     * Whether the development server is used.
     *
     * @return is use dev server
     */
    boolean isUsingDevelopmentServer();

    /**
     * Get speech recognition listener.
     *
     * @return speech recognition listener
     */
    SpeechRecognitionListener getSpeechRecognitionListener();

    /**
     * Get previous recipe result.
     *
     * @return recipe result
     */
    RecipeResult getPreviousRecipeResult();

    /**
     * End speech recognition.
     *
     * @param errorCode             error code
     * @param speechRecognitionResult speech recognition result
     */
    void endSpeechRecognition(SAgentErrorCode errorCode, SpeechRecognitionResult speechRecognitionResult);

}
