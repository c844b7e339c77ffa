/*
 * Lets a recipe run in the background on a partial speech recognition result, then reuses its
 * outcome when the final recognition result turns out to match. createPartialBgListener records
 * the partial as running and returns a listener; when that background recipe ends, onPartialResult
 * keeps its outcome as the last partial result. When updateSpeechRecognitionResult receives the
 * final result without error, it compares the first sentence against the last partial and the
 * running partial: a match with the last partial delivers its recipe result at once; a match with
 * the running partial defers delivery until the background result arrives; no match reports
 * failure. clearSpeechRecognitionResult must be called first, because it creates the
 * ContextExecState that the error-free path and getContextExecState require.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductBgListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interaction that handles recipe results obtained in the background for partial recognition results.
 *
 */
public class InteractionWithPartial extends Interaction {

    private static final Logger sLogger = LoggerFactory.getLogger(InteractionWithPartial.class);

    private final InteractionWithPartialListener mInteractionWithPartialListener;
    /**
     * Null until the first clearSpeechRecognitionResult; each later call replaces it with a fresh
     * PRECEDING state after cancelling the old one.
     */
    private ContextExecState mContextExecState;
    /**
     * Outcome of the most recent background recipe. It is cleared once delivered and whenever a
     * new partial is started.
     */
    private PartialRecipeResult mLastPartialRecipeResult;
    /**
     * Partial result whose background recipe is still in flight. The background listener compares
     * against it by reference, not by sentence.
     */
    private SpeechRecognitionResult mRunningRecognitionResult;

    InteractionWithPartial(InteractionParams params, InteractionRequest firstRequest, InteractionWithPartialListener interactionWithPartialListener) {
        super(params, firstRequest);
        this.mInteractionWithPartialListener = Preconditions.checkNotNull(interactionWithPartialListener);
    }

    /**
     * Return true if {@code speechRecognitionResult} is the same with last
     *
     * @param speechRecognitionResult text
     * @return true or false
     */
    public boolean isSameLast(SpeechRecognitionResult speechRecognitionResult) {
        PartialRecipeResult lastPartialRecipeResult = mLastPartialRecipeResult;
        SpeechRecognitionResult runningSpeechRecognitionResult = mRunningRecognitionResult;
        // Only the first sentence is compared. A null argument throws from the checkNotNull in the
        // overload that takes a partial result.
        boolean sameLastResult = isSameRecognitionResult(lastPartialRecipeResult, speechRecognitionResult);
        boolean sameRunning = isSameRecognitionResult(runningSpeechRecognitionResult, speechRecognitionResult);

        return sameLastResult || sameRunning;
    }

    @Override
    public void clearSpeechRecognitionResult() {
        super.clearSpeechRecognitionResult();
        // The previous exec state is marked cancelled before it is replaced, so work still tied to
        // the earlier recognition sees a cancel rather than a stale state.
        if (mContextExecState != null) {
            mContextExecState.updateExecStateToCancel();
        }
        mContextExecState = new ContextExecState(ContextExecState.ExecState.PRECEDING);
    }

    public ContextExecState getContextExecState() {
        Preconditions.checkNotNull(mContextExecState);
        return mContextExecState;
    }

    @Override
    public void updateContextState(ContextState contextState) {
        // Moving to DONE cancels the exec state. After that, notifyLastResult still stores the
        // recipe result but skips onPartialRecipeResultDecided.
        if (ContextState.DONE.equals(contextState)) {
            if (mContextExecState != null) {
                mContextExecState.updateExecStateToCancel();
            }
        }
        super.updateContextState(contextState);
    }

