/*
 * Runs a recipe dispatch for a dialog task on its own thread and turns each outcome into a typed
 * DialogTaskResult, which subclasses build through createDialogTaskResult. start() sends the
 * listener's onStart and stops there if onStart reported an error. Otherwise it builds the exec
 * context (inheriting the recipe stack of a previous RecipeResult), the logging service and the
 * RecipeManagerInvoker, then launches RecipeRunnable. The runnable builds a dispatch argument from
 * speech, an event or a UI doc and calls startDispatching; results come back through
 * PresentationListenerImpl, and success, error and interruption all end in notifyDialogTaskOnEnd
 * with a RecipeResult. start, cancel and the end notification share mIsRunning and mIsEndNotified
 * under mIsRunningSync, and the runnable saves or drops history changes when it finishes.
 */
package jp.co.draratro.agent.client.dialog.task.recipe.impl;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListParcelableWithDialogInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListener;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ClientRecipeExecContext;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.LocalClientLoggingService;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeManagerArgCreator;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeManagerInvoker;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeStack;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ReverseInvokerListenerImpl;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerDispatchArg;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvokerListener;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.net.NetworkHelper;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.List;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;
import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.core.internal.DialogTask;
import jp.co.draratro.agent.client.dialog.task.impl.OnStartArgsImpl;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.recipe.internal.RecipeBaseDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * レシピ実行ロジックをラップするDialogTaskのベースクラスです。
 * レシピ実行ロジックを利用するDialogTask（{@link RecipeForegroundDialogTaskImpl}など）が利用します。
 * <p>
 * 本クラスはPresentationSetをDialogTaskResultの一部にセットすることを保証します。
 *
 */
public abstract class RecipeBaseDialogTaskImpl<T extends DialogTaskResult> implements DialogTask {

    private final Logger mLogger = LoggerFactory.getLogger(RecipeBaseDialogTaskImpl.class.getSimpleName());

    /**
     * Built fresh in each start(); also handed to the reverse invoker listener and read by
     * saveHistory when the run finishes.
     */
    private ClientRecipeExecContext mClientRecipeExecContext;

    /**
     * Null until start() creates it after onStart succeeds; cancel() and the presentation
     * callbacks check for that.
     */
    private RecipeManagerInvoker mRecipeManagerInvoker;

    /**
     * True from start() until cancel() or notifyDialogTaskOnEnd clears it; a start() while it is
     * true is ignored.
     */
    private boolean mIsRunning;

    /** Set once onEnd has been sent for this run. Guarded by mIsRunningSync. */
    private boolean mIsEndNotified;

    /**
     * Wall-clock milliseconds taken in start(); copied into every RecipeResult built by this task.
     */
    private long mStartedTime;

    /**
     * Passed to the RecipeManagerInvoker so dispatch outcomes come back as onResult calls.
     */
    private final PresentationListener mPresentationListener = new PresentationListenerImpl();

    /**
     * Created once with the instance; a Java Thread can be started only once, so this instance can
     * launch its recipe thread a single time.
     */
    private final Thread mRecipeThread = new Thread(new RecipeRunnable());

    private final RecipeBaseDialogTaskParams<T> mRecipeBaseDialogTaskParams;

    /**
     * Lock for mIsRunning and mIsEndNotified only; listener calls and thread work happen outside
     * it.
     */
    private final Object mIsRunningSync = new Object();

    protected RecipeBaseDialogTaskImpl(final RecipeBaseDialogTaskParams<T> recipeBaseDialogTaskParams) {
        mRecipeBaseDialogTaskParams = recipeBaseDialogTaskParams;
    }

