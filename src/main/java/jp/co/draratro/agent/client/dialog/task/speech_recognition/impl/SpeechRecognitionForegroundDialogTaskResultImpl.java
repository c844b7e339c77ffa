package jp.co.draratro.agent.client.dialog.task.speech_recognition.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

/**
 * The implementation of SpeechRecognitionForegroundDialogTaskResult.
 */
public final class SpeechRecognitionForegroundDialogTaskResultImpl implements SpeechRecognitionForegroundDialogTaskResult {

    private final RecipeResult mPreviousRecipeResult;

    /**
     * Error code of this task.
     */
    private final SAgentErrorCode mErrorCode;

    /**
     * The result of this speech recognition.
     */
    private final SpeechRecognitionResult mSpeechRecognitionResult;

    /**
     * Create an instance of SpeechRecognitionForegroundDialogTaskResult.
     * @param previousRecipeResult previous RecipeResult.
     * @param errorCode error code.
     * @param speechRecognitionResult the result of speech recognition.
     * @throws IllegalArgumentException
     *             <ul>
     *             <li>if errorCode equals null</li>
     *             <li>if errorCode equals SAgentErrorCode.NO_ERROR and speechRecognitionResult equals null</li>
     *             </ul>
     */
    public SpeechRecognitionForegroundDialogTaskResultImpl(final RecipeResult previousRecipeResult, final SAgentErrorCode errorCode,
            final SpeechRecognitionResult speechRecognitionResult) {
        // A null code is rejected with IllegalArgumentException rather than NullPointerException.
        Preconditions.checkArgument(errorCode != null);
        // This means NO_ERROR requires a result. With any other code the result may be null or
        // not; start() relies on the null case when onStart refuses. The previous RecipeResult is
        // never checked and may be null.
        Preconditions.checkArgument(errorCode != SAgentErrorCode.NO_ERROR || speechRecognitionResult != null);
        mPreviousRecipeResult = previousRecipeResult;
        mErrorCode = errorCode;
        mSpeechRecognitionResult = speechRecognitionResult;
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public RecipeResult getPreviousRecipeResult() {
        return mPreviousRecipeResult;
    }

    @Override
    public SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }
}
