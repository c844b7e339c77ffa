/*
 * Decides, for each requested interaction, whether it runs now, waits, is parked as a prepared
 * request, is discarded, or replaces the running one. It keeps one current interaction, a FIFO
 * queue of waiting interactions and a separate list of prepare interactions, all guarded by
 * synchronizing every public method on the instance. A current interaction whose context state
 * reaches DONE is released lazily, at the start of arbitrate, getCurrentInteraction, the update
 * methods and pollInteractionQueue. Callers call arbitrate on each request, report progress
 * through the update methods, then call pollInteractionQueue once the current one is done to
 * promote the next waiting entry.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.LinkedList;
import java.util.Queue;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.ArbitrationResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interaction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.SummaryInfoInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.StartingPriority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * フォアグランドで同時実行できるIntractionを決定する.
 */
public class InteractionArbitratorImpl implements InteractionArbitrator {

    /**
     * Fixed results for outcomes that leave the current interaction alone; only force start builds
     * a new result, because it must name the interaction to cancel.
     */
    private static final ArbitrationResult NOP_AND_DISCARD_RESULT
        = new ArbitrationResult.Builder(ArbitrationResult.CurrentHandling.NO_OPERATION,
                                        ArbitrationResult.NewHandling.TO_DISCARD).build();

    private static final ArbitrationResult PREPARE_RESULT
        = new ArbitrationResult.Builder(ArbitrationResult.CurrentHandling.NO_OPERATION,
                                        ArbitrationResult.NewHandling.TO_PREPARE).build();

    private static final ArbitrationResult NOP_AND_RUN_RESULT
        = new ArbitrationResult.Builder(ArbitrationResult.CurrentHandling.NO_OPERATION,
                                        ArbitrationResult.NewHandling.TO_RUN).build();

    private static final ArbitrationResult NOP_AND_QUEUE_RESULT
        = new ArbitrationResult.Builder(ArbitrationResult.CurrentHandling.NO_OPERATION,
                                        ArbitrationResult.NewHandling.TO_QUEUE).build();

    /**
     * コンストラクタ.
     */
    public InteractionArbitratorImpl() {
    }

    /**
     * Waiting interactions in arrival order; polling an empty LinkedList gives null, which ends
     * the search for the next task.
     */
    private Queue<Interaction> mQueuedInteractions = new LinkedList<>();

    /**
     * Only PrepareInteraction instances are ever added here, which the typeId lookups assert
     * before casting.
     */
    private Queue<Interaction> mPrepareInteractions = new LinkedList<>();

    /**
     * An empty sentinel instead of null, so getParams and getContextState can be called on it
     * unconditionally.
     */
    private Interaction mCurrentInteraction = Interaction.EMPTY_INTERACTION;

    private transient Logger mLogger = LoggerFactory.getLogger(InteractionArbitratorImpl.class);

    @Override
    public synchronized ArbitrationResult arbitrate(Interaction requestInteraction) {

        Preconditions.checkNotNull(requestInteraction);
        InteractionParams requestParams = requestInteraction.getParams();

        // Releasing a finished current first keeps a DONE interaction from being treated as
        // running, from blocking the run branch, or from matching a same-type check.
        updateCurrentInteractionFinished();

        // Resubmitting the running interaction is answered with run and is not queued a second
        // time.
        if (mCurrentInteraction.equals(requestInteraction)) {
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : current interaction. result {}", NOP_AND_RUN_RESULT);
            return NOP_AND_RUN_RESULT;
        }

        // Expired requests are dropped before the same-type step, so under LATEST_ONE they cannot
        // evict an older, still valid entry of the same type.
        if (requestParams.getExpireCondition().isExpired()) {
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : expired. result {}", NOP_AND_DISCARD_RESULT);
            return NOP_AND_DISCARD_RESULT;
        }

        // removeSame may change the queues: under LATEST_ONE it removes older same-type entries
        // and returns false, so the new request continues down these checks.
        if (removeSame(requestInteraction)) {
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : discard same type. result {}", NOP_AND_DISCARD_RESULT);
            return NOP_AND_DISCARD_RESULT;
        }

        // Prepare requests are parked whatever the current state and starting priority, and are
        // fetched later by typeId.
        if (requestInteraction instanceof PrepareInteraction) {
            mPrepareInteractions.add(requestInteraction);
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : prepare. result {}", PREPARE_RESULT);
            return PREPARE_RESULT;
        }

        if (Interaction.isEmpty(mCurrentInteraction)) {
            mCurrentInteraction = requestInteraction;
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : current is empty and run. result {}", NOP_AND_RUN_RESULT);
            return NOP_AND_RUN_RESULT;
        }

        StartingPriority startingPriority = requestParams.getStartingPriority();

        // The displaced interaction is handed back in the result for the caller to cancel; it is
        // not marked DONE here and is not queued again.
        if (StartingPriority.FORCE_START.equals(startingPriority)) {

            Interaction cancelInteraction = mCurrentInteraction;
            mCurrentInteraction = requestInteraction;

            ArbitrationResult result
                = new ArbitrationResult.Builder(ArbitrationResult.CurrentHandling.TO_CANCEL, ArbitrationResult.NewHandling.TO_RUN)
                .appendToCancelInteraction(cancelInteraction)
                .build();
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : cancel and run. result {}", result);
            return result;
        }

        // Any priority other than FORCE_START waits behind earlier requests.
        mQueuedInteractions.add(requestInteraction);
        mLogger.trace("InteractionArbitratorImpl#arbitrate() : queue. result {}", NOP_AND_QUEUE_RESULT);
        return NOP_AND_QUEUE_RESULT;
    }