    @Override
    public final void start() {
        // Check and set under the lock, so two concurrent start() calls cannot both pass; clearing
        // mIsEndNotified lets this run's end be tracked afresh.
        synchronized (mIsRunningSync) {
            if (mIsRunning) {
                return;
            }
            mStartedTime = System.currentTimeMillis();
            mIsRunning = true;
            mIsEndNotified = false;
        }

        // Runs outside the lock; on an onStart error it calls notifyDialogTaskOnEnd, which sets
        // mIsEndNotified.
        notifyDialogTaskOnStart();
        // When onStart has already ended the task, return here so no context, invoker or thread is
        // created.
        synchronized (mIsRunningSync) {
            if (mIsEndNotified) {
                return;
            }
        }

        final Context context = mRecipeBaseDialogTaskParams.getContext();
        final String packageName = mRecipeBaseDialogTaskParams.getClientAppInfo().getPackageName();
        final String uniqueId = mRecipeBaseDialogTaskParams.getClientServiceInfo().getUserId();
        PreferenceFactory.createFactory(context, packageName);

        RecipeStack stack = null;
        final RecipeResult previousRecipeResult = mRecipeBaseDialogTaskParams.getPreviousRecipeResult();
        // A previous result must be a RecipeResultImpl, because Class.cast throws
        // ClassCastException for any other RecipeResult; with no previous result the stack stays
        // null.
        if (previousRecipeResult != null) {
            // 前回のレシピ実行のスタックを引き継ぐ
            stack = RecipeResultImpl.class.cast(previousRecipeResult)//
                    .getRecipeManagerInvoker().getClientRecipeExecContext().getRecipeStack();
        }
        // Must be assigned before createRecipeManagerInvoker, which reads
        // mClientRecipeExecContext.
        mClientRecipeExecContext =
                new ClientRecipeExecContext(mRecipeBaseDialogTaskParams.getContext(), stack,
                        mRecipeBaseDialogTaskParams.getContextExecState());

        final NetworkHelper networkHelper = new NetworkHelper(new SystemContextAndroid(context));
        final ClientServiceExceptionUtil clientServiceExceptionUtil =
                new ClientServiceExceptionUtil(context, uniqueId,
                        mRecipeBaseDialogTaskParams.isDeveloper());
        final LocalClientLoggingService loggingService =
                LocalClientLoggingServiceFactory.geLoggingService(//
                        mRecipeBaseDialogTaskParams.getLogLevel(), //
                        uniqueId, //
                        mRecipeBaseDialogTaskParams.isDeveloper(), //
                        packageName, //
                        clientServiceExceptionUtil, //
                        networkHelper, //
                        mRecipeBaseDialogTaskParams.getServerAccessInfo());
        // The configured listener must be a ReverseInvokerListenerImpl, or the cast throws
        // ClassCastException; it is pointed at this run's exec context before the invoker is
        // created.
        final ReverseInvokerListenerImpl listener =
                (ReverseInvokerListenerImpl) mRecipeBaseDialogTaskParams
                        .getReverseInvokerListener();
        listener.setClientRecipeExecContext(mClientRecipeExecContext);
        // Assigned before the thread starts, so RecipeRunnable and the presentation callbacks see
        // a non-null invoker.
        mRecipeManagerInvoker = createRecipeManagerInvoker(//
                mPresentationListener, //
                listener, //
                loggingService, //
                clientServiceExceptionUtil, //
                networkHelper);
        mRecipeThread.start();
    }

    /**
     * RecipeManagerInvokerを生成します。<br>
     */
    protected RecipeManagerInvoker createRecipeManagerInvoker(final PresentationListener presentationListener,
                                                              final ReverseInvokerListener reverseInvokerListener,
                                                              final LocalClientLoggingService loggingService,
                                                              final ClientServiceExceptionUtil clientServiceExceptionUtil, final NetworkHelper networkHelper) {
        // Subclasses may override this hook; the default wraps the exec context set in start()
        // together with the params' log level and server access info.
        return new RecipeManagerInvoker(mClientRecipeExecContext, //
                presentationListener, //
                reverseInvokerListener, //
                mRecipeBaseDialogTaskParams.getLogLevel(), //
                loggingService, //
                clientServiceExceptionUtil, //
                networkHelper, //
                mRecipeBaseDialogTaskParams.getServerAccessInfo());
    }

    @Override
    public final void cancel() {
        try {
            mLogger.debug("cancel() enter");
            // Only a running task is cancelled; clearing mIsRunning under the lock makes a
            // repeated cancel() return early.
            synchronized (mIsRunningSync) {
                if (!mIsRunning) {
                    mLogger.debug("cancel() not running");
                    return;
                }

                mIsRunning = false;
            }

            // cancel() sends no onEnd itself; if the interrupt makes dispatching throw
            // InterruptedException, RecipeRunnable reports SERVICE_INTERRUPTED_EXCEPTION.
            mRecipeThread.interrupt();
            // Still null if cancel() arrives before start() has created the invoker, for example
            // while onStart is running.
            if (mRecipeManagerInvoker != null) {
                mLogger.debug("cancel() mRecipeManagerInvoker.abortDispatching()");
                mRecipeManagerInvoker.abortDispatching();
            } else {
                mLogger.debug("cancel() mRecipeManagerInvoker is null then skip abortDispatching()");
            }
        } finally {
            mLogger.debug("cancel() leave");
        }
    }

