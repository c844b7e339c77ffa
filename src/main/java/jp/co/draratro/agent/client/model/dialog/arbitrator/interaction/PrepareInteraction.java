/*
 * Tracks a prepare step that fires several events in the background and gathers one outcome per
 * event. The constructor creates one EventListener per event, kept in event order. Each listener's
 * end callback stores its error code and result, then calls onEventResult. That method first
 * reports the single event through the per-event hooks, then recounts all listeners and, once
 * every one has a result, moves the prepare state to PREPARED or FAILED and tells the
 * PrepareListener. Subclasses change the flow by overriding the protected hooks. getRecipeResults
 * reads the stored results of the listeners that succeeded.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PrepareRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductBgListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareInteraction extends Interaction {
    /**
     * The state stays INITIAL until updatePrepareRecipeResult runs or every event has reported
     * back.
     */
    public enum PrepareState {
        INITIAL,
        PREPARED,
        FAILED
    }

    private final static Logger mLogger = LoggerFactory.getLogger(PrepareInteraction.class);
    private PrepareState mPrepareState = PrepareState.INITIAL;
    private final PrepareListener mPrepareListener;
    private final String mPrepareTypeId;
    /**
     * LinkedHashMap keeps constructor order, which getRecipeResults relies on. Events that are
     * equal to each other share one entry.
     */
    private final Map<Event, EventListener> mEventListeners = new LinkedHashMap<Event, EventListener>();

    public PrepareInteraction(final InteractionParams param, final String prepareTypeId,
            final PrepareListener prepareListener, final Event... prepareEvents) {
        super(param, new PrepareRequest(prepareEvents));
        mPrepareListener = prepareListener;
        mPrepareTypeId = Preconditions.checkNotNull(prepareTypeId);
        Preconditions.checkNotNull(mPrepareTypeId);
        // At least one event is required, because the all-finished check runs only from a listener
        // callback.
        Preconditions.checkArgument(prepareEvents.length > 0);
        for (Event event : prepareEvents) {
            mEventListeners.put(event, new EventListener(event));
        }
    }

    public boolean isSamePrepareTypeId(String prepareTypeId) {
        return mPrepareTypeId.equals(prepareTypeId);
    }

    public PrepareState getPrepareState() {
        return mPrepareState;
    }

    /**
     * @return results of all succeeded events, in event order.
     */
    public List<RecipeResult> getRecipeResults() {
        // A new list is built on each call. Listeners that ended with an error, or have not ended
        // yet, are left out.
        final List<RecipeResult> recipeResults = new ArrayList<>();
        for (EventListener eventListener : mEventListeners.values()) {
            if (eventListener.isSucceeded()) {
                recipeResults.add(eventListener.getRecipeResult());
            }
        }
        return recipeResults;
    }

    /**
     * Sets the state from this one result's error code, apart from the per-event tracking in
     * onEventResult, and then hands the result to the base class.
     */
    public void updatePrepareRecipeResult(RecipeResult result, SAgentErrorCode errorCode) {
        if (SAgentErrorCode.NO_ERROR.equals(errorCode)) {
            mPrepareState = PrepareState.PREPARED;
        } else {
            mPrepareState = PrepareState.FAILED;
        }
        super.updateRecipeResult(result, errorCode);
    }

    public DialogConductBgListener getDialogConductBgListener(Event event) {
        // Returns null for an event that was not given to the constructor.
        return mEventListeners.get(event);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PrepareInteraction.class)
                .add("super", super.toString())
                .add("mPrepareState", mPrepareState)
                .add("mPrepareTypeId", mPrepareTypeId)
                .add("mEventListeners", mEventListeners)
                .toString();
    }

    /**
     * Runs on every listener callback. The final outcome is decided only when every listener has a
     * result. Example: with three events where two succeed and one fails, the third callback
     * counts 3 finished and 2 succeeded, so onFinishedWithFailed runs.
     */
    private void onEventResult(final EventListener eventListener) {
        // A callback with a null error code counts as no result. No per-event hook runs and the
        // event is not counted as finished.
        if (eventListener.hasResult()) {
            if (eventListener.isSucceeded()) {
                onFinishedOneEventWithSucceeded(eventListener);
            } else {
                onFinishedOneEventWithFailed(eventListener);
            }
        }

        // count result
        int countFinished = 0;
        int countSucceeded = 0;
        for (Map.Entry<Event, EventListener> entry : mEventListeners.entrySet()) {
            if (entry.getValue().hasResult()) {
                countFinished++;
            }
            if (entry.getValue().isSucceeded()) {
                countSucceeded++;
            }
        }

        // check all event finished
        if (countFinished == mEventListeners.size()) {
            // check all event succeeded
            if (countSucceeded == mEventListeners.size()) {
                onFinishedWithSucceeded(mEventListeners);
            } else {
                onFinishedWithFailed(mEventListeners);
            }
        }
    }

    /**
     * The default per-event hooks report each event to the listener through onPreparing with a
     * success flag. Subclasses that override them decide when that report happens.
     */
    protected void onFinishedOneEventWithSucceeded(final EventListener eventListener) {
        mLogger.trace("PrepareInteraction#onFinishedOneEventWithSucceeded() : eventListener = {}", eventListener);
        mPrepareListener.onPreparing(true, mPrepareTypeId);
    }

    protected void onFinishedOneEventWithFailed(final EventListener eventListener) {
        mLogger.trace("PrepareInteraction#onFinishedOneEventWithFailed() : eventListener = {}", eventListener);
        mPrepareListener.onPreparing(false, mPrepareTypeId);
    }

    protected void onFinishedWithSucceeded(final Map<Event, EventListener> eventListeners) {
        mLogger.trace("PrepareInteraction#onFinishedWithSucceeded() : eventListeners = {}", eventListeners);
        mPrepareState = PrepareState.PREPARED;
        mPrepareListener.onPreparedSucceeded(mPrepareTypeId);
    }

    protected void onFinishedWithFailed(final Map<Event, EventListener> eventListeners) {
        mLogger.trace("PrepareInteraction#onFinishedWithFailed() : eventListeners = {}", eventListeners);
        mPrepareState = PrepareState.FAILED;
        mPrepareListener.onPreparedFailed(mPrepareTypeId);
    }

    /**
     * Holds the outcome of one event. Both fields stay null until the background task ends.
     */
    protected class EventListener implements DialogConductBgListener {
        private SAgentErrorCode mErrorCode;
        private RecipeResult mRecipeResult;
        private Event mEvent;

        public EventListener(final Event event) {
            mEvent = Preconditions.checkNotNull(event);
        }

        public SAgentErrorCode getErrorCode() {
            return mErrorCode;
        }

        public RecipeResult getRecipeResult() {
            return mRecipeResult;
        }

        public Event getEvent() {
            return mEvent;
        }

        /**
         * An event has a result whenever an error code is stored. It has succeeded only when that
         * code is NO_ERROR.
         */
        public boolean hasResult() {
            return mErrorCode != null;
        }

        public boolean isSucceeded() {
            return mErrorCode != null && SAgentErrorCode.NO_ERROR.equals(mErrorCode);
        }

        @Override
        public void onRecipeBackgroundDialogTaskStart() {
        }

        @Override
        public void onRecipeBackgroundDialogTaskEnd(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult result) {
            // The result is stored before onEventResult runs, so the counts and getRecipeResults
            // already see it.
            mErrorCode = errorCode;
            mRecipeResult = result;

            onEventResult(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(EventListener.class)
                    .add("mErrorCode", mErrorCode)
                    .add("mRecipeResult", mRecipeResult)
                    .add("mEvent", mEvent)
                    .toString();
        }
    }
}