    /**
     * Updates final result if text are same. Otherwise set partial result.
     *
     * @param speechRecognitionResult result
     * @param errorCode               code
     */
    @Override
    public void updateSpeechRecognitionResult(SpeechRecognitionResult speechRecognitionResult, SAgentErrorCode errorCode) {
        sLogger.trace("updateSpeechRecognitionResult() : speechRecognitionResult={}, error={}", speechRecognitionResult, errorCode);
        // On an error, the result is stored as is and the partial logic is bypassed. The exec
        // state is left unchanged and no listener is called.
        if (!SAgentErrorCode.NO_ERROR.equals(errorCode)) {
            super.updateSpeechRecognitionResult(speechRecognitionResult, errorCode);
            return;
        }
        Preconditions.checkNotNull(speechRecognitionResult);
        PartialRecipeResult lastPartialRecipeResult = mLastPartialRecipeResult;
        SpeechRecognitionResult runningSpeechRecognitionResult = mRunningRecognitionResult;
        boolean sameLastResult = isSameRecognitionResult(lastPartialRecipeResult, speechRecognitionResult);
        boolean sameRunning = isSameRecognitionResult(runningSpeechRecognitionResult, speechRecognitionResult);
        sLogger.trace("updateSpeechRecognitionResult() : sameLastResult={}, sameRunning={}", sameLastResult, sameRunning);

        // Throws if clearSpeechRecognitionResult was never called, because no exec state exists
        // yet.
        Preconditions.checkNotNull(mContextExecState);

        // Example: a background recipe ran for a partial whose first sentence is "weather today"
        // and has finished. A final result of "weather today" takes this branch and reuses that
        // recipe result. If the recipe were still running, the next branch would be taken instead.
        // A final result of "weather tomorrow" falls to the last branch and reports failure.
        if (sameLastResult) {
            mContextExecState.updateExecStateToDecided();
            // Stores the partial's own recognition object rather than the final one, so the stored
            // result and the delivered recipe result stay paired.
            super.updateSpeechRecognitionResult(lastPartialRecipeResult.mSpeechRecognitionResult, lastPartialRecipeResult.mErrorCode);
            notifyLastResult(lastPartialRecipeResult);
        } else if (sameRunning) {
            // The recipe result is not delivered here. onPartialResult delivers it later, when it
            // finds this stored result matching the arriving partial.
            super.updateSpeechRecognitionResult(speechRecognitionResult, errorCode);
            mContextExecState.updateExecStateToDecided();
        } else {
            super.updateSpeechRecognitionResult(speechRecognitionResult, errorCode);
            mInteractionWithPartialListener.onPartialRecipeResultFailed(speechRecognitionResult);
            mContextExecState.updateExecStateToDecided();
        }

    }

    /**
     * Update last result
     *
     * @param lastPartialRecipeResult last partial result
     */
    private void notifyLastResult(PartialRecipeResult lastPartialRecipeResult) {
        sLogger.trace("notifyLastResult() : lastResult={}", lastPartialRecipeResult);
        // updateRecipeResult rejects null, so a background outcome that carries a null recipe
        // result or error code throws at this point.
        updateRecipeResult(lastPartialRecipeResult.mRecipeResult, lastPartialRecipeResult.mErrorCode);
        if (!ContextState.DONE.equals(getContextState())) {
            mInteractionWithPartialListener.onPartialRecipeResultDecided(lastPartialRecipeResult.mErrorCode, lastPartialRecipeResult.mServiceStatus, lastPartialRecipeResult.mRecipeResult);
        }
        // Clearing the field keeps the same partial outcome from being delivered twice.
        mLastPartialRecipeResult = null;
    }

    /**
     * Return true if the recognition result of the partial result equals the given one.
     *
     * @param partialRecipeResult     partial result
     * @param speechRecognitionResult recognition result
     * @return true if same
     */
    private static boolean isSameRecognitionResult(PartialRecipeResult partialRecipeResult, SpeechRecognitionResult speechRecognitionResult) {
        Preconditions.checkNotNull(speechRecognitionResult);
        // A missing partial, or one without a recognition result, never counts as a match.
        if (partialRecipeResult == null || partialRecipeResult.mSpeechRecognitionResult == null) {
            return false;
        }
        return isSameRecognitionResult(partialRecipeResult.mSpeechRecognitionResult, speechRecognitionResult);
    }

    private static boolean isSameRecognitionResult(SpeechRecognitionResult first, SpeechRecognitionResult second) {
        if (first == null || second == null) {
            return false;
        }
        // An empty sentence list throws an IllegalArgumentException rather than comparing as
        // unequal.
        Preconditions.checkArgument(first.getSentences().size() > 0);
        Preconditions.checkArgument(second.getSentences().size() > 0);
        return first.getSentences().get(0).equals(second.getSentences().get(0));
    }

    /**
     * Gets listener for partial.
     *
     * @param speechRecognitionResult source
     * @return listener
     */
    public DialogConductBgListener createPartialBgListener(SpeechRecognitionResult speechRecognitionResult) {
        sLogger.trace("createPartialBgListener() : speechRecognitionResult={}", speechRecognitionResult);
        // Starting a new partial supersedes any older one. Listeners created earlier no longer
        // match at the reference check in onRecipeBackgroundDialogTaskEnd, so their results are
        // dropped.
        mRunningRecognitionResult = Preconditions.checkNotNull(speechRecognitionResult);
        // Discards an outcome from an earlier partial so it cannot be matched against the coming
        // final result.
        mLastPartialRecipeResult = null;
        return new MyDialogConductBgListener(speechRecognitionResult);
    }

