/*
 * Extends the base prepare so that succeeded events are handed out strictly in constructor order.
 * A queue holds the events not yet run. A success whose event type matches the queue head runs at
 * once. Any other success waits in a pending queue until the events before it have run. Running an
 * event moves it into a current queue, which pollRecipeResults drains. It also reports the event
 * through the base per-event hook and then tries the new head against the pending listeners.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepare interaction that hands out succeeded event results in the order of the given events.
 * A result that arrives before its predecessors is kept pending until they have been run.
 */
public class SummaryInfoPrepareInteraction extends PrepareInteraction {
    private final static Logger mLogger = LoggerFactory.getLogger(SummaryInfoPrepareInteraction.class);

    /**
     * Holds the events not yet run, head first. A head is removed only in runEvent.
     */
    private final Queue<Event> mPrepareEvents = new ConcurrentLinkedQueue<>();
    /**
     * Holds the listeners run since the last pollRecipeResults call, in run order.
     */
    private final Queue<EventListener> mCurrentEventListeners = new ConcurrentLinkedQueue<>();
    /**
     * Holds succeeded listeners whose event type was not next in line when they ended.
     */
    private final Queue<EventListener> mPendingEventListeners = new ConcurrentLinkedQueue<>();

    public SummaryInfoPrepareInteraction(final InteractionParams param, final String prepareTypeId,
            final PrepareListener prepareListener, final Event... prepareEvents) {
        super(param, prepareTypeId, prepareListener, prepareEvents);
        Collections.addAll(mPrepareEvents, prepareEvents);
    }

    @Override
    protected void onFinishedOneEventWithSucceeded(final EventListener eventListener) {
        mLogger.trace("SummaryInfoPrepareInteraction#onFinished() : eventListener = {}", eventListener);

        final Event nextEvent = mPrepareEvents.peek();
        if (nextEvent == null) {
            mLogger.warn("SummaryInfoPrepareInteraction#onFinished() : PrepareEvents is Empty!");
            return;
        } else if (nextEvent.getEventType().equals(eventListener.getEvent().getEventType())) {
            mLogger.trace("SummaryInfoPrepareInteraction#onFinished() : execute Event = {}", eventListener.getEvent());
            runEvent(eventListener);
        } else {
            mLogger.trace("SummaryInfoPrepareInteraction#onFinished() : pending Event = {}", eventListener.getEvent());
            // Only successes reach runEvent, so a failed event stays at the queue head and the
            // succeeded events after it remain pending.
            mPendingEventListeners.add(eventListener);
        }
    }

    @Override
    protected void onFinishedWithFailed(Map<Event, EventListener> eventListeners) {
        super.onFinishedWithFailed(eventListeners);
    }

    /**
     * @return results of the events run since the last call. Maybe empty.
     */
    public synchronized List<RecipeResult> pollRecipeResults() {
        mLogger.trace("pollRecipeResults()");
        List<RecipeResult> results = new ArrayList<>();
        // Results come out in the order the events were run, which follows the constructor order.
        for (EventListener eventListener : mCurrentEventListeners) {
            mLogger.trace("pollRecipeResults() EventType = {}", eventListener.getEvent().getEventType());
            results.add(eventListener.getRecipeResult());
        }
        mCurrentEventListeners.clear();
        return results;
    }

    /**
     * Example: with events E1, E2, E3, suppose E3 succeeds first and is pending. When E1 succeeds,
     * it runs and the head becomes E2. When E2 succeeds, it runs, and runPendingEvent then finds
     * E3 and runs it too.
     */
    private void runEvent(final EventListener eventListener) {
        if (mPrepareEvents.isEmpty()) {
            return;
        }
        mCurrentEventListeners.add(eventListener);
        mPrepareEvents.remove();

        // The base onPreparing report happens only here, so for a pending event it is delayed
        // until the event's turn comes.
        super.onFinishedOneEventWithSucceeded(eventListener);

        runPendingEvent();
    }

    private void runPendingEvent() {
        if (mPrepareEvents.isEmpty()) {
            return;
        }

        final Event nextEvent = mPrepareEvents.peek();
        // At most one pending listener is taken per call. The recursive runEvent then handles the
        // next head, and the loop returns right after removing the entry.
        for (EventListener pendingEventListener : mPendingEventListeners) {
            if (nextEvent.getEventType().equals(pendingEventListener.getEvent().getEventType())) {
                mLogger.trace("SummaryInfoPrepareInteraction#runPendingEvent() : execute pending Event = {}", pendingEventListener.getEvent());
                mPendingEventListeners.remove(pendingEventListener);
                runEvent(pendingEventListener);
                return;
            }
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SummaryInfoPrepareInteraction.class)
                .add("super", super.toString())
                .add("mPrepareEvents", mPrepareEvents)
                .add("mCurrentEventListeners", mCurrentEventListeners)
                .add("mPendingEventListeners", mPendingEventListeners)
                .toString();
    }
}
