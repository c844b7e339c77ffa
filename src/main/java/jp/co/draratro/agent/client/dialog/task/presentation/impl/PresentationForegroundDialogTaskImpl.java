/*
 * Runs one presentation of a recipe result as a foreground dialog task, tracking whether a run is
 * active with an atomic flag shared by start, cancel and the presentation context. start asks the
 * listener's onStart for permission, then gives the presenter a context through which it reads the
 * locale and presentation set and later reports completion. A run ends either by the presenter
 * calling endPresentation or by cancel, and whichever flips the flag from running to idle first is
 * the only one that sends onEnd. Once a run ends the flag is idle again, so start may begin a new
 * run.
 */
package jp.co.draratro.agent.client.dialog.task.presentation.impl;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;
import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.impl.OnStartArgsImpl;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Implementation of PresentationForegroundDialogTask */
public final class PresentationForegroundDialogTaskImpl
        implements PresentationForegroundDialogTask {

    private final Logger mLogger = LoggerFactory.getLogger(PresentationForegroundDialogTaskImpl.class.getSimpleName());

    private final PresentationForegroundDialogTaskParams mPresentationForegroundDialogTaskParams;

    /**
     * True from a successful start until the run ends; compareAndSet on it decides which caller
     * wins each transition.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);

    /**
     * Created once and reused for every run; as an inner class it reads this task's params and
     * running flag.
     */
    private final PresentationContext mPresentationContext;

    public PresentationForegroundDialogTaskImpl(
            final PresentationForegroundDialogTaskParams presentationForegroundDialogTaskParams) {
        mPresentationForegroundDialogTaskParams = presentationForegroundDialogTaskParams;
        mPresentationContext = new PresentationContextImpl();
    }

    @Override
    public ForegroundDialogTaskParams getForegroundDialogTaskParams() {
        return mPresentationForegroundDialogTaskParams;
    }

    @Override
    public void start() {
        mLogger.debug("start() enter");
        try {
            // A second start while a run is active is ignored rather than restarting the
            // presenter.
            if (!mIsRunning.compareAndSet(false, true)) {
                mLogger.debug("start() already running then skip");
                return;
            }

            OnStartArgs onStartArgs = new OnStartArgsImpl();
            // The listener can refuse the run by putting an error code into the args during
            // onStart.
            mPresentationForegroundDialogTaskParams.getDialogTaskListener().onStart(onStartArgs);

            SAgentErrorCode errorCode = onStartArgs.getErrorCode();
            mLogger.debug("start() onStart() errorCode:{}", errorCode);

            // A null code also takes this branch, and the result constructor then rejects it with
            // IllegalArgumentException.
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                // Cleared before notifying, so the task is already idle while onEnd runs and could
                // be started again from there.
                mIsRunning.set(false);
                notifyDialogTaskOnEnd(new PresentationForegroundDialogTaskResultImpl(
                        errorCode, mPresentationForegroundDialogTaskParams.getRecipeResult()));
            } else {
                // On success the presenter gets the shared context; completion arrives later
                // through endPresentation or cancel.
                mPresentationForegroundDialogTaskParams.getPresenter()
                        .startPresentation(mPresentationContext);
            }
        } finally {
            mLogger.debug("start() leave");
        }
    }

    @Override
    public void cancel() {
        mLogger.debug("cancel() enter");
        try {
            // Only a running task is cancelled. Example: the presenter calls endPresentation,
            // which clears the flag, then cancel finds false and returns without stopping the
            // presenter or sending a second onEnd.
            if (!mIsRunning.compareAndSet(true, false)) {
                mLogger.debug("cancel() not running then skip");
                return;
            }
            mPresentationForegroundDialogTaskParams.getPresenter().stopPresentation();
            // Cancel always reports SERVICE_INTERRUPTED_EXCEPTION together with the original
            // recipe result.
            notifyDialogTaskOnEnd(new PresentationForegroundDialogTaskResultImpl(
                    SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION,
                    mPresentationForegroundDialogTaskParams.getRecipeResult()));
        } finally {
            mLogger.debug("cancel() leave");
        }
    }

    private void notifyDialogTaskOnEnd(
            final PresentationForegroundDialogTaskResult presentationForegroundDialogTaskResult) {
        mLogger.debug("notifyDialogTaskOnEnd() enter");
        try {
            // The listener's onEnd is handed to Threading.runOnNewThreadSynchronous instead of
            // being called on the current thread; an InterruptedException from that call is only
            // logged and not passed to the caller.
            Threading.runOnNewThreadSynchronous(new Runnable() {

                @Override
                public void run() {
                    mLogger.debug("notifyDialogTaskOnEnd() run enter");
                    mPresentationForegroundDialogTaskParams.getDialogTaskListener()
                            .onEnd(presentationForegroundDialogTaskResult);
                    mLogger.debug("notifyDialogTaskOnEnd() run leave");
                }
            });
            mLogger.debug("notifyDialogTaskOnEnd() completed");
        } catch (InterruptedException e) {
            mLogger.debug("notifyDialogTaskOnEnd() interrupted");
        } finally {
            mLogger.debug("notifyDialogTaskOnEnd() leave");
        }
    }

    /** Implementation of PresentationContext */
    private final class PresentationContextImpl implements PresentationContext {

        @Override
        public Locale getLocale() {
            return mPresentationForegroundDialogTaskParams.getLocale();
        }

        @Override
        public PresentationSet getPresentationSet() {
            // Read from the params on each call, so the presenter sees the set belonging to the
            // recipe result given at build time.
            RecipeResult recipeResult =
                    mPresentationForegroundDialogTaskParams.getRecipeResult();
            return recipeResult.getPresentationSet();
        }

        @Override
        public void endPresentation(final SAgentErrorCode errorCode) {
            mLogger.debug("PresentationContextImpl#endPresentation() enter");
            try {
                // Same compareAndSet as cancel, which is why an endPresentation after cancel does
                // nothing.
                if (!mIsRunning.compareAndSet(true, false)) {
                    mLogger.debug(
                            "PresentationContextImpl#endPresentation() not running then skip");
                    return;
                }
                // The presenter's error code is passed through unchanged into the result.
                notifyDialogTaskOnEnd(new PresentationForegroundDialogTaskResultImpl(errorCode,
                        mPresentationForegroundDialogTaskParams.getRecipeResult()));
            } finally {
                mLogger.debug("PresentationContextImpl#endPresentation() leave");
            }
        }

    }

}