    /**
     * Commits history only when it changed and the exec context reports the run as decided;
     * otherwise the changes are cancelled. For example, hasChanged true and waitForDecided false
     * lead to cancelChanges, as does an unchanged history.
     */
    private void saveHistory(final ClientRecipeExecContext clientRecipeExecContext) {
        boolean decided = false;
        if (clientRecipeExecContext.getHistoryManager().hasChanged()) {
            try {
                mLogger.trace("saveHistory() : ###### waitForDecided... ######");
                decided = clientRecipeExecContext.waitForDecided();
            } catch (final InterruptedException e) {
                // 割り込まれた場合は未確定として扱う
            }
            mLogger.trace("saveHistory() : ###### decided={} ######", decided);
            if (decided) {
                clientRecipeExecContext.getHistoryManager().saveChanges();
            } else {
                clientRecipeExecContext.getHistoryManager().cancelChanges();
            }
        } else {
            mLogger.trace("saveHistory() : ###### historyChanged=false ######");
            clientRecipeExecContext.getHistoryManager().cancelChanges();
        }
    }

    /**
     * Pairs the given presentations with this task's start time and current invoker, so a
     * following task can inherit the recipe stack through start().
     */
    protected final RecipeResult createRecipeResult(final PresentationSet presentationSet) {
        return new RecipeResultImpl(mStartedTime, presentationSet, mRecipeManagerInvoker);
    }

    /**
     * DialogTaskListenerにonStartイベントを通知します。<br>
     * onStartがエラーを返した場合はonEndイベントも通知します。<br>
     *
     */
    protected void notifyDialogTaskOnStart() {
        mLogger.debug("notifyDialogTaskOnStart() enter");
        // A fresh args object for each call; the listener's verdict is read back from it after
        // onStart returns.
        final OnStartArgs args = new OnStartArgsImpl();
        mRecipeBaseDialogTaskParams.getDialogTaskListener().onStart(args);
        final SAgentErrorCode errorCode = //
        args.getErrorCode();
        mLogger.debug("notifyDialogTaskOnStart() onStart() returned errorCode:{}", errorCode);
        // Any code other than NO_ERROR ends the task at once with an empty presentation set and a
        // null service status.
        if (errorCode != SAgentErrorCode.NO_ERROR) {
            notifyDialogTaskOnEnd(createDialogTaskResult(errorCode, null, //
                    createRecipeResult(new PresentationSetImpl())));
        }
        mLogger.debug("notifyDialogTaskOnStart() leave");
    }