    @Override
    public synchronized Interaction getCurrentInteraction() {
        // After the current reaches DONE this returns the empty sentinel, never the finished
        // interaction.
        updateCurrentInteractionFinished();
        return mCurrentInteraction;
    }

    @Override
    public synchronized void updateCurrentState(Interaction.ContextState state) {
        updateCurrentInteractionFinished();
        // Updates arriving when nothing runs are ignored rather than applied to the shared
        // sentinel.
        if (!Interaction.isEmpty(mCurrentInteraction)) {
            mCurrentInteraction.updateContextState(state);
        }
    }

    @Override
    public synchronized void updateCurrentResult(RecipeResult recipeResult, SAgentErrorCode sAgentError) {
        updateCurrentInteractionFinished();
        if (!Interaction.isEmpty(mCurrentInteraction)) {
            mCurrentInteraction.updateRecipeResult(recipeResult, sAgentError);
        }
    }

    private void updateCurrentInteractionFinished() {
        // DONE is the only state that frees the slot; methods that touch only the prepare list or
        // the summary queries skip this step.
        if (Interaction.ContextState.DONE.equals(mCurrentInteraction.getContextState())) {
            mCurrentInteraction = Interaction.EMPTY_INTERACTION;
        }
    }

    @Override
    public synchronized Interaction pollInteractionQueue() {
        updateCurrentInteractionFinished();
        // Promoting while something still runs is a caller error and throws IllegalStateException.
        Preconditions.checkState(Interaction.isEmpty(mCurrentInteraction), "must be CurrentInteraction finished");

        Interaction next = getValidNextInteraction();
        // On null the current stays empty, so the next arbitrate call runs its request
        // immediately.
        if (next != null) {
            mCurrentInteraction = next;
        }
        return next;
    }

    private Interaction getValidNextInteraction() {

        Interaction interaction;
        // Expired entries are polled and dropped for good; for a queue of expired A, valid B, then
        // C, A is discarded, B is returned and C stays queued.
        do {
            interaction = mQueuedInteractions.poll();
        } while ((interaction != null) && interaction.getParams().getExpireCondition().isExpired());

        return interaction;
    }

    @Override
    public synchronized Interaction removePrepareInteraction(final String requestTypeId) {
        Preconditions.checkNotNull(requestTypeId);

        for (Interaction interaction : mPrepareInteractions) {
            Preconditions.checkState(interaction instanceof PrepareInteraction);

            PrepareInteraction prepareInteraction = (PrepareInteraction) interaction;
            if (prepareInteraction.isSamePrepareTypeId(requestTypeId)) {
                // Only the first match is removed, and the loop is left right after, so the
                // iterator never sees the changed list.
                mPrepareInteractions.remove(prepareInteraction);
                return prepareInteraction;
            }
        }
        return null;
    }

    @Override
    public synchronized Queue<Interaction> getAllSummaryPrepareInteraction() {

        // A new LinkedList of the matching entries, queued ones first and then prepared ones, each
        // in its own order; changing it does not touch the arbitrator's queues.
        Queue<Interaction> queue = new LinkedList<>();
        for (Interaction interaction : mQueuedInteractions) {
            if (interaction instanceof SummaryInfoInteraction) {
                queue.add(interaction);
            }
        }
        for (Interaction interaction : mPrepareInteractions) {
            if (interaction instanceof SummaryInfoInteraction) {
                queue.add(interaction);
            }
        }
        return queue;
    }

