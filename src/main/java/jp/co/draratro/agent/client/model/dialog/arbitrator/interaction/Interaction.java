package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.UUID;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.NoOperationRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interaction between User and Client Application.
 */
public class Interaction {
    /**
     * Fixed {@link Interaction} with default {@link InteractionParams} and no results.
     */
    public static final Interaction EMPTY_INTERACTION = new Interaction() {
        // Sentinel instance. Equality is by random id, so only this object counts as empty, even
        // though other interactions may have the same default params and request.
        @Override
        public String toString() {
            return "EMPTY_INTERACTION";
        }
    };

    /**
     * Indicates context (recipe/recognition) state of a certain interaction.
     */
    public enum ContextState {
        /**
         * Initial interaction
         */
        INITIAL,
        /**
         * One whose context was queued
         */
        QUEUED,
        /**
         * One whose context is running
         */
        RUNNING,
        /**
         * One whose context is stopped
         */
        STOPPED,
        /**
         * One whose context is done
         */
        DONE
    }

    /**
     * The identity of the interaction. equals and hashCode use only this id, so changes to state
     * or results never move an interaction within a hash-based collection.
     */
    private final UUID mInteractionId = UUID.randomUUID();
    private ContextState mContextState = ContextState.INITIAL;
    private transient Logger mLogger = LoggerFactory.getLogger(Interaction.class);

    private final InteractionParams mParams;
    private SpeechRecognitionResult mSpeechRecognitionResult;
    private RecipeResult mRecipeResult;
    private SAgentErrorCode mErrorCode;
    private InteractionRequest mNextRequest;

    /**
     * Package-private, so instances are created through the factories in this package. Params and
     * the first request are both required and non-null.
     */
    Interaction(InteractionParams params, InteractionRequest firstRequest) {
        this.mParams = Preconditions.checkNotNull(params);
        this.mNextRequest = Preconditions.checkNotNull(firstRequest);
    }

    /**
     * Used only to build EMPTY_INTERACTION, with default params and a NoOperationRequest.
     */
    private Interaction() {
        this(new InteractionParams.Builder().build(), new NoOperationRequest());
    }

    /**
     * Returns true if {@code interaction == EMPTY_INTERACTION}.
     *
     * @param interaction interaction
     * @return if empty or no
     */
    public static boolean isEmpty(Interaction interaction) {
        // Compares by id only. A null argument returns false because the instanceof check in
        // equals fails.
        return EMPTY_INTERACTION.equals(interaction);
    }

    /**
     * Gets mParams.
     *
     * @return mParams
     */
    public InteractionParams getParams() {
        return mParams;
    }

    /**
     * Gets mRecipeResult.
     *
     * Recipe result : Recipe service result.
     *
     * @return RecipeResult
     */
    public RecipeResult getRecipeResult() {
        mLogger.trace("Interaction#getRecipeResult() : result = {}", mRecipeResult);
        return mRecipeResult;
    }

    /**
     * Updates recipe result.
     *
     * @param recipeResult mRecipeResult
     * @param errorCode    mErrorCode
     */
    public void updateRecipeResult(RecipeResult recipeResult, SAgentErrorCode errorCode) {
        mLogger.trace("Interaction#updateRecipeResult() : recipeResult = {}, error = {}", recipeResult, errorCode);
        // Both values must be non-null, and the error code is stored together with the result. The
        // recognition update, by contrast, accepts null and only logs its error code.
        mRecipeResult = Preconditions.checkNotNull(recipeResult);
        mErrorCode = Preconditions.checkNotNull(errorCode);
    }

    /**
     * Updates recognition result.
     *
     * @param speechRecognitionResult mSpeechRecognitionResult
     * @param errorCode    error code (only logged)
     */
    public void updateSpeechRecognitionResult(SpeechRecognitionResult speechRecognitionResult, SAgentErrorCode errorCode) {
        mLogger.trace("Interaction#updateSpeechRecognitionResult() : speechRecognitionResult = {}, error = {}", speechRecognitionResult, errorCode);
        // Null is accepted and the error code is not stored. Subclasses override this method to
        // add matching logic.
        mSpeechRecognitionResult = speechRecognitionResult;
    }

    /**
     * Gets SpeechRecognition result.
     *
     * @return SpeechRecognition result
     */
    protected SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }

    /**
     * Clears SpeechRecognition results.
     */
    public void clearSpeechRecognitionResult() {
        mLogger.trace("Interaction#clearSpeechRecognitionResult()");
        // Subclasses override this method to reset their own per-recognition state as well.
        mSpeechRecognitionResult = null;
    }

    /**
     * Gets ContextState.
     *
     * @return ContextState
     */
    public ContextState getContextState() {
        return mContextState;
    }

    /**
     * Updates ContextState.
     *
     * @param contextState ContextState
     */
    public void updateContextState(ContextState contextState) {
        mLogger.trace("Interaction#updateContextState() : current = {}, new = {}", mContextState, contextState);
        // Transitions are not checked. Any state may follow any other, including a return to
        // INITIAL.
        mContextState = Preconditions.checkNotNull(contextState);
    }

    /**
     * Set next request.
     *
     * @param nextRequest next request
     */
    public void setNextRequest(InteractionRequest nextRequest) {
        mNextRequest = Preconditions.checkNotNull(nextRequest);
    }

    /**
     * Get next request
     *
     * @return next request
     */
    public InteractionRequest getNextRequest() {
        return mNextRequest;
    }

    /**
     * Return true if "running"
     *
     * @return true if running
     */
    public boolean isRunning() {
        // Only RUNNING counts as running. QUEUED and STOPPED both return false.
        return ContextState.RUNNING.equals(mContextState);
    }


    /**
     * Gets the interaction id.
     *
     * @return interaction id
     */
    public String getInteractionId() {
        return mInteractionId.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on the id alone. Two interactions with identical content are still
        // unequal.
        return obj instanceof Interaction &&
                mInteractionId.equals(((Interaction) obj).mInteractionId);
    }

    @Override
    public int hashCode() {
        return mInteractionId.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Interaction.class)
                      .add("mInteractionId", mInteractionId)
                      .add("mContextState", mContextState)
                      .add("mParams", mParams)
                      .add("mSpeechRecognitionResult", mSpeechRecognitionResult)
                      .add("mRecipeResult", mRecipeResult)
                      .add("mErrorCode", mErrorCode)
                      .add("mNextRequest", mNextRequest)
                      .toString();
    }

}
