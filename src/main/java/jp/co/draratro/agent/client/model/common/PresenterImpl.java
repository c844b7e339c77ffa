/*
 * Runs a presentation context's presentations in order on a background thread. For each one a
 * selector chooses a presenter item, and the thread waits up to one minute for that item's
 * listener before going on. The loop stops at the first code other than NO_ERROR, or after any
 * SAgentErrorPresenterItem, and the thread then releases audio and ends the context with the
 * resulting code. startPresentation stores the context and starts the thread, and stopPresentation
 * interrupts and joins it. The current context and the thread reference each have their own lock,
 * and endPresentation clears the context, so a context is ended at most once.
 */
package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.common.util.common.Re;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.dialog.task.presentation.Presenter;
import jp.co.draratro.agent.client.model.dialog.PresenterItemSelector;
import jp.co.draratro.agent.client.model.dialog.PresenterItemSelectorImpl;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresenterImpl implements Presenter {

    private final Logger mLogger = LoggerFactory.getLogger(PresenterImpl.class.getSimpleName());

    private final BtManager mBtManager;

    // Context of the running presentation
    private PresentationContext mPresentationContext;
    // Protect mPresentationContext from modification
    private final Object mPresentationContextSync = new Object();

    /**
     * Intermediate class for the PresenterItem. Selects the item based on selectPresenterItem.
     */
    private PresenterItemSelector mPresenterItemSelector;

    // Thread running the presentation
    private Thread mPresentationThread;
    // Protect mPresentationThread from modification
    private final Object mPresentationThreadSync = new Object();

    public PresenterImpl(PresenterParam param) {
        mLogger.debug("ctor() enter");
        mBtManager = param.getBtManager();
        mPresenterItemSelector = new PresenterItemSelectorImpl(param);
        mLogger.debug("ctor() leave");
    }

    @Override
    public void startPresentation(final PresentationContext presentationContext) {
        mLogger.debug("startPresentation() enter");
        // The context is stored before the thread starts, so the thread's finally block can find
        // it still current by identity.
        synchronized (mPresentationContextSync) {
            mLogger.debug("startPresentation() mPresentationContextSync sync");
            mPresentationContext = presentationContext;
        }
        synchronized (mPresentationThreadSync) {
            mLogger.debug("startPresentation() mPresentationThreadSync sync");
            // A new thread is created on every call and replaces the stored reference;
            // stopPresentation reaches only the most recent one.
            mPresentationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("startPresentation() run enter");
                    SAgentErrorCode errorCode = SAgentErrorCode.NO_ERROR;
                    try {
                        errorCode = runPresentation(presentationContext);
                    } catch (InterruptedException e) {
                        // An interrupt, usually from stopPresentation, becomes
                        // SERVICE_INTERRUPTED_EXCEPTION as the result code.
                        errorCode = SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION;
                    } finally {
                        // Runs however the run ends: while this run's context is still the current one,
                        // audio is released and the context is ended, with SERVICE_INTERRUPTED_EXCEPTION
                        // after an interrupt.
                        synchronized (mPresentationContextSync) {
                            // Compared by identity: if a newer startPresentation has replaced the
                            // context, or it has already been ended and cleared, this run leaves
                            // audio and the context alone.
                            if (mPresentationContext == presentationContext) {
                                mBtManager.releaseAudio(true);
                                // endPresentation takes the same monitor again, which Java allows
                                // because the lock is reentrant, and sets the context to null.
                                endPresentation(errorCode);
                            }
                        }
                        mLogger.debug("startPresentation() run leave");
                    }
                }
            });
            mPresentationThread.start();
        }
        mLogger.debug("startPresentation() leave");
    }

    /**
     * Returns NO_ERROR when every presentation succeeds, or when the set is empty. Otherwise it
     * returns the first failing code or SERVICE_TIMEOUT.
     */
    private SAgentErrorCode runPresentation(PresentationContext presentationContext) throws InterruptedException {
        mLogger.debug("runPresentation() enter");
        final Re<SAgentErrorCode> reErrorCode = new Re<>(SAgentErrorCode.NO_ERROR);
        try {
            for (Presentation presentation : presentationContext.getPresentationSet().getPresentations()) {
                mLogger.debug("presentation selected. class:{}, function:{}, functionState:{}", presentation.getClass().getSimpleName(), presentation.getRecipeFunction(), presentation.getRecipeFunctionState());

                // Waits for the selected item to complete
                final CountDownLatch latch = new CountDownLatch(1);

                // Each presentation may get a different item type, depending on the selector.
                final PresenterItem presenterItem = mPresenterItemSelector.selectPresenterItem(presentation);
                mLogger.debug("PresenterItem selected. {}", presenterItem.getClass().getSimpleName());
                // The base items call the listener before runPresentation returns, so the latch is
                // often already open. A listener called later from another thread works the same
                // way.
                presenterItem.runPresentation(presentation, presentationContext, new PresenterItemListener() {
                    @Override
                    public void onCompletedPresentation(SAgentErrorCode errorCode) {
                        mLogger.debug("onCompletedPresentation {} : errorCode {}", presenterItem.getClass().getSimpleName(), errorCode);
                        reErrorCode.setValue(errorCode);
                        latch.countDown();
                    }
                });
                // If an item never reports back, the result becomes SERVICE_TIMEOUT and the loop
                // stops.
                if (!latch.await(1L, TimeUnit.MINUTES)) {
                    // Timeout Error is over 1 min
                    reErrorCode.setValue(SAgentErrorCode.SERVICE_TIMEOUT);
                }

                // Example: for items [simple OK, SAgentErrorPresenterItem OK, simple], the third
                // is never run. An SAgentErrorPresenterItem always ends the set, even when it
                // reports NO_ERROR.
                if (reErrorCode.getValue() != SAgentErrorCode.NO_ERROR || presenterItem instanceof SAgentErrorPresenterItem) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            mLogger.debug("runPresentation() interrupted");
            // Rethrown so that the thread's run method maps it to SERVICE_INTERRUPTED_EXCEPTION.
            throw e;
        } finally {
            mLogger.debug("runPresentation() leave {}", reErrorCode.getValue());
        }

        return reErrorCode.getValue();
    }

    @Override
    public void stopPresentation() {
        mLogger.debug("stopPresentation() enter");
        synchronized (mPresentationThreadSync) {
            mLogger.debug("stopPresentation() mPresentationThreadSync sync");
            if (mPresentationThread != null) {
                mPresentationThread.interrupt();
                try {
                    mPresentationThread.join();
                } catch (InterruptedException e) {
                    mLogger.debug("stopPresentation() interrupted");
                    // Restores the caller's interrupt flag, which catching the exception had
                    // cleared.
                    Thread.currentThread().interrupt();
                }
            } else {
                mLogger.debug("stopPresentation() mPresentationThread is null then skip");
            }
        }
        mLogger.debug("stopPresentation() leave");
    }

    /**
     * The context is ended and cleared in one locked step, so a second call, such as one after the
     * thread's own cleanup, only logs and does nothing.
     */
    protected void endPresentation(SAgentErrorCode errorCode) {
        mLogger.debug("endPresentation({}) enter", errorCode);
        synchronized (mPresentationContextSync) {
            mLogger.debug("endPresentation() mPresentationContextSync sync");
            if (mPresentationContext != null) {
                mPresentationContext.endPresentation(errorCode);
                mPresentationContext = null;
            } else {
                mLogger.debug("endPresentation() mPresentationContext is null then skip");
            }
        }
        mLogger.debug("endPresentation() leave");
    }

}
