/*
 * Runs one dialog turn for an abstract recipe processor. run resets per-turn state and loads a
 * shared resource bundle. When no current node key exists, it picks a task by scoring every
 * recipe's attach result. It then calls the current node's handler for its NodeState and input
 * kind, and repeats on the same context while the node reports CONTINUE. Subclasses supply the
 * dialog context, sentence and frame attach, the frame decision and logging. run must have been
 * called before getCommonResource, and the cyclic check sets are valid only during one run.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.componentset.ComponentConfigManager;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.core.AttachResult;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.EntryPoint;
import com.draratro.csx.sagent.recipe.core.FrameAnnotationUtil;
import com.draratro.csx.sagent.recipe.core.Node;
import com.draratro.csx.sagent.recipe.core.NodeMapper;
import com.draratro.csx.sagent.recipe.core.NodeState;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.recipe.log.RecipeLog;
import com.draratro.csx.sagent.recipe.semantics.Frame;
import com.draratro.csx.sagent.server.resource.manager.RecipeDialogResourceManager;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RecipeProcessorBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeProcessorBase.class);

    /**
     * Node class name plus NodeState pairs seen at least once during the current run.
     */
    private Set<String> mCyclicCheckSet;
    /**
     * Pairs seen at least twice during the current run; a third visit of the same pair counts as a
     * cycle.
     */
    private Set<String> mCyclicCheckSet2;

    /**
     * Loaded only while null and never reset, so every later run reuses the bundle chosen by the
     * first successful run's locale and ComponentConfigId.
     */
    private ResourceBundle mCommonResource;

    /**
     * Mutates and returns the context, which is a different object when selectNewTask builds a
     * fresh task context. Callers must use the returned value.
     */
    public RecipeProcessorContext run(final RecipeProcessorContext prevContext) {
        RecipeProcessorContext context = prevContext;

        // Recreated on every call, so cycle detection covers only the node chain of one turn, not
        // transitions across turns.
        mCyclicCheckSet = new HashSet<String>();
        mCyclicCheckSet2 = new HashSet<String>();

        // A fresh output object keeps messages and presentations from the previous turn out of
        // this one; later steps write ERROR or StatePresentation into it.
        context.getDialogContainer().setOutput(new DialogOutputObject());

        context.setRecipeLog(null);

        loadCommonResource(context);

        // execute task
        if (StringUtil.isEmpty(context.getCurrentNodeKey())) {
            LOGGER.debug("StatelessRecipeProcessor - new task");
            // The returned context carries the chosen start node key, the selected
            // ComponentConfigItem and NodeState NEW, so executeTask below starts that node's
            // onInvoke.
            context = selectNewTask(context);
        }

        LOGGER.debug("StatelessRecipeProcessor - existed task");
        // Runs whether or not a task was just selected; null means the top-level call, which
        // creates its own dialog context.
        executeTask(context, null);

        // update turnCount
        context.getDialogContainer().upTurnCount();
        LOGGER.debug("StatelessRecipeProcessor#run turnCount:" + context.getDialogContainer().getTurnCount());

        // init
        context.setFrame(null);

        return context;
    }

    /**
     * Resolves the node, dispatches to one handler, derives the next NodeState and copies the
     * dialog context's results back into the context. It recurses with the same dialog context
     * while the returned dialog state is CONTINUE, so a chain of nodes shares one dialog context
     * within a turn.
     */
    private void executeTask(final RecipeProcessorContext context, final DialogContextBase callerContext) {
        // A new instance is built reflectively on every call, so nodes cannot carry fields from
        // one call to the next.
        final Node currentNode = getCurrentNode(context);
        final NodeState nodeState = context.getNodeState();

        final String nodeDescription = currentNode.getClass().getSimpleName() + ":" + nodeState;

        DialogContextBase dialogContext = callerContext;

        if (dialogContext == null) {
            dialogContext = newContext(context);
        }

        dialogContext.setCurrentNodeKey(currentNode.getKey());
        // Clears any next key left by the previous node in the chain; otherwise a key not set by
        // this node could cause a transition.
        dialogContext.setNextNodeKey(null);

        final Frame frame = context.getFrame();

        // Runs before cycle detection, so an inconsistent reverse invoker state throws even on a
        // repeated visit.
        checkPreCondition(dialogContext, nodeState);

        // detect cyclic error
        if (detectCyclicError(context, currentNode, nodeState)) {
            // Output is already set to ERROR. On a nested call the outer level still runs
            // setStatePresentation; the first call can never hit this because the sets start
            // empty.
            return;
        }

        // filter invalid client
        if (InvalidClientFilter.isInvalidClient(context)) {
            // The error response's container replaces the turn's container, and no node handler
            // runs.
            context.setDialogContainer(InvalidClientFilter.executeErrorResponse(context, dialogContext).getContainer());
            setStatePresentation(context);
            return;
        }

        NodeState state = null;

        // In NEW and INVOKED, input is checked in a fixed priority: a uiDoc first, then a control
        // command, then an event, and only plain input reaches onInvoke or onAnalyze.
        switch (nodeState) {
        case NEW:
            if (context.getDialogContainer().getInput().getUiDoc() != null) {
                LOGGER.debug("onPresentationUpdate: " + currentNode.getClass().getSimpleName());
                dialogContext = (DialogContextBase) currentNode.onPresentationUpdate(dialogContext);
                // Forcing NEW keeps the node un-invoked, so the next plain input still reaches
                // onInvoke instead of onAnalyze.
                state = NodeState.NEW;
            } else if (context.getDialogContainer().getInput().getControlCommand() != null) {
                LOGGER.debug("onControlCommand: " + currentNode.getClass().getSimpleName());
                dialogContext = (DialogContextBase) currentNode.onControlCommand(dialogContext);
                state = NodeState.NEW;
            } else if (hasEvent(context)) {
                LOGGER.debug("onEvent: " + currentNode.getClass().getSimpleName());
                dialogContext = (DialogContextBase) currentNode.onEvent(dialogContext);
                state = NodeState.NEW;
            } else {
                LOGGER.debug("onInvoke: " + currentNode.getClass().getSimpleName());

                // The frame overload is used only when a frame exists and the node's class is
                // marked as frame-capable for onInvoke; otherwise the frame is ignored.
                if (frame != null && FrameAnnotationUtil.hasFrameCapableOnInvoke(currentNode)) {
                    dialogContext = (DialogContextBase) currentNode.onInvoke(dialogContext, frame);
                } else {
                    dialogContext = (DialogContextBase) currentNode.onInvoke(dialogContext);
                }

                // Transitions are not allowed from onInvoke, so a node must invoke and then move
                // on from a later handler such as onAnalyze.
                if (dialogContext.getNextNodeKey() != null) {
                    LOGGER.error("Can't set NextNodeKey in onInvoke(), " + nodeDescription);
                    throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Can't set NextNodeKey in onInvoke(), " + nodeDescription);
                }
            }
            break;
        case INVOKED:
            // Unlike NEW, state stays null here, so the next NodeState is derived from the dialog
            // state the handler returns.
            if (context.getDialogContainer().getInput().getUiDoc() != null) {
                LOGGER.debug("onPresentationUpdate: " + currentNode.getClass().getSimpleName());
                dialogContext = (DialogContextBase) currentNode.onPresentationUpdate(dialogContext);
            } else if (context.getDialogContainer().getInput().getControlCommand() != null) {
                LOGGER.debug("onControlCommand: " + currentNode.getClass().getSimpleName());
                dialogContext = (DialogContextBase) currentNode.onControlCommand(dialogContext);
            } else if (hasEvent(context)) {
                LOGGER.debug("onEvent: " + currentNode.getClass().getSimpleName());
                dialogContext = (DialogContextBase) currentNode.onEvent(dialogContext);
            } else {
                LOGGER.debug("onAnalyze: " + currentNode.getClass().getSimpleName());

                if (frame != null && FrameAnnotationUtil.hasFrameCapableOnAnalyze(currentNode)) {
                    dialogContext = (DialogContextBase) currentNode.onAnalyze(dialogContext, frame);
                } else {
                    dialogContext = (DialogContextBase) currentNode.onAnalyze(dialogContext);
                }
            }
            break;
        case INTERRUPTED:
            LOGGER.debug("onResume: " + currentNode.getClass().getSimpleName());
            dialogContext = (DialogContextBase) currentNode.onResume(dialogContext);
            break;
        case WAITING_CLIENT:
            LOGGER.debug("onReverseInvokerOutput: " + currentNode.getClass().getSimpleName());
            dialogContext = (DialogContextBase) currentNode.onReverseInvokerResult(dialogContext);
            break;
        case WAITING_EVENT:
            LOGGER.debug("onEvent: " + currentNode.getClass().getSimpleName());
            dialogContext = (DialogContextBase) currentNode.onEvent(dialogContext);
            break;
        default:
            // The state is reset to NEW before throwing, so a stored context is not left holding
            // the unrecognized state.
            LOGGER.error("invalid state: " + currentNode.getClass().getSimpleName());
            context.setNodeState(NodeState.NEW);
            LOGGER.error("Invalid NodeState:" + nodeState);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Invalid NodeState:" + nodeState);
        }

        if (dialogContext == null) {
            LOGGER.error("Returned context is null, " + nodeDescription);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Returned context is null, " + nodeDescription);
        }

        if (state == null) {
            // Example: a NEW node returning WAIT_USER becomes INVOKED; an INVOKED node returning
            // WAIT_USER becomes NEW; any node returning WAIT_CLIENT becomes WAITING_CLIENT.
            state = getUpdatedNodeState(dialogContext.getState(), nodeState);
        }

        // Uses the context's current ComponentConfigItem, the one that was set before this node's
        // result is copied back.
        writeSlotLog(dialogContext.getRecipeLog(), currentNode, context.getComponentConfigItem());

        context.setNodeState(state);

        // clear client input
        clearClientInput(dialogContext);

        // Checked against the newly derived state, not the state the node ran in.
        checkPostCondition(dialogContext, state);

        final NodeMapper nextKey = dialogContext.getNextNodeKey();
        // With no next key the same node stays current and runs again in the next call under its
        // new NodeState.
        if (nextKey != null) {
            context.setCurrentNodeKey(nextKey.toString());
        }

        context.setDialogContainer(dialogContext.getContainer());
        context.setDebugMap(dialogContext.getDebugMap());

        // The nested call reuses this dialogContext, so its next key, state and container build on
        // what this node left. Recursion depth is bounded by the cycle check.
        if (DialogState.CONTINUE.equals(dialogContext.getState())) {
            executeTask(context, dialogContext);
        }

        // Runs at every recursion level as the stack unwinds; the existence check makes repeated
        // calls add at most one StatePresentation.
        setStatePresentation(context);
    }

    /**
     * Example for a pair P: first visit adds P to the first set; second visit finds it there and
     * adds it to the second set; third visit finds it in both, clears messages, sets ERROR and
     * returns true.
     */
    private boolean detectCyclicError(final RecipeProcessorContext context, final Node currentNode, final NodeState nodeState) {
        // The class name and state are joined with no separator, and the full class name keeps
        // same-named nodes in different packages apart.
        final String nodeDesc = currentNode.getClass().getName() + nodeState.toString();

        if (mCyclicCheckSet.contains(nodeDesc)) {
            if (mCyclicCheckSet2.contains(nodeDesc)) {
                LOGGER.warn("Cyclic transition is detected: {}", context.toString());

                final DialogOutputObject outputObject = context.getDialogContainer().getOutput();

                outputObject.clearMessages();
                outputObject.setState(DialogState.ERROR);
                return true;
            } else {
                mCyclicCheckSet2.add(nodeDesc);
            }
        }

        mCyclicCheckSet.add(nodeDesc);

        return false;
    }

    /**
     * Only the reverse invoker output, uiDoc and event are cleared here; other input fields are
     * left as they are.
     */
    private void clearClientInput(final DialogContextBase dialogContext) {
        dialogContext.clearReverseInvokerOutput();

        if (dialogContext.getContainer().getInput().getUiDoc() != null) {
            dialogContext.getContainer().getInput().setUiDoc(null);
        }

        if (dialogContext.getContainer().getInput().hasEvent()) {
            dialogContext.getContainer().getInput().clearEvent();
        } 
    }

    /**
     * A WAITING_CLIENT node must have a reverse invoker output to read, and a reverse invoker
     * output may only arrive while the node is WAITING_CLIENT or WAITING_EVENT. Any other
     * combination throws before the handler runs.
     */
    private void checkPreCondition(final DialogContextBase dialogContext, final NodeState state) {
        if (dialogContext.getReverseInvokerOutput() == null) {
            if (NodeState.WAITING_CLIENT.equals(state)) {
                LOGGER.error("Unexpected NodeState:" + state);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + state);
            }
        } else {
            if (!NodeState.WAITING_CLIENT.equals(state) && !NodeState.WAITING_EVENT.equals(state)) {
                LOGGER.error("Unexpected NodeState:" + state);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + state);
            }
        }
    }

    private void checkPostCondition(final DialogContextBase dialogContext, final NodeState state) {
        // A node may ask the client for reverse invocation only when it ends in WAITING_CLIENT,
        // which happens only when it returned WAIT_CLIENT.
        if (!NodeState.WAITING_CLIENT.equals(state)) {
            if (((DialogOutputObject) dialogContext.getOutput()).getReverseInvokerInput() != null) {
                LOGGER.error("Unexpected NodeState:" + state);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + state);
            }
        }

        // Recognition may be inhibited only when the node is waiting for the user.
        if (!DialogState.WAIT_USER.equals(dialogContext.getState())) {
            if (((DialogOutputObject) dialogContext.getOutput()).isRecognitionInhibited()) {
                LOGGER.error("Unexpected NodeState:" + state);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected NodeState:" + state);
            }
        }
    }

    /**
     * Uses the user-speech locale and the client's ComponentConfigId, but loads nothing when a
     * bundle is already cached.
     */
    private void loadCommonResource(final RecipeProcessorContext context) {
        Locale locale = context.getClientAppInfo().getLocaleForUserSpeech();

        try {
            // load common resource for the first time
            if (mCommonResource == null) {
                // When the ComponentConfigId is null this stores null, so loading is retried on
                // the next run and getCommonResource fails until then.
                mCommonResource = loadCommonResourceInternal(locale, context.getClientAppInfo().getComponentConfigId());
            }
        } catch (final MissingResourceException e) {
            // The message reports the context's ComponentConfigItem code, not the
            // ComponentConfigId used for the lookup.
            LOGGER.error("Cannot load resource: {}", context.getComponentConfigItem().getId().getCode());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot load resource:" + context.getComponentConfigItem().getId().getCode());
        }
    }

    protected ResourceBundle getCommonResource() {
        // Guava throws IllegalStateException here when no bundle has been loaded yet.
        Preconditions.checkState(mCommonResource != null, "please loadCommonResource");
        return mCommonResource;
    }

    /**
     * The resolved class needs an accessible no-argument constructor; each reflective failure is
     * rethrown as an SAgentException naming the class.
     */
    private Node getCurrentNode(final RecipeProcessorContext context) {
        final Class<? extends Node> clazz = getNodeClass(context, context.getComponentConfigItem(), context.getCurrentNodeKey());

        try {
            return clazz.newInstance();
        } catch (ClassCastException e) {
            LOGGER.error("ClassCastException:" + clazz.getName());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "ClassCastException:" + clazz.getName());
        } catch (InstantiationException e) {
            LOGGER.error("InstantiationException:" + clazz.getName());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "InstantiationException:" + clazz.getName());
        } catch (IllegalAccessException e) {
            LOGGER.error("IllegalAccessException:" + clazz.getName());
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalAccessException:" + clazz.getName());
        }
    }

    /**
     * Builds the EntryPoint for the given item on each call, then asks it for the node class of
     * nodeKey under the client's DialogType. An unknown key or a null class becomes an
     * SAgentException.
     */
    protected Class<? extends Node> getNodeClass(final RecipeProcessorContext context, final ComponentConfigItem ccItem, final String nodeKey) {
        final EntryPoint recipe = RecipeFactory.createRecipe(context.getClientAppInfo().getLocaleForUserSpeech(), ccItem);

        if (recipe == null) {
            LOGGER.error("Cannot create EntryPoint");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot create EntryPoint");
        }

        DialogType dialogType = context.getClientServiceInfo().getDialogType();

        final Class<? extends Node> nodeClazz;

        try {
            nodeClazz = recipe.getNodeClass(nodeKey, dialogType);
        } catch (IllegalArgumentException e) {
            LOGGER.error("IllegalArgumentException:" + nodeKey);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalArgumentException:" + nodeKey);
        }

        if (nodeClazz == null) {
            LOGGER.error("NodeClass is null");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "NodeClass is null");
        }

        return nodeClazz;
    }

    /**
     * Overridable; it steers both handler dispatch in executeTask and the choice between event and
     * sentence attach in selectNewTask.
     */
    protected boolean hasEvent(final RecipeProcessorContext context) {
        return context.getDialogContainer().getInput().hasEvent();
    }

    private NodeState getUpdatedNodeState(final DialogState dialogState, final NodeState prevNodeState) {
        // Node handlers may not return these dialog states. Because of that, WAITING_EVENT and
        // INTERRUPTED are never produced here and must come from elsewhere.
        if (DialogState.WAIT_INTERRUPT.equals(dialogState) || DialogState.WAIT_TRAVERSE.equals(dialogState) || DialogState.WAIT_EVENT.equals(dialogState)) {
            LOGGER.error("Invalid DialogState:" + dialogState);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Invalid DialogState:" + dialogState);
        }

        if (DialogState.WAIT_CLIENT.equals(dialogState)) {
            return NodeState.WAITING_CLIENT;
        }

        // Any other dialog state alternates the node: NEW moves to INVOKED, and every other prior
        // state returns to NEW.
        if (prevNodeState == NodeState.NEW) {
            return NodeState.INVOKED;
        }

        return NodeState.NEW;
    }

    private void setStatePresentation(final RecipeProcessorContext context) {
        final DialogOutputObject dialogOutputObject = context.getDialogContainer().getOutput();

        // Only final turns, DONE or ERROR, get a StatePresentation.
        if (!dialogOutputObject.getState().equals(DialogState.DONE) && !dialogOutputObject.getState().equals(DialogState.ERROR)) {
            return;
        }

        // check StatePresentation exists
        boolean isAdded = false;

        for (final PresentationContainer contaier : dialogOutputObject.getPresentationContainers()) {
            if (contaier.getPresentation() instanceof StatePresentation) {
                isAdded = true;
                break;
            }
        }

        // if StatePresentation doesn't exist, add it here
        if (!isAdded) {
            // A DONE StatePresentation is added even when the dialog state is ERROR, unless a node
            // already added one.
            dialogOutputObject.addPresentation(new StatePresentation(StatePresentation.State.DONE));
        }
    }

    private ResourceBundle loadCommonResourceInternal(final Locale locale, final ComponentConfigId ccid) {
        // Returns null rather than failing when no ComponentConfigId is set; loadCommonResource
        // keeps that null.
        if (ccid != null) {
            return RecipeDialogResourceManager.INSTANCE.getCommonResourceBundle(ccid, locale);
        }

        return null;
    }

    /**
     * The input is labelled in priority order: event, then frame, then the raw sentence. Each
     * result adds "fullName-startKey=score:" to the score string, leaving a trailing colon, for
     * example two results give "a-x=3:b-y=1:".
     */
    protected void outputAttachLog(final RecipeProcessorContext context, final List<AttachResult> attachResultList, final Frame frame) {
        StringBuilder scores = new StringBuilder();
        String type = "sentence";
        String input = null;

        if (hasEvent(context)) {
            input = context.getDialogContainer().getInput().getEvent().toString();
            type = "event";
        } else if (frame != null) {
            input = frame.toString();
            type = "frame";
        } else {
            input = context.getDialogContainer().getInput().getSentence();
        }

        for (AttachResult a : attachResultList) {
            scores.append(a.getComponentConfigItem().getFullName());
            scores.append("-");

            scores.append(a.getStartNodeKey());
            scores.append("=");
            scores.append(a.getScore());

            scores.append(":");
        }
        outputFrameSelectorLog(context, type, input, scores.toString());

        // debug
        outputAttachDebugLog(context.getClientAppInfo().getComponentConfigId().toString(), attachResultList, type, input);
    }

    /**
     * Writes one summary line and then one line per result, in the list's current order.
     */
    private void outputAttachDebugLog(String caller, List<AttachResult> attachResultList, String type, String input) {
        LOGGER.debug("StatelessRecipeProcessor scores : {}, {} = \"{}\"", caller, type, input);

        for (AttachResult a : attachResultList) {
            LOGGER.debug("{} : \"{}\" -> {} : {}", a.getComponentConfigItem().getFullName(), input, a.getScore(), a.getStartNodeKey());
        }
    }

    /**
     * select task
     * 
     * @param context
     */
    private RecipeProcessorContext selectNewTask(final RecipeProcessorContext context) {
        // Scores every recipe against the input, keeps the best result, optionally re-scores with
        // a frame, and returns a new context positioned at the winner's start node in state NEW.
        LOGGER.debug("selectNewTask: {}", context.toString());

        // A new task has to start from a sentence or an event; a uiDoc with no current node is
        // rejected.
        if (context.getDialogContainer().getInput().getUiDoc() != null) {
            LOGGER.info("Unexpected uiDoc");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Unexpected uiDoc");
        }

        // Only the identity fields are copied; the node key, node state and frame are set further
        // down.
        final RecipeProcessorContext taskContext = new RecipeProcessorContext(context.getClientAppInfo(), context.getClientServiceInfo(), context.getComponentConfigItem(), //
                context.getDialogContainer().getCurrentDatetime(), context.getRecipeContextId());

        taskContext.setDialogContainer(context.getDialogContainer());

        final Locale locale = context.getClientAppInfo().getLocaleForUserSpeech();

        // run attachEvent
        DialogContextBase dummyContext = newContext(context);
        List<AttachResult> resultList;

        if (hasEvent(taskContext)) {
            resultList = attachWithEvent(taskContext, dummyContext, locale);
        } else {
            resultList = attachWithSentence(taskContext, dummyContext, locale);
        }

        // No recipe produced an attach result, so there is no start node to run.
        if (resultList.size() == 0) {
            LOGGER.error("No EntryPoint");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "No EntryPoint");
        }

        // sort in descendant order
        Collections.sort(resultList);

        // output attach scores
        outputAttachLog(taskContext, resultList, null);

        // get entryPoint to run
        AttachResult attachResult = resultList.get(0);

        // The subclass decides from the top sentence or event result whether a frame-based pass
        // should replace it.
        if (needsToAttachWithFrame(attachResult, context)) {

            List<AttachResult> framedResultList = attachWithFrame(taskContext, dummyContext, locale);

            // When the frame pass yields nothing, the earlier top result stays selected, the frame
            // stays null, and an empty score line is still logged.
            if (framedResultList.size() > 0) {
                // sort in descendant order
                Collections.sort(framedResultList);

                // select the topScored node
                attachResult = framedResultList.get(0);

                // set Frame to taskContext
                taskContext.setFrame(attachResult.getFrame());

                // A start node chosen through a frame is resolved to its class and must carry the
                // frame-capable annotation, since executeTask will hand it that frame.
                if (!FrameAnnotationUtil.isFrameCapableNode(getNodeClass(taskContext, attachResult.getComponentConfigItem(), attachResult.getStartNodeKey().toString()))) {
                    throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "StartNode that is attached with frame, must have FrameCapable annotation: " + //
                            attachResult.getComponentConfigItem() + "-" + attachResult.getStartNodeKey().toString());
                }
            }

            // output attach scores
            outputAttachLog(taskContext, framedResultList, taskContext.getFrame());
        }

        final ComponentConfigItem selectedComponentConfigItem = attachResult.getComponentConfigItem();
        final NodeMapper startNodeKey = attachResult.getStartNodeKey();

        if (startNodeKey == null) {
            LOGGER.error("StartNodeKey is null");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "StartNodeKey is null");
        }

        // These three fields position the context so that executeTask calls the start node's
        // onInvoke next.
        taskContext.setCurrentNodeKey(startNodeKey.toString());
        taskContext.setComponentConfigItem(selectedComponentConfigItem);
        taskContext.setNodeState(NodeState.NEW);

        taskContext.setDebugMap(dummyContext.getDebugMap());
        return taskContext;
    }

    /**
     * for overriding
     * 
     * @param taskContext
     * @param dummyContext
     * @param locale
     */
    protected List<AttachResult> attachWithEvent(final RecipeProcessorContext taskContext, final DialogContextBase dummyContext, final Locale locale) {
        // Walks the client's component config in order and asks each recipe to attach the event.
        // Items with no recipe or not valid for the dummy context are skipped, and a missing
        // resource aborts the whole selection.
        List<AttachResult> resultList = new ArrayList<AttachResult>();
        final ComponentConfig componentConfig = ComponentConfigManager.getComponentConfig(taskContext.getClientAppInfo().getComponentConfigId());

        if (componentConfig == null) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "illegal component config");
        }

        final int size = componentConfig.size();
        for (int i = 0; i < size; i++) {
            final ComponentConfigItem item = componentConfig.get(i);

            final EntryPoint recipe = RecipeFactory.createRecipe(locale, item);
            if (recipe != null) {
                try {
                    // The dummy context is shared across items, so it must point at this item
                    // before the validity check and the attach call.
                    dummyContext.setComponentConfigItem(item);

                    if (dummyContext.isValid(item)) {
                        AttachResult attachResult = recipe.attachEvent(dummyContext);
                        // Records which component produced the score so selectNewTask can switch
                        // to it when this result wins.
                        attachResult.setComponentConfigItem(item);
                        resultList.add(attachResult);
                    }

                } catch (final MissingResourceException e) {
                    String code = item.getId().getCode();

                    LOGGER.error("Cannot load resource: {}", code);
                    throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot load resource:" + code);
                }
            }
        }

        return resultList;
    }

    // for sub-class to implement
    protected abstract DialogContextBase newContext(final RecipeProcessorContext context);

    /**
     * Must return a non-null list, since selectNewTask reads its size and sorts it in place.
     */
    protected abstract List<AttachResult> attachWithSentence(final RecipeProcessorContext taskContext, final DialogContextBase dummyContext, final Locale locale);

    /**
     * Results should carry their frame, which selectNewTask stores on the task context; an empty
     * list keeps the earlier selection.
     */
    protected abstract List<AttachResult> attachWithFrame(final RecipeProcessorContext taskContext, final DialogContextBase dummyContext, final Locale locale);

    /**
     * Receives the best result of the sentence or event pass.
     */
    protected abstract boolean needsToAttachWithFrame(final AttachResult result, final RecipeProcessorContext context);

    /**
     * Called with the input type, the input string and the joined score string, in that order.
     */
    protected abstract void outputFrameSelectorLog(final RecipeProcessorContext recipeProcessorContext, final String... params);

    /**
     * Called after every node handler, including each step of a CONTINUE chain.
     */
    protected abstract void writeSlotLog(final RecipeLog recipeLog, final Node currentNode, final ComponentConfigItem componentConfigItem);
}