    /**
     * DialogTaskListenerにonEndイベントを通知します。<br>
     * 通知時は新規スレッドを起動して同期的に呼び出します。<br>
     *
     * @param dialogTaskResult DialogTask結果
     */
    protected void notifyDialogTaskOnEnd(final T dialogTaskResult) {
        try {
            mLogger.debug("notifyDialogTaskOnEnd() enter");
            // Flags are updated before the listener runs, so start() sees mIsEndNotified and
            // cancel() sees the task as stopped.
            synchronized (mIsRunningSync) {
                mIsRunning = false;
                mIsEndNotified = true;
            }
            Threading.runOnNewThreadSynchronous(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("notifyDialogTaskOnEnd() run enter");
                    mRecipeBaseDialogTaskParams.getDialogTaskListener().onEnd(dialogTaskResult);
                    mLogger.debug("notifyDialogTaskOnEnd() run leave");
                }
            });
            mLogger.debug("notifyDialogTaskOnEnd() completed");
        } catch (final InterruptedException e) {
            // The flags stay set when the waiting thread is interrupted; only a debug line is
            // logged.
            mLogger.debug("notifyDialogTaskOnEnd() interrupted");
        } finally {
            mLogger.debug("notifyDialogTaskOnEnd() leave");
        }
    }

    /**
     * Subclasses wrap the outcome in their own result type; this class always passes a non-null
     * recipeResult, and serviceStatus is null except where the error callback supplies one.
     */
    protected abstract T createDialogTaskResult(SAgentErrorCode errorCode, ServiceStatus serviceStatus,
                                                RecipeResult recipeResult);

    /**
     * Receives dispatch outcomes from the RecipeManagerInvoker and converts each into an onEnd
     * notification.
     */
    private final class PresentationListenerImpl implements PresentationListener {

        @Override
        public void onResult(final PresentationListParcelableWithDialogInfo presentationListParcelableWithDialogInfo) {
            final List<Presentation> presentations = presentationListParcelableWithDialogInfo.getPresentations();
            final DialogState dialogState = presentationListParcelableWithDialogInfo.getDialogState();
            final RecipeFunctionInfo recipeFunction = presentationListParcelableWithDialogInfo.getRecipeFunction();
            final RecipeFunctionStateInfo recipeFunctionState =
                    presentationListParcelableWithDialogInfo.getRecipeFunctionState();
            final ResponseComplexity responseComplexity = presentationListParcelableWithDialogInfo.getResponseComplexity();

            final PresentationSetImpl presentationSet =
                    new PresentationSetImpl(//
                            presentations, //
                            dialogState, //
                            recipeFunction, //
                            recipeFunctionState, //
                            responseComplexity);

            // A callback can be handled only after start() has assigned the invoker; checkNotNull
            // throws NullPointerException otherwise.
            Preconditions.checkNotNull(mRecipeManagerInvoker);
            final RecipeResult recipeResult = createRecipeResult(presentationSet);
            // Success carries NO_ERROR and no service status.
            final T dialogTaskResult = createDialogTaskResult(SAgentErrorCode.NO_ERROR, null, recipeResult);
            notifyDialogTaskOnEnd(dialogTaskResult);
        }

        @Override
        public void onResult(final SAgentException sagentException,
                             final ServiceStatus serviceStatus) {
            Preconditions.checkNotNull(sagentException);

            Preconditions.checkNotNull(mRecipeManagerInvoker);

            // Errors carry an empty presentation set, the exception's error code and the service
            // status as given.
            final RecipeResult recipeResult = createRecipeResult(new PresentationSetImpl());
            final T dialogTaskResult = createDialogTaskResult(sagentException.getErrorcode(), serviceStatus, recipeResult);
            notifyDialogTaskOnEnd(dialogTaskResult);
        }

        @Override
        public void onRecipeServiceInfo(final RecipeServiceInfoRequest infoRequest, final RecipeServiceInfo serviceInfo,
                                        final SAgentException sagentException, final ServiceStatus serviceStatus) {
            // 本タスクでは呼ばれない
            Preconditions.checkState(false);
        }
    }

    /**
     * Body of mRecipeThread: builds the dispatch argument, starts dispatching, and always finishes
     * by settling history.
     */
    private final class RecipeRunnable implements Runnable {

        /**
         * Always false; passed as the recorded flag for speech input.
         */
        final boolean isRecorded = false;

        @Override
        public void run() {
            try {
                mLogger.debug("RecipeRunnable#run() enter");

                final RecipeManagerArgCreator recipeManagerArgCreator =//
                        new RecipeManagerArgCreator(mRecipeBaseDialogTaskParams.getClientAppInfo(), //
                                mRecipeBaseDialogTaskParams.getClientServiceInfo());
                final SpeechRecognitionResult speechRecognitionResult = //
                        mRecipeBaseDialogTaskParams.getSpeechRecognitionResult();
                final Event event = mRecipeBaseDialogTaskParams.getEvent();
                final UiDoc uiDoc = mRecipeBaseDialogTaskParams.getUiDoc();
                RecipeManagerDispatchArg recipeManagerDispatchArg = null;
                // Only one input is used, in the order speech, event, UI doc; for example, when
                // both a speech result and an event are set, the event is ignored.
                if (speechRecognitionResult != null) {
                    recipeManagerDispatchArg =
                            recipeManagerArgCreator
                                    .createArgFromSentences(
                                            speechRecognitionResult.getSentences(),
                                            speechRecognitionResult.getConfidences(),
                                            isRecorded,
                                            mRecipeBaseDialogTaskParams.getSentenceUniqueId(),
                                            mRecipeBaseDialogTaskParams.getSpeechRecognitionResult().
                                                    getSpeechRecognitionEngineType().name(),
                                            mRecipeBaseDialogTaskParams.getInteractionId());
                } else if (event != null) {
                    recipeManagerDispatchArg = //
                            recipeManagerArgCreator.createArgFromEvent(event, //
                                    mRecipeBaseDialogTaskParams.getSentenceUniqueId(), //
                                    mRecipeBaseDialogTaskParams.getInteractionId());

                } else if (uiDoc != null) {
                    recipeManagerDispatchArg = //
                            recipeManagerArgCreator.createArgFromUiDoc(uiDoc, //
                                    mRecipeBaseDialogTaskParams.getSentenceUniqueId(), //
                                    mRecipeBaseDialogTaskParams.getInteractionId());
                }

                // With none of the three inputs set this throws NullPointerException, which the
                // catch below does not handle; the finally block still runs.
                Preconditions.checkNotNull(recipeManagerDispatchArg);
                // The invoker was built with mPresentationListener, so dispatch outcomes reach
                // PresentationListenerImpl, which sends onEnd.
                mRecipeManagerInvoker.startDispatching(//
                        recipeManagerDispatchArg, mRecipeBaseDialogTaskParams.getLogLevel());
            } catch (final InterruptedException e) {
                mLogger.debug("RecipeRunnable#run() interrupted");
                // 割り込まれた場合は中断エラーとして終了を通知する
                final RecipeResult recipeResult = createRecipeResult(new PresentationSetImpl());
                final T dialogTaskResult = createDialogTaskResult(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION, null, recipeResult);
                notifyDialogTaskOnEnd(dialogTaskResult);
            } finally {
                // Runs on every exit from run(), so history is saved or cancelled whether dispatch
                // succeeded, was interrupted or threw.
                saveHistory(mClientRecipeExecContext);
                mLogger.debug("RecipeRunnable#run() leave");
            }
        }

    }
}
