/*
 * Runs one client turn of a recipe dialog against a remote recipe service, and keeps the dialog's
 * continuation state on the client between turns. dispatch builds or resumes a
 * RecipeProcessorContext from the shared recipe stack and sends it through the service factory. It
 * then saves the returned history, hands presentations or errors to the PresentationListener, and
 * lets updateStack decide what is pushed back. The recipe stack holds a node stack of paused
 * contexts and a domain stack of whole node stacks, so an interrupting dialog can run on a fresh
 * node stack while the outer one waits until the inner one is DONE. Several states make
 * updateStack call dispatch again with the same argument, so one external call can produce a chain
 * of server round trips.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListParcelableWithDialogInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListener;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.AbortableServiceFactory;
import com.draratro.csx.sagent.common.util.DebugTraces;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerControlCommand;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerDispatchArg;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerEvent;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerInput;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerSentence;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerUiDoc;
import com.draratro.csx.sagent.fw.common.LifecycleListener;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceRemoteException;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.container.ReverseInvokerContainer;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.NodeState;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogInputObject;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvoker;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceRequest;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.log.SAgentGoogleAnalyticsManagerFW;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple implementation of recipe service.
 */
public class LocalRecipeService implements LifecycleListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalRecipeService.class.getSimpleName());

    /**
     * Matches strings consisting only of hiragana.
     */
    private static final String MATCH_HIRAGANA = "^[\\u3040-\\u309F\\u30FC]+$";

    /**
     * Debug
     */
    private static final boolean ENABLE_TRACE_REVERSE_INVOKER = false;

    /**
     * Tag passed to DebugTraces around the reverse invocation in updateStack.
     */
    private static final String TRACE_REVERSE_INVOKER = "RECIPE_REVERSE_INVOKER";

    /**
     * Reseeded before each draw in sleepForShortDelayAtRandom, so each delay depends on the clock
     * and sentence id rather than on earlier draws.
     */
    private final Random mRandom = new Random();

    /**
     * The same factory serves dispatch, service-info and extra-resource requests, and
     * abortRemoteAccess and setLogLevel are forwarded to it.
     */
    private final AbortableServiceFactory mRemoteServiceFactory;

    /**
     * Consulted only after an HTTP client failure whose type is not NETWORK_INACTIVE, to attach a
     * service status to the error report.
     */
    private final ServiceStatusChecker mServiceStatusChecker;

    /**
     * Receives the outcomes of dispatch and getRecipeServiceInfo; getRecipeServiceInfo skips its
     * request entirely when this is null.
     */
    private PresentationListener mPresentationListener;

    /**
     * Runs the client-side work that a WAIT_CLIENT response asks for; its result is sent back to
     * the server on the following dispatch.
     */
    private final ReverseInvoker mReverseInvoker;

    /**
     * Holds the recipe stack and the history manager; the continuation state between dispatches
     * lives there, not in fields of this object.
     */
    private final ClientRecipeExecContext mClientRecipeExecContext;

    public LocalRecipeService(final ClientRecipeExecContext clientRecipeExecutionContext,
            final AbortableServiceFactory remoteServiceFactory,
            final ServiceStatusChecker serviceStatusChecker,
            final PresentationListener presentationListener,
            final ReverseInvoker reverseInvoker) {

        mRemoteServiceFactory = remoteServiceFactory;
        mServiceStatusChecker = serviceStatusChecker;
        mPresentationListener = presentationListener;
        mReverseInvoker = reverseInvoker;
        // Only the execution context is null-checked; the other collaborators are stored as given.
        mClientRecipeExecContext = Preconditions.checkNotNull(clientRecipeExecutionContext);

    }

    public ClientRecipeExecContext getClientRecipeExecContext() {
        return mClientRecipeExecContext;
    }

    /**
     * Nothing to set up here; all collaborators arrive through the constructor.
     */
    @Override
    public void init() {
    }

    /**
     * Also called by updateStack for ERROR and for any state it does not handle explicitly.
     */
    public void clearAllStacks() {
        mClientRecipeExecContext.getRecipeStack().clearAllStacks();
    }

    public void abortRemoteAccess() {
        mRemoteServiceFactory.abortRemoteAccess();
    }

    public void setLogLevel(final int logLevel) {
        mRemoteServiceFactory.setLogLevel(logLevel);
    }

    /**
     * Performs one server round trip, plus any follow-up trips that updateStack starts for the
     * response. Failures raised as SAgentException are not thrown to the caller but passed to
     * onServiceError, which tells the PresentationListener. Only InterruptedException escapes,
     * either from an interrupted remote call or from the interrupt flag being set when the call
     * returns. A response must carry NO_ERROR, a dialog container, an output object and a dialog
     * state; otherwise it is reported as an invalid server response.
     */
    public void dispatch(final RecipeManagerDispatchArg recipeManagerDispatchArg) throws InterruptedException {

        // Declared outside the try so that onServiceError can tag the error with it; it stays null
        // if building the context fails.
        String sentenceId = null;
        final ClientAppInfo clientAppInfo = recipeManagerDispatchArg.getClientAppInfo();
        try {
            final RecipeProcessorContext recipeProcessorContext = createNodeContainer(recipeManagerDispatchArg);

            sentenceId = recipeProcessorContext.getDialogContainer().getInput().getSentenceUID();

            // Only event inputs can ask for a random delay before sending.
            if (recipeProcessorContext.getDialogContainer().getInput().hasEvent()) {
                sleepForShortDelayAtRandom(recipeProcessorContext.getDialogContainer().getInput().getEvent(), sentenceId);
            }

            final RecipeService recipeService = mRemoteServiceFactory.getService(RecipeService.class);

            RecipeProcessorContext recipeProcessorContextResponse = null; // NOPMD - LocalVariableNamingConventions
            // Start and end markers bracket the call; the finally block writes the end marker even
            // when the call throws.
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_RECIPE_SEND_START);
            try {
                final long start = System.currentTimeMillis();
                recipeProcessorContextResponse = recipeService.execute(recipeProcessorContext);
                // Round-trip time is recorded only for calls that return; a thrown exception skips
                // the analytics store.
                final long time = System.currentTimeMillis() - start;
                SAgentGoogleAnalyticsManagerFW.storeClientReq2ServerReturnTime(time);
            } catch (SAgentException exp) {
                // Rethrown unchanged so that the outer catch reports it with its own error code.
                throw exp;
            } catch (SAgentServiceRemoteException exp) {
                // Transport failures are split in two. An interruption deep in the messaging layer
                // becomes InterruptedException and bypasses onServiceError. Everything else
                // becomes COMMUNICATION_SEND_SERVER_EXCEPTION carrying the sentence id.
                if (isInterruptedException(exp)) {
                    /*
                     * Remote access was interrupted.
                     */
                    throw new InterruptedException();
                } else {
                    /*
                     * Failed to send recipe to server
                     */
                    final SAgentException serviceException = new SAgentException(SAgentErrorCode.COMMUNICATION_SEND_SERVER_EXCEPTION, exp);
                    serviceException.setSentenceId(sentenceId);
                    throw serviceException;
                }
            } finally {
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_RECIPE_SEND_END);
            }

            // Thread.interrupted also clears the flag, so the interruption is reported once, as
            // this exception. It also catches an interrupt restored by sleepForShortDelayAtRandom
            // before the send.
            if (Thread.interrupted()) {
                /*
                 * The thread was interrupted during remote access.
                 */
                throw new InterruptedException();
            }

            /*
             * Success to send recipe to server
             */

            if (recipeProcessorContextResponse == null || recipeProcessorContextResponse.getErrorCode() != SAgentErrorCode.NO_ERROR) {
                /*
                 * recipeProcessorContext is null or invalid error
                 */
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
            }

            final DialogContainer dialogContainer = recipeProcessorContextResponse.getDialogContainer();
            if (dialogContainer != null) {
                final RecipeFunctionInfo recipeFunctionInfo = dialogContainer.getRecipeFunctionInfo();
                final RecipeFunctionStateInfo recipeFunctionStateInfo = dialogContainer.getRecipeFunctionStateInfo();
                final ResponseComplexity responseComplexity = dialogContainer.getResponseComplexity();
                final DialogOutputObject dialogOutputObject = dialogContainer.getOutput();
                if (dialogOutputObject != null) {
                    final List<PresentationContainer> presentations = dialogOutputObject.getPresentationContainers();
                    final DialogState dialogState = dialogOutputObject.getState();
                    final boolean isRecognitionInhibited = dialogOutputObject.isRecognitionInhibited();
                    if (dialogState != null) {
                        // History is saved before presentations are output and before the stack is
                        // updated. As a result, any context that updateStack pushes or resends
                        // already carries a cleared history.
                        saveHistory(recipeProcessorContextResponse);

                        // Only WAIT_USER, DONE and ERROR produce a presentation. WAIT_CLIENT,
                        // WAIT_INTERRUPT and WAIT_TRAVERSE go straight to updateStack, which
                        // continues the exchange without delivering anything to the listener for
                        // this response.
                        switch (dialogState) {
                            case WAIT_USER :
                            case DONE :
                            case ERROR :
                                final String sentenceIdApp = sentenceId;
                                outputPresentation(presentations, sentenceIdApp, dialogState, isRecognitionInhibited, recipeFunctionInfo, recipeFunctionStateInfo, responseComplexity,
                                        mPresentationListener);
                                break;
                            default :
                                break;
                        }

                        // Called for every state so the stacks are parked, cleared or restored. It
                        // may recurse into dispatch, so this return happens only after every
                        // chained round trip has finished.
                        updateStack(recipeManagerDispatchArg, recipeProcessorContextResponse);
                        return;
                    }
                }
            }

            /*
             * dialogContainer is null or dialogOutputObject is null or dialogState is null
             */
            throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
        } catch (SAgentException exp) {
            // Errors end here as a listener callback rather than as an exception to the caller.
            onServiceError(sentenceId, exp, clientAppInfo);
        }
    }

    /**
     * True only when the remote exception's cause is a DISPATCH_FAILED SAgentMessageException
     * whose own cause is an InterruptedException; any other shape counts as a real communication
     * failure.
     */
    private boolean isInterruptedException(final SAgentServiceRemoteException exp) {
        final Throwable cause = exp.getCause();
        if (cause instanceof SAgentMessageException) {
            final SAgentMessageException sAgentMessageException = (SAgentMessageException) cause;
            if (sAgentMessageException.getErrorType() == SAgentMessageException.Type.DISPATCH_FAILED) {
                if (sAgentMessageException.getCause() instanceof InterruptedException) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wraps the error in a new SAgentException with the same error code, keeping the original as
     * its cause, and attaches the sentence id, which may be null. A service status is looked up
     * only when the cause is an HTTP client failure; otherwise the listener gets null.
     */
    private void onServiceError(final String sentenceId, final SAgentException saex, final ClientAppInfo clientAppInfo) {

        ServiceStatus serviceStatus;

        final SAgentException curSaex = new SAgentException(saex.getErrorcode(), saex);
        curSaex.setSentenceId(sentenceId);
        final Throwable cause = saex.getCause();

        if(cause instanceof SAgentHttpClientException) { 
            SAgentHttpClientException httpExp = (SAgentHttpClientException) cause;
            serviceStatus = getServiceStatus(httpExp, clientAppInfo);
        } else {
            serviceStatus = null;
        }

        mPresentationListener.onResult(curSaex, serviceStatus);
    }

     /**
      * Returns null for NETWORK_INACTIVE, so the checker makes no request when there is no
      * connection; any other HTTP failure type triggers a status query for the client app.
      */
     private ServiceStatus getServiceStatus(final SAgentHttpClientException httpExp, final ClientAppInfo clientAppInfo) {
        // getServiceStatus() should not be executed if net(connection) is not active.
        return httpExp.getExceptionType() != SAgentHttpClientException.ExceptionType.NETWORK_INACTIVE ? mServiceStatusChecker.getServiceStatus(clientAppInfo) : null;
    }

    /**
     * Generate interaction id.
     * <p>
     * When the received {@link RecipeManagerDispatchArg} doesn't contain a valid interaction id,
     * generate interaction id randomly.
     * </p>
     *
     * @param recipeManagerDispatchArg
     * @return non-null uuid
     */
    private UUID getInteractionId(final RecipeManagerDispatchArg recipeManagerDispatchArg) {
        // Input kinds are tried in the order sentence, event, UI document, and the first one
        // present supplies the id; getSentenceId checks the UI document before the event.
        RecipeManagerInput targetInput = recipeManagerDispatchArg.getRmSentence();
        if (null == targetInput) {
            targetInput = recipeManagerDispatchArg.getRmEvent();
        }
        if (null == targetInput) {
            targetInput = recipeManagerDispatchArg.getRmUiDoc();
        }
        UUID uuid = null;
        if (null != targetInput) {
            try {
                // A malformed id falls back to a random UUID, so the caller always gets a usable
                // value.
                uuid = UUID.fromString(targetInput.getInteractionId());
            } catch (IllegalArgumentException illegalInteractionId) {
                uuid = UUID.randomUUID(); // Generate random uuid when the target id is illegal.
            }
        } else {
            uuid = UUID.randomUUID(); // Generate random uuid when RecipeManagerInput is not included in recipeManagerDispatchArg.
        }
        return uuid;
    }

    /**
     * Build the node container to send, reusing the top of the node stack when present.
     * @param recipeManagerDispatchArg
     * @return nodeContainer
     */
    private RecipeProcessorContext createNodeContainer(final RecipeManagerDispatchArg recipeManagerDispatchArg) {

        // A node container supplied in the argument is sent as is, apart from the refreshed date
        // time and cleared output below; the input fields are filled only when the context is
        // built or resumed here.
        RecipeProcessorContext nodeContainer = recipeManagerDispatchArg.getNodeContainer();
        if (null == nodeContainer) {
            DialogInputObject lastInput = new DialogInputObject();
            // With no paused context, a fresh one is created. Otherwise the top paused context is
            // popped and resumed, so the node stack shrinks by one until updateStack pushes a
            // clone back.
            if (mClientRecipeExecContext.getRecipeStack().getNodeStack().size() == 0) {
                nodeContainer = new RecipeProcessorContext(recipeManagerDispatchArg.getClientAppInfo(),
                        recipeManagerDispatchArg.getClientServiceInfo(),
                        null, Calendar.getInstance(), getInteractionId(recipeManagerDispatchArg));
            } else {
                nodeContainer = mClientRecipeExecContext.getRecipeStack().getNodeStack().pop();

                // The resumed context keeps its dialog state but takes the current client app and
                // service info.
                nodeContainer.getDialogContainer().setClientAppInfo(recipeManagerDispatchArg.getClientAppInfo());
                nodeContainer.getDialogContainer().setClientServiceInfo(recipeManagerDispatchArg.getClientServiceInfo());

                // set lastInput
                lastInput = nodeContainer.getDialogContainer().getInput();
            }

            /* RecipeManagerSentence case */
            final RecipeManagerSentence mInput = recipeManagerDispatchArg.getRmSentence();
            // Sentence, event and control command are overwritten, either with a value or with
            // null, so they never carry over from the resumed input. The UI document is set only
            // when present, and the reverse invoker container is left as the resumed input holds
            // it.
            lastInput.setSentenceUID(getSentenceId(recipeManagerDispatchArg));
            if (mInput != null) {
                lastInput.setSentence(mInput.getSentence());
                // Holds the top candidate and at most one hiragana-only alternative; see
                // extractImportantSentence.
                lastInput.setSentences(extractImportantSentence(mInput));
                lastInput.setRecognizerEngineName(mInput.getRecognizerName());
            } else {
                lastInput.setSentence(null);
                lastInput.setSentences(null);
            }

            /* RecipeManagerEvent case */
            final RecipeManagerEvent eventInput = recipeManagerDispatchArg.getRmEvent();
            if ((null != eventInput)) {
                lastInput.setEvent(eventInput.getEvent());
            } else {
                lastInput.setEvent(null);
            }

            /* RecipeManagerControlCommand case */
            final RecipeManagerControlCommand controlCommand = recipeManagerDispatchArg.getRmControlCommand();
            if ((null != controlCommand)) {
                lastInput.setControlCommand(controlCommand.getControlCommand());
            } else {
                lastInput.setControlCommand(null);
            }

            /* RecipeManagerUiDoc case */
            final RecipeManagerUiDoc uiDocInput = recipeManagerDispatchArg.getRmUiDoc();
            if ((null != uiDocInput)) {
                lastInput.setUiDoc(uiDocInput.getClassName(), uiDocInput.getObject());
            }

            nodeContainer.getDialogContainer().setInput(lastInput);
        }

        // Set current date time to dialog container.
        final Locale locale = recipeManagerDispatchArg.getClientAppInfo().getLocaleForService();
        // Uses the service locale and is refreshed on every send, including supplied and resumed
        // contexts; saveHistory later reads this value back from the response.
        nodeContainer.getDialogContainer().setCurrentDatetime(Calendar.getInstance(locale));

        // Clear output data.
        nodeContainer.getDialogContainer().clearOutput();

        return nodeContainer;
    }

    /**
     * Keeps the first recognition candidate and adds the first later candidate made only of
     * hiragana and the long-vowel mark. For candidates [A, B, C] where only C matches, the result
     * is [A, C]; if no candidate after index 0 matches, it is [A]. Index 0 is never tested but is
     * read unconditionally, so the list must not be empty.
     */
    private String[] extractImportantSentence(final RecipeManagerSentence recognizeDataObject) {
        String finalSentence = null;
        final List<String> sentences = recognizeDataObject.getSentences();
        for (int i = 1; i < sentences.size(); ++i) {
            final String sentence = sentences.get(i);
            if (sentence.matches(MATCH_HIRAGANA)) {
                finalSentence = sentence;
                break;
            }
        }
        final int sized = null != finalSentence ? 2 : 1;
        final String[] results = new String[sized];
        results[0] = sentences.get(0);
        if (sized >= 2) {
            results[1] = finalSentence;
        }
        return results;
    }

    /**
     * Get sentence id from input.
     * @param input
     * @return sentenceId or empty string
     */
    private String getSentenceId(final RecipeManagerDispatchArg input) {
        // Stays an empty string, not null, when no input is present. Precedence is sentence, then
        // UI document, then event.
        String sentenceId = "";
        final RecipeManagerSentence sentence = input.getRmSentence();
        final RecipeManagerUiDoc uiDoc = input.getRmUiDoc();
        final RecipeManagerEvent event = input.getRmEvent();

        if (null != sentence) {
            sentenceId = sentence.getSentenceUniqueId();
        } else if (null != uiDoc) {
            sentenceId = uiDoc.getSentenceUniqueId();
        } else if (null != event) {
            sentenceId = event.getSentenceUniqueId();
        }
        return sentenceId;
    }

    /**
     * Packs the presentations with the function, state and complexity info, the sentence id and
     * the dialog state into one parcelable, then delivers it in a single listener callback.
     */
    private void outputPresentation(final List<PresentationContainer> presentations,
                                    final String sentenceId,
                                    final DialogState state,
                                    final boolean isRecognitionInhibited,
                                    final RecipeFunctionInfo recipeFunctionInfo,
                                    final RecipeFunctionStateInfo recipeFunctionStateInfo,
                                    final ResponseComplexity responseComplexity,
                                    final PresentationListener presentationListener) {

        final PresentationListParcelableWithDialogInfo presentationListParcelable = new PresentationListParcelableWithDialogInfo(
                presentations, recipeFunctionInfo, recipeFunctionStateInfo, responseComplexity, sentenceId, state, isRecognitionInhibited);

        presentationListener.onResult(presentationListParcelable);
    }

    /**
     * Save dialog history.
     * @param recipeProcessorContext
     * @throws InterruptedException
     */
    private void saveHistory(final RecipeProcessorContext recipeProcessorContext) throws InterruptedException {
        // A response without history saves nothing and skips the date time check.
        final HistoryObject historyObject = recipeProcessorContext.getDialogContainer().getHistory();
        if (null == historyObject) {
            return;
        }

        final ComponentConfigItem configItem = recipeProcessorContext.getComponentConfigItem();
        final Calendar calendar = recipeProcessorContext.getDialogContainer().getCurrentDatetime();
        // The time stored with the history comes from the response's current date time; a missing
        // value fails here with NullPointerException before anything is saved.
        Preconditions.checkNotNull(calendar, "currentDateTime must not null.");
        final Date currentServerTime = calendar.getTime();

        // After saving, the history in the response is cleared in place, so a clone that
        // updateStack pushes or resends does not repeat entries already saved.
        mClientRecipeExecContext.getHistoryManager().saveHistory(configItem, historyObject, currentServerTime);

        // Clear History
        recipeProcessorContext.getDialogContainer().getHistory().clearHistory();
    }

    /**
     * Update the node and domain stacks according to the dialog state.
     * @param recipeManagerDispatchArg
     * @param recipeProcessorContext
     * @throws InterruptedException
     */
    private void updateStack(final RecipeManagerDispatchArg recipeManagerDispatchArg,
            final RecipeProcessorContext recipeProcessorContext) throws InterruptedException {
        // The stacks form a resumable call chain: the node stack holds paused contexts of the
        // current dialog, and each domain stack entry is a whole node stack suspended by
        // WAIT_INTERRUPT or WAIT_TRAVERSE.
        final DialogOutputObject dialogOutputObject = recipeProcessorContext.getDialogContainer().getOutput();
        final DialogInputObject lastInput = recipeProcessorContext.getDialogContainer().getInput();
        final DialogState state = dialogOutputObject.getState();
        RecipeProcessorContext recipeProcessorContextClone = null; // NOPMD
        final ComponentConfigItem configItem = recipeProcessorContext.getComponentConfigItem();
        // Reverse invocation uses the user-speech locale, while createNodeContainer stamps the
        // time with the service locale.
        final Locale locale = recipeManagerDispatchArg.getClientAppInfo().getLocaleForUserSpeech();
        // DONE ends the current dialog and empties its node stack. If an outer dialog was
        // suspended, its node stack is restored and dispatch runs again with the same argument.
        // Example: an interrupt moves the outer stack [X] to the domain stack; the inner dialog
        // ends DONE; the node stack becomes [X] again; dispatch pops X and resends it.
        if (DialogState.DONE.equals(state)) {
            if (mClientRecipeExecContext.getRecipeStack().getNodeStack().size() > 0) {
                LOGGER.debug("clear node stack");
                mClientRecipeExecContext.getRecipeStack().getNodeStack().clear();
            }
            if (mClientRecipeExecContext.getRecipeStack().getDomainStack().size() > 0) {
                LOGGER.debug("recover domain stack");
                mClientRecipeExecContext.getRecipeStack().setNodeStack(mClientRecipeExecContext.getRecipeStack().getDomainStack().pop());
                dispatch(recipeManagerDispatchArg);
            }
        } else {
            switch (state) {
                case WAIT_CLIENT :
                    // The server asks the client to run the object in this container before the
                    // dialog can continue.
                    final ReverseInvokerContainer reverseInvokerContainer = dialogOutputObject.getReverseInvokerContainer();
                    if (reverseInvokerContainer != null) {
                        LogWriter.writePerformanceLog(TransitTimeClientKey.C_REVERSE_INVOKE_START);
                        DebugTraces.startMethodTracing(TRACE_REVERSE_INVOKER, false);

                        // Invoke object.
                        Object object = reverseInvokerContainer.getObject();
                        // The invoker's result replaces the object and is attached to this
                        // context's input. The output's reverse invoker is cleared before cloning,
                        // so the resend carries the result only as input.
                        object = mReverseInvoker.reverseInvoke(configItem, object, locale);
                        LogWriter.writePerformanceLog(TransitTimeClientKey.C_REVERSE_INVOKE_INVOKED);

                        reverseInvokerContainer.setObject(object);

                        lastInput.setReverseInvokerContainer(reverseInvokerContainer);
                        LogWriter.writePerformanceLog(TransitTimeClientKey.C_REVERSE_INVOKE_SET_CONTAINER);

                        dialogOutputObject.clearReverseInvoker();
                        // The pushed clone is what the following dispatch pops in
                        // createNodeContainer, so the push must precede the call.
                        mClientRecipeExecContext.getRecipeStack().getNodeStack().push(recipeProcessorContext.clone());

                        // Dispatch to server
                        LogWriter.writePerformanceLog(TransitTimeClientKey.C_REVERSE_INVOKE_END);
                        DebugTraces.stopMethodTracing(null);
                        dispatch(recipeManagerDispatchArg);
                    } else {
                        // Invalid call from Function.
                        LOGGER.warn("ReverseInvoker is empty. Please use WAIT_USER instead of WAIT_CLIENT.");

                        // With no container there is nothing to invoke. The context is reset to
                        // NEW and parked like WAIT_USER, with no resend.
                        recipeProcessorContext.setNodeState(NodeState.NEW);
                        mClientRecipeExecContext.getRecipeStack().getNodeStack().push(recipeProcessorContext.clone());
                    }
                    break;
                case WAIT_USER :
                    // Parks the context until the next user input, when the next dispatch pops and
                    // resumes it.
                    mClientRecipeExecContext.getRecipeStack().getNodeStack().push(recipeProcessorContext.clone());
                    break;
                case WAIT_INTERRUPT :
                    // The current context is pushed, and the whole node stack moves onto the
                    // domain stack. The new empty node stack makes the follow-up dispatch build a
                    // fresh context for the interrupting dialog; the outer stack comes back when
                    // that dialog is DONE.
                    recipeProcessorContextClone = recipeProcessorContext.clone();
                    mClientRecipeExecContext.getRecipeStack().getNodeStack().push(recipeProcessorContextClone);
                    mClientRecipeExecContext.getRecipeStack().getDomainStack().push(mClientRecipeExecContext.getRecipeStack().getNodeStack());

                    mClientRecipeExecContext.getRecipeStack().setNodeStack(new Stack<RecipeProcessorContext>());

                    dispatch(recipeManagerDispatchArg);
                    break;
                case WAIT_TRAVERSE :
                    // Same stack handling as WAIT_INTERRUPT.
                    recipeProcessorContextClone = recipeProcessorContext.clone();
                    mClientRecipeExecContext.getRecipeStack().getNodeStack().push(recipeProcessorContextClone);
                    mClientRecipeExecContext.getRecipeStack().getDomainStack().push(mClientRecipeExecContext.getRecipeStack().getNodeStack());

                    mClientRecipeExecContext.getRecipeStack().setNodeStack(new Stack<RecipeProcessorContext>());
                    dispatch(recipeManagerDispatchArg);
                    break;
                case ERROR :
                default :
                    // ERROR, and any state not listed above, resets the stacks through
                    // clearAllStacks; no follow-up dispatch is sent.
                    clearAllStacks();
                    break;
            }
        }
    }

    /**
     * After the early return, the listener is always called once: with the info on success, or
     * with a null info and the exception on failure. A service status is attached only for HTTP
     * client failures. Remote transport failures are wrapped as
     * COMMUNICATION_SEND_SERVER_EXCEPTION and never get a status.
     */
    public void getRecipeServiceInfo(final RecipeServiceInfoRequest request) {

        // Without a listener the result could not be delivered, so the remote call is skipped.
        if (null == mPresentationListener) {
            return;
        }

        RecipeServiceInfo info = null;
        SAgentException exception = null;
        ServiceStatus serviceStatus = null;
        try {
            final RecipeService recipeService = mRemoteServiceFactory.getService(RecipeService.class);
            info = recipeService.getRecipeServiceInfo(request);

        } catch (SAgentException saex) {
            exception = saex;
            if (saex.getCause() instanceof SAgentHttpClientException) {
                final SAgentHttpClientException httpExp = (SAgentHttpClientException) saex.getCause();
                serviceStatus = getServiceStatus(httpExp, request.getClientAppInfo());
            }
        } catch (SAgentServiceRemoteException exp) {
            exception = new SAgentException(SAgentErrorCode.COMMUNICATION_SEND_SERVER_EXCEPTION, exp);
        }

        mPresentationListener.onRecipeServiceInfo(request, info, exception, serviceStatus);
    }

    @Override
    public void destory() {
    }

    /**
     * Runs the request on a new single-thread executor for each call and returns at once; failures
     * from the service surface as an ExecutionException when the future is read.
     */
    public Future<List<ExtraResourceResponse>> getExtraResource(final List<ExtraResourceRequest> requests) {

        final ExecutorService executor = Executors.newSingleThreadExecutor();

        final Future<List<ExtraResourceResponse>> future = executor.submit(new Callable<List<ExtraResourceResponse>>() {
            @Override
            public List<ExtraResourceResponse> call() throws Exception {
                final RecipeService recipeService = mRemoteServiceFactory.getService(RecipeService.class);
                final List<ExtraResourceResponse> response = recipeService.getExtraResource(requests); // NOPMD

                return response;
            }
        });
        // shutdown lets the submitted task finish but stops the executor from taking more work, so
        // its thread ends after this one request.
        executor.shutdown();
        return future;
    }

    /**
     * When the event asks for it, sleeps for a random time in [0, setting) milliseconds and then
     * clears the setting. Example: a setting of 500 gives a delay from 0 to 499 ms; nextInt
     * requires the setting to be positive.
     */
    private void sleepForShortDelayAtRandom(final Event eventObject, final String sentenceId) {
        if (!eventObject.hasRandomShortDelay()) {
            return;
        }

        final int delayConfigValue = eventObject.getRandomShortDelay();

        // The seed combines the current time with the sentence id's hash, so sentenceId must be
        // non-null when this runs.
        mRandom.setSeed(System.currentTimeMillis() + sentenceId.hashCode());
        final int delay = mRandom.nextInt(delayConfigValue);

        // Clear the delay setting so that the delay is not applied again.
        eventObject.clearRandomShortDelay();

        LOGGER.debug("sleepForShortDelayAtRandom() : delaySetting = {}, delayMillis = {}", delayConfigValue, delay);

        try {
            Thread.sleep(delay);
        } catch (InterruptedException exp) {
            LOGGER.debug("sleepForShortDelayAtRandom() : InterruptedException");
            // Restores the interrupt flag instead of swallowing it. dispatch then still sends,
            // and, unless the remote call fails first, throws InterruptedException at its
            // Thread.interrupted check.
            Thread.currentThread().interrupt();
        }
    }

}
