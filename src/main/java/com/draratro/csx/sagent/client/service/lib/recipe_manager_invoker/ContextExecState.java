/*
 * Tracks whether a recipe execution context is still PRECEDING or has become DECIDED or CANCELED,
 * and lets threads block until that changes. Only the first update out of PRECEDING takes effect,
 * and it releases every latch registered by waiters. Waiters register a latch under the same lock,
 * wait up to the timeout, and report true only if the state is then DECIDED.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextExecState {
    private static final Logger mLogger = LoggerFactory.getLogger(ContextExecState.class);
    private static final long WAITING_TIME_OUT_SECONDS = 60L;
    /**
     * Shared instance that starts DECIDED, so updates to it are ignored and waitForDecided on it
     * returns true at once.
     */
    private static final ContextExecState DECIDED_STATE = new ContextExecState(ExecState.DECIDED);

    public static ContextExecState decidedContextExecState() {
        return DECIDED_STATE;
    }

    public enum ExecState {
        PRECEDING,
        DECIDED,
        CANCELED;
    }

    private ExecState mExecState;
    private final long mTimeoutSeconds;
    private final List<CountDownLatch> mWaitingLatches;

    public ContextExecState(ExecState execState) {
        this(execState, WAITING_TIME_OUT_SECONDS);
    }

    /**
     * Package-private so a timeout other than the 60-second default can be set; the latch list is
     * mutable only for PRECEDING, since other states never register waiters.
     */
    ContextExecState(ExecState execState, long timeoutSeconds) {
        mExecState = Preconditions.checkNotNull(execState);
        mTimeoutSeconds = timeoutSeconds;

        if (ExecState.PRECEDING.equals(mExecState)) {
            mWaitingLatches = new ArrayList<>();
        } else {
            mWaitingLatches = Collections.<CountDownLatch> emptyList();
        }
    }

    public void updateExecStateToDecided() {
        updateState(ExecState.DECIDED);
    }

    public void updateExecStateToCancel() {
        updateState(ExecState.CANCELED);
    }

    private void updateState(ExecState updatedState) {
        // The list doubles as the lock, so a state change and a waiter's latch registration cannot
        // interleave.
        synchronized (mWaitingLatches) {
            // Transitions are one-shot: after DECIDED or CANCELED, later calls, including any on
            // the shared decided instance, only log.
            if (!ExecState.PRECEDING.equals(mExecState)) {
                mLogger.trace("updateState() : Ignore update to {}. Now {}", updatedState, mExecState);
                return;
            }

            mLogger.trace("updateState() : ###### To {} ######", updatedState);
            mExecState = updatedState;

            for (CountDownLatch latch : mWaitingLatches) {
                latch.countDown();
            }
        }
    }

    /**
     * Waits for DECIDED. If timeout, returns false
     *
     * @return If DECIDED, returns true
     * @throws InterruptedException
     *             In case the waiting thread has been interrupted.
     */
    public boolean waitForDecided() throws InterruptedException {
        if (!ExecState.PRECEDING.equals(mExecState)) {
            mLogger.trace("waitForDecided() : ###### Now {}. No waiting. ######", mExecState);
            return ExecState.DECIDED.equals(mExecState);
        }

        mLogger.trace("waitForDecided() : ###### waiting.... ######");

        CountDownLatch latch;
        synchronized (mWaitingLatches) {
            // Double-checking
            if (!ExecState.PRECEDING.equals(mExecState)) {
                mLogger.trace("waitForDecided() : ###### Now {}. No waiting. ######", mExecState);
                return ExecState.DECIDED.equals(mExecState);
            }

            latch = new CountDownLatch(1);
            mWaitingLatches.add(latch);
        }

        boolean result = false;
        try {
            // await returns false on timeout, leaving result false; a release caused by CANCELED
            // also yields false.
            if (latch.await(mTimeoutSeconds, TimeUnit.SECONDS)) {
                result = ExecState.DECIDED.equals(mExecState);
            }
        } catch (InterruptedException e) {
            mLogger.trace("waitForDecided() : ###### await InterruptedException ######");
            throw e;
        }

        mLogger.trace("waitForDecided() : ###### await result={} ######", result);
        return result;
    }

}