    @Override
    public synchronized void removeAllSummaryPrepareInteraction() {

        // Both queues are rebuilt without summary entries, keeping the rest in order; the current
        // interaction is left untouched even if it is a summary.
        Queue<Interaction> queue = new LinkedList<>();
        for (Interaction interaction : mQueuedInteractions) {
            if (!(interaction instanceof SummaryInfoInteraction)) {
                queue.add(interaction);
            }
        }
        mQueuedInteractions = queue;

        Queue<Interaction> queue2 = new LinkedList<>();
        for (Interaction interaction : mPrepareInteractions) {
            if (!(interaction instanceof SummaryInfoInteraction)) {
                queue2.add(interaction);
            }
        }
        mPrepareInteractions = queue2;
    }

    @Override
    public synchronized Interaction getPrepareInteraction(String requestTypeId) {

        Preconditions.checkNotNull(requestTypeId);

        // Same match as removePrepareInteraction, but the entry stays in the prepare list, so a
        // later lookup finds it again.
        for (Interaction interaction : mPrepareInteractions) {
            Preconditions.checkState(interaction instanceof PrepareInteraction);

            PrepareInteraction prepareInteraction = (PrepareInteraction) interaction;
            if (prepareInteraction.isSamePrepareTypeId(requestTypeId)) {
                return prepareInteraction;
            }
        }

        return null;
    }

    // same type の1つ目実行中・待機中なら true
    private boolean removeSame(Interaction newInteraction) {
        // true means the new request must be discarded.
        boolean ret = false;

        InteractionParams newParam = newInteraction.getParams();

        switch (newParam.getSameTypePriority()) {
            case NO_OPERATION:
                break;
            // FIRST_ONE: the new request loses if the same type is waiting, prepared or currently
            // running.
            case FIRST_ONE:
                if (hasSameType(newInteraction)) {
                    ret = true;
                }
                break;
            // LATEST_ONE: an older same-type entry is removed from each queue, but a running one
            // of that type is not cancelled and the new request is not discarded.
            case LATEST_ONE:
                removeOldSameType(newInteraction);
                break;
            default:
                // Any enum value not handled above fails loudly instead of being treated as
                // NO_OPERATION.
                throw new IllegalStateException("Not supported SameTypePriority");
        }

        mLogger.trace("removeSame() : ret = {}", ret);
        return ret;
    }

    // queueと実行中のinteractionをinteractionParamと比較して同じtypeが存在するかどうか
    private boolean hasSameType(Interaction targetInteraction) {

        if (findSameInteraction(targetInteraction, mQueuedInteractions) != null) {
            return true;
        }
        if (findSameInteraction(targetInteraction, mPrepareInteractions) != null) {
            return true;
        }

        // When nothing runs, this compares against the sentinel's params, so the result depends on
        // how isSameInteractionType treats them.
        InteractionParams currentParam = mCurrentInteraction.getParams();
        return targetInteraction.getParams().isSameInteractionType(currentParam);
    }

    // queueから同じtypeを削除する
    private void removeOldSameType(Interaction targetInteraction) {

        // Only the first same-type entry in each queue is removed; further duplicates stay.
        Queue<Interaction> queue = mQueuedInteractions;
        Interaction found = findSameInteraction(targetInteraction, queue);
        if (found != null) {
            queue.remove(found);
            mLogger.trace("removeOldSameType() : {}", found);
        }

        queue = mPrepareInteractions;
        found = findSameInteraction(targetInteraction, queue);
        if (found != null) {
            queue.remove(found);
            mLogger.trace("removeOldSameType() : {}", found);
        }

    }

    private Interaction findSameInteraction(Interaction targetInteraction, Queue<Interaction> queue) {

        // Reached only for FIRST_ONE and LATEST_ONE requests; one without a valid interaction type
        // throws IllegalStateException even when the queue is empty.
        Preconditions.checkState(targetInteraction.getParams().hasValidInteractionType(), "Need InteractionType");
        InteractionParams targetParam = targetInteraction.getParams();

        for (Interaction interactionInQueue : queue) {
            InteractionParams paramInQueue = interactionInQueue.getParams();
            if (targetParam.isSameInteractionType(paramInQueue)) {
                return interactionInQueue;
            }
        }
        return null;
    }
}