    /**
     * Update partialRecipeResult.
     *
     * @param partialRecipeResult result
     */
    private void onPartialResult(PartialRecipeResult partialRecipeResult) {
        sLogger.trace("onPartialResult() : partialRecipeResult={}", partialRecipeResult);
        Preconditions.checkNotNull(partialRecipeResult);
        mLastPartialRecipeResult = partialRecipeResult;
        // The partial is no longer running once its result has arrived. A later final result is
        // then matched through mLastPartialRecipeResult instead, and repeat callbacks from the
        // same listener are ignored.
        if (partialRecipeResult.mSpeechRecognitionResult == mRunningRecognitionResult) {
            mRunningRecognitionResult = null;
        }
        // This is non-null only if a final result was already stored, as in the deferred branch of
        // updateSpeechRecognitionResult; a null value never matches.
        final SpeechRecognitionResult currentResult = getSpeechRecognitionResult();
        if (isSameRecognitionResult(currentResult, partialRecipeResult.mSpeechRecognitionResult)) {
            // The matching final recognition result has already arrived, so deliver this result now.
            notifyLastResult(partialRecipeResult);
        }
    }

    /**
     * Partial result class
     */
    private final class PartialRecipeResult {
        /**
         * Pairs a background recipe outcome with the partial result that triggered it. The
         * constructor does not check any field, so any of them may be null.
         */
        private final RecipeResult mRecipeResult;
        private final SpeechRecognitionResult mSpeechRecognitionResult;
        private final SAgentErrorCode mErrorCode;
        private final ServiceStatus mServiceStatus;

        private PartialRecipeResult(RecipeResult recipeResult, SpeechRecognitionResult speechRecognitionResult, SAgentErrorCode errorCode, ServiceStatus serviceStatus) {
            this.mRecipeResult = recipeResult;
            this.mSpeechRecognitionResult = speechRecognitionResult;
            this.mErrorCode = errorCode;
            this.mServiceStatus = serviceStatus;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(PartialRecipeResult.class)
                          .add("mSpeechRecognitionResult", mSpeechRecognitionResult)
                          .add("mRecipeResult", mRecipeResult)
                          .add("mErrorCode", mErrorCode)
                          .add("mServiceStatus", mServiceStatus)
                          .toString();
        }

    }

    /**
     * Partial event listener class
     */
    private final class MyDialogConductBgListener implements DialogConductBgListener {

        /**
         * The partial this listener was created for, used as the identity to compare against the
         * running partial.
         */
        private final SpeechRecognitionResult mTriggeredSpeechRecognitionResult;

        private MyDialogConductBgListener(SpeechRecognitionResult triggeredSpeechRecognitionResult) {
            this.mTriggeredSpeechRecognitionResult = triggeredSpeechRecognitionResult;
        }

        /**
         * Start of the background recipe is ignored; only its end matters for partial handling.
         */
        @Override
        public void onRecipeBackgroundDialogTaskStart() {

        }

        @Override
        public void onRecipeBackgroundDialogTaskEnd(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
            // Reference comparison drops the result if a newer partial has been started, or if
            // this trigger's result was already taken and running was cleared.
            if (mRunningRecognitionResult == mTriggeredSpeechRecognitionResult) {
                onPartialResult(new PartialRecipeResult(recipeResult, mTriggeredSpeechRecognitionResult, errorCode, serviceStatus));
            } else {
                sLogger.trace("onRecipeBackgroundDialogTaskEnd() : old recipe result. trigger={}", mTriggeredSpeechRecognitionResult);
            }
        }

    }


    /**
     * Callback for a partial event
     */
    public interface InteractionWithPartialListener {
        /**
         * Called when a partial recipe result matches the final recognition result.
         *
         * @param errorCode mErrorCode
         * @param serviceStatus mServiceStatus
         * @param recipeResult mRecipeResult
         */
        void onPartialRecipeResultDecided(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult);

        /**
         * Called when the final recognition result matches neither the last partial result nor the running one.
         *
         * @param speechRecognitionResult recognition result
         */
        void onPartialRecipeResultFailed(SpeechRecognitionResult speechRecognitionResult);
    }

}
