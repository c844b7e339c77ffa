/*
 * Tracks one voice-agent conversation and its history, driven by callbacks from the
 * speech-recognition, recipe and presentation foreground tasks. User utterances, confirm
 * selections, system responses and notifications are appended as items to the current dialog flow,
 * which is also held in a list of past flows. A dialog context state, a recognizer state and a
 * flag for whether a confirm UI document can be answered are kept here, and each real change posts
 * an event through the base model. When a dialog ends, the flow is closed and a fresh one opened,
 * and the oldest flows are trimmed to the configured limit. Before a system item is stored, its
 * message texts are replaced with locale captions read from a resource archive, which ConfigModel
 * caches after the first read.
 */
package jp.co.draratro.agent.client.model.dialog;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.UtterancePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.ConfirmPresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.RecipeResultEmpty;
import jp.co.draratro.agent.client.model.dialog.user_act.UserAct;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActEvent;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUiDoc;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUtterance;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.DialogFlowImpl;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.NotifyDialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.history.item.UserDialogItem;
import jp.co.draratro.agent.client.model.lisence.UserPolicyModel;
import jp.co.draratro.agent.client.model.logger.UtteranceLog;
import jp.co.draratro.agent.client.model.logger.UtteranceLogger;
import jp.co.draratro.agent.client.model.media_player.sysres.GsonSysResloader;
import jp.co.draratro.agent.client.model.media_player.sysres.SysRes;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoEvent;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both listener interfaces, so the dialog conductor and the summary-info source report
 * into this single object.
 */
public class DialogModel extends DialogBaseModel implements SpeechRecognitionListener, SummaryInfoListener {

    /**
     * Coarse phase of the current dialog; with RecognizerState it forms the pair that
     * onUpdateState compares and publishes.
     */
    public enum DialogContextState {
        DIALOG_CONTEXT_DONE,
        DIALOG_CONTEXT_STOPPED,
        DIALOG_CONTEXT_RECOGNIZING,
        DIALOG_CONTEXT_PROCESSING,
        DIALOG_CONTEXT_PRESENTATION_RUNNING,
    }

    /**
     * Sub-state of speech input, meaningful while the context is DIALOG_CONTEXT_RECOGNIZING and
     * reset to RECOGNIZER_WAITING in every other phase.
     */
    public enum RecognizerState {
        RECOGNIZER_WAITING,
        RECOGNIZER_SPEAKING,
        RECOGNIZER_ANALYSING,
    }

    /**
     * Whether a confirm UI document from the last system item may still be answered;
     * pollUiDocAcceptable consumes ACCEPTABLE.
     */
    public enum UiDocAcceptStatus {
        NOT_ACCEPTABLE,
        ACCEPTABLE,
    }

    /**
     * Any limit at or below this value disables trimming in updateLimitDialogFlowHistory.
     */
    private static final int NO_LIMIT_DIALOG_FLOW_HISTORY_SIZE = -1;

    private final Logger mLogger = LoggerFactory.getLogger(DialogModel.class);
    /**
     * A copy-on-write list lets callers iterate the list returned by getDialogFlowHistory while
     * dialog callbacks add or remove flows, without a ConcurrentModificationException.
     */
    private final List<DialogFlow> mDialogFlowHistory = new CopyOnWriteArrayList<>();
    /**
     * Set by a field initializer, so it exists before the constructor body puts it into the
     * history; new items always go into this flow.
     */
    private DialogFlow mCurrentDialogFlow = createDialogFlow();
    private DialogContextState mCurrentDialogState = DialogContextState.DIALOG_CONTEXT_DONE;
    private RecognizerState mCurrentRecognizerState = RecognizerState.RECOGNIZER_WAITING;
    private UiDocAcceptStatus mCurrentUiDocAcceptStatusStatus = UiDocAcceptStatus.NOT_ACCEPTABLE;
    private ModelProvider mModelProvider;
    private int mLimitDialogFlowHistorySize;
    private boolean mSummaryInfoRunning;

    private static final String SYS_RES_HEADER_NAME = "sys-res-content";
    private static final String SYS_RES_JSON_DIR = "/sys-res";
    private static final String SYS_RES_PASS = "SYS_RES_PASS";

    /**
     * History starts with the single empty current flow, and trimming is off until
     * setLimitDialogFlowHistorySize is called.
     */
    public DialogModel(Context context, ModelProvider modelProvider) {
        super(context);
        mDialogFlowHistory.add(mCurrentDialogFlow);
        mModelProvider = modelProvider;
        mLimitDialogFlowHistorySize = NO_LIMIT_DIALOG_FLOW_HISTORY_SIZE;
    }

    public DialogContextState getDialogContextState() {
        return mCurrentDialogState;
    }

    public List<DialogFlow> getDialogFlowHistory() {
        return mDialogFlowHistory;
    }

    /**
     * Every new current flow, including the first, comes from here, so overriding it changes the
     * flow type used throughout.
     */
    public DialogFlow createDialogFlow() {
        return new DialogFlowImpl();
    }

    public DialogItem createSystemDialogItem(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        return new SystemDialogItem(errorCode, recipeResult);
    }

    /**
     * Used for error items, where no recipe result exists; an empty result stands in for it.
     */
    private DialogItem createSystemDialogItem(SAgentErrorCode errorCode) {
        return createSystemDialogItem(errorCode, new RecipeResultEmpty());
    }

    public DialogItem createUserDialogItem(String utterance) {
        mLogger.debug("createUserDialogItem : utterance = {}", utterance);
        return new UserDialogItem(utterance);
    }

    public DialogItem createNotifyDialogItem(int id, String timer, String time, String text) {
        mLogger.debug("createNotifyDialogItem : notifyId = {} captionText = {} forwardText = {}", id, timer, time);
        return new NotifyDialogItem(id, timer, time, text);
    }

    /**
     * The notification is appended and then the dialog is ended, so it closes the current flow and
     * the next item starts a new one.
     */
    public void addNotifyItem(int id, String timer, String time, String text) {
        mLogger.debug("addNotifyItem");
        addNewDialogItem(createNotifyDialogItem(id, timer, time, text));
        onDialogDone();
    }

    public int getLimitDialogFlowHistorySize() {
        return mLimitDialogFlowHistorySize;
    }

    public void setLimitDialogFlowHistorySize(int limitDialogFlowHistorySize) {
        mLimitDialogFlowHistorySize = limitDialogFlowHistorySize;
    }

    /**
     * Appends directly, without trimming or an update event, and after the current flow, so the
     * current flow is then no longer the last entry.
     */
    public void addDialogFlowHistory(DialogFlow dialogFlow) {
        mDialogFlowHistory.add(dialogFlow);
    }

    @Override
    public void onUserAct(UserAct userAct) {
        mLogger.debug("onUserAct {}", userAct);
        if (userAct instanceof UserActUtterance) {
            addNewDialogItem(createUserDialogItem(((UserActUtterance) userAct).getUtterance()));
        } else if (userAct instanceof UserActUiDoc) {
            UiDoc uiDoc = ((UserActUiDoc) userAct).getUiDoc();
            if (!(uiDoc instanceof ConfirmUiDocImplement)) {
                return;
            }
            ConfirmUiDocImplement confUiDoc = (ConfirmUiDocImplement) uiDoc;
            addNewDialogItem(createUserDialogItem(confUiDoc.getConfirmUiDocItems()
                    .get(confUiDoc.getSelectedItemIndex()).getCaption()));
        } else if (userAct instanceof UserActEvent) {
        }
    }

    @Override
    public void onDialogConductorInitialized() {
        mLogger.debug("onDialogConductorInitialized");
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskStart() {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskStart");
        // Recognition starts in WAITING; onBeginningOfSpeech and onEndOfSpeech move it on to
        // SPEAKING and ANALYSING.
        onUpdateState(DialogContextState.DIALOG_CONTEXT_RECOGNIZING, RecognizerState.RECOGNIZER_WAITING);
    }

    @Override
    public void onPartialResult(SpeechRecognitionResult partialResult) {
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode,
            final RecipeResult recipeResult, SpeechRecognitionResult result) {
        // The error code and results are not used here; only the end event is posted, and the
        // state stays as it is until the recipe task starts.
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd");
        postEvent(new DialogEvent(DialogEvent.DialogEventType.SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END));
    }

    @Override
    public void onRecipeForegroundDialogTaskStart() {
        mLogger.debug("onRecipeForegroundDialogTaskStart");
        onUpdateState(DialogContextState.DIALOG_CONTEXT_PROCESSING, RecognizerState.RECOGNIZER_WAITING);
    }

    @Override
    public void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus,
            final RecipeResult recipeResult) {
        // The recipe end never closes the dialog by itself; closing happens when the presentation
        // ends or the task is cancelled. A service status, when present, is passed on as a
        // ServiceInfoEvent.
        mLogger.debug("onRecipeForegroundDialogTaskEnd");
        if (isNonContinuableError(errorCode)) {
            postEvent(new DialogEvent(DialogEvent.DialogEventType.DIALOG_ERROR));
        }
        if (serviceStatus != null) {
            onServiceStatus(serviceStatus);
        }
    }

    @Override
    public void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        // The system item is recorded and the states updated before PRESENTATION_STARTED is
        // posted, so listeners reacting to that event already see the new item and state.
        mLogger.debug("onPresentationForegroundDialogTaskStart");
        onRecipePresentationStarted(errorCode, recipeResult);
        postEvent(new DialogEvent(DialogEvent.DialogEventType.PRESENTATION_STARTED));
    }

    @Override
    public void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode,
            final RecipeResult recipeResult) {
        // A non-continuable error ends the dialog at once, and a timeout ends it without adding an
        // error item. Otherwise the dialog ends only when the result contains a StatePresentation
        // in state DONE; any other result keeps the flow open for more turns.
        mLogger.debug("onPresentationForegroundDialogTaskEnd");
        if (isNonContinuableError(errorCode)) {
            if (errorCode != SAgentErrorCode.SERVICE_TIMEOUT) {
                addNewDialogItem(createSystemDialogItem(errorCode));
            }
            onDialogDone();
        } else if (isDialogTaskDone(recipeResult)) {
            onDialogDone();
        }
    }

    public void onSpeechStartFailed() {
        postEvent(new DialogEvent(DialogEvent.DialogEventType.SPEECH_START_FAILED));
    }

    /**
     * NO_ERROR and SERVICE_INTERRUPTED_EXCEPTION are treated as continuable; every other code, and
     * also null, counts as non-continuable.
     */
    private boolean isNonContinuableError(SAgentErrorCode errorCode) {
        return (errorCode != SAgentErrorCode.NO_ERROR)
                && (errorCode != SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION);
    }

    @Override
    public void onSummaryInfoStateChanged(boolean running) {
        mLogger.debug("onSummaryInfoStateChanged(running:{})", running);
        if (mSummaryInfoRunning != running) {
            mSummaryInfoRunning = running;
            mLogger.debug("onSummaryInfoStateChanged() mSummaryInfoRunning:{}", mSummaryInfoRunning);
            if (mSummaryInfoRunning) {
                postEvent(SummaryInfoEvent.SUMMARY_INFO_STARTED);
            } else{
                postEvent(SummaryInfoEvent.SUMMARY_INFO_FINISHED);
            }
        }
    }

    private void onRecipePresentationStarted(SAgentErrorCode errorCode, RecipeResult recipeResult) {
        // The item is added before the confirm check because getConfirmUiDoc reads the last item
        // of the current flow. When no item is added, the check sees whatever item was already
        // last.
        if (isNecessaryToAddDialogItem(recipeResult)) {
            addNewDialogItem(createSystemDialogItem(errorCode, recipeResult));
        }
        onUpdateState(DialogContextState.DIALOG_CONTEXT_PRESENTATION_RUNNING, RecognizerState.RECOGNIZER_WAITING);
        // After an error the accept status is left unchanged, so a confirm from an earlier turn
        // stays as it was.
        if (errorCode == SAgentErrorCode.NO_ERROR) {
            if (getConfirmUiDoc() == null) {
                onUpdateUiDocAcceptStatus(UiDocAcceptStatus.NOT_ACCEPTABLE);
            } else {
                onUpdateUiDocAcceptStatus(UiDocAcceptStatus.ACCEPTABLE);
            }
        }
    }

    private boolean isNecessaryToAddDialogItem(RecipeResult recipeResult) {
        // The first UtterancePresentation or SAgentErrorPresentation in the set suppresses the
        // item; an empty set, or one with neither kind, yields true.
        for (Presentation presentation : recipeResult.getPresentationSet().getPresentations()) {
            if (presentation instanceof UtterancePresentation) {
                return false;
            } else if (presentation instanceof SAgentErrorPresentation) {
                SAgentErrorCode errorCode = ((SAgentErrorPresentation)presentation).getErrorCode();
                if (errorCode != null) {
                    errorCode.equals(SAgentErrorCode.DOWNLOADED_RESOURCE_VERSION_NOT_MATCH);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Stopping only changes state; the current flow stays open, whereas cancelling closes it
     * through onDialogDone.
     */
    public void onStopDialogTask() {
        onUpdateState(DialogContextState.DIALOG_CONTEXT_STOPPED, RecognizerState.RECOGNIZER_WAITING);
    }

    public void onCancelDialogTask() {
        onDialogDone();
    }

    /**
     * The checks run in order and return false at the first one that fails, logging the reason.
     */
    public boolean isDialogStartAllowed() {
        // Whether user agree policy
        if ((!((UserPolicyModel) mModelProvider.getModel(ModelType.USER_POLICY)).isAgreed())){
            mLogger.warn("Must agree user policy.");
            return false;
        }
        // Whether voice selected
        VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
        if (!voiceModel.isVoiceSelected()) {
            mLogger.warn("Must select locale before dialog-functions.");
            return false;
        }
        // Whether locale is changing
        if (voiceModel.getPendingVoice() != null) {
            mLogger.warn("Now locale changing.");
            return false;
        }
        // Whether config is processing
        ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);
        if (configModel.isProcessing()) {
            mLogger.warn("config is processing.");
            return false;
        }
        // Any telephone state other than IDLE blocks a dialog, and so does an unavailable
        // accessory.
        TelephoneModel telephoneModel = (TelephoneModel) mModelProvider.getModel(ModelType.TELEPHONE);
        if (telephoneModel.getTelephoneState() != TelephoneModel.TelephoneState.IDLE) {
            mLogger.debug("DialogModel#isDialogStartAllowed : telephone state is hook off");
            return false;
        }
        AccessoryModel accessoryModel = (AccessoryModel) mModelProvider.getModel(ModelType.ACCESSORY);
        if (!accessoryModel.isAvailable()) {
            mLogger.debug("DialogModel#isDialogStartAllowed : accessory is not available");
            return false;
        }
        return true;
    }

    public boolean isSummaryInfoRunning() {
        return mSummaryInfoRunning;
    }

    public void onRecipeDialogTaskStartUsingSpeechRecognitionResult() {
        onUpdateUiDocAcceptStatus(UiDocAcceptStatus.NOT_ACCEPTABLE);
    }

    public boolean isUiDocAcceptable() {
        return (mCurrentUiDocAcceptStatusStatus == UiDocAcceptStatus.ACCEPTABLE);
    }

    /**
     * Read-and-clear: returns true at most once per ACCEPTABLE period, switching the status to
     * NOT_ACCEPTABLE and posting the change, so one confirm document cannot be answered twice.
     */
    public boolean pollUiDocAcceptable() {
        if (mCurrentUiDocAcceptStatusStatus == UiDocAcceptStatus.ACCEPTABLE) {
            onUpdateUiDocAcceptStatus(UiDocAcceptStatus.NOT_ACCEPTABLE);
            return true;
        }
        return false;
    }

    /**
     * Returns null when the current flow is empty, when its last item is not a system item, or
     * when that item has no ConfirmPresentation.
     */
    public ConfirmUiDocImplement getConfirmUiDoc() {
        SystemDialogItem lastSystemDialogItem = getLastSystemDialogItem();
        if (lastSystemDialogItem == null) {
            return null;
        }
        ConfirmPresentation confirmPresentation = (ConfirmPresentation) lastSystemDialogItem
                .getPresentation(ConfirmPresentation.class);
        if (confirmPresentation == null) {
            return null;
        }
        return confirmPresentation.getUiDoc();
    }

    private SystemDialogItem getLastSystemDialogItem() {
        DialogItem lastDialogItem = mCurrentDialogFlow.peekLast();
        if (!(lastDialogItem instanceof SystemDialogItem)) {
            return null;
        }
        return (SystemDialogItem) lastDialogItem;
    }

    private boolean isDialogTaskDone(RecipeResult recipeResult) {
        // Only StatePresentation entries are examined; any one in state DONE is enough, and a set
        // without one returns false.
        for (Presentation presentation : recipeResult.getPresentationSet().getPresentations()) {
            if (!(presentation instanceof StatePresentation)) {
                continue;
            }
            StatePresentation state = (StatePresentation) presentation;
            if (StatePresentation.State.DONE == state.getState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters: the flow is closed first, then acceptance is cleared and the state set to
     * DONE, and finally a punctuation mark is written to the utterance log to separate dialogs.
     */
    private void onDialogDone() {
        setNewDialogFlow();
        onUpdateUiDocAcceptStatus(UiDocAcceptStatus.NOT_ACCEPTABLE);
        onUpdateState(DialogContextState.DIALOG_CONTEXT_DONE, RecognizerState.RECOGNIZER_WAITING);
        UtteranceLogger.getInstance().loggingPunctuation(getContext());
    }

    private void setNewDialogFlow() {
        mLogger.debug("setNewDialogFlow");
        // An empty current flow is reused instead of being replaced, so repeated ends do not fill
        // the history with empty flows.
        if (mCurrentDialogFlow.getDialogItemList().size() > 0) {
            // Trimming runs before the new flow is appended, so right afterwards the history can
            // hold one flow more than the limit.
            updateLimitDialogFlowHistory();
            // Create new dialog flow
            mCurrentDialogFlow = createDialogFlow();
            mDialogFlowHistory.add(mCurrentDialogFlow);
            postEvent(new DialogEvent(DialogEvent.DialogEventType.UPDATE_DIALOG_FLOW));
        }
    }

    protected void addNewDialogItem(DialogItem dialogItem) {
        // Captions are replaced before the item is stored and UPDATE_DIALOG_FLOW is posted, so
        // listeners never see the untranslated text.
        updateSystemDialog(dialogItem);
        mCurrentDialogFlow.addDialogItem(dialogItem);
        // Only items that implement UtteranceLog are written to the utterance log.
        if (dialogItem instanceof UtteranceLog) {
            UtteranceLogger.getInstance().loggingUtterance(getContext(), (UtteranceLog) dialogItem);
        }
        postEvent(new DialogEvent(DialogEvent.DialogEventType.UPDATE_DIALOG_FLOW));
    }

    /**
     * Removes the oldest flows from index 0. For example, with limit 3 and 5 flows, the loop
     * removes at 3<5 and 3<4 and stops at 3<3, leaving 3. With limit 0, every flow, including the
     * current one, is removed before the new one is added.
     */
    private void updateLimitDialogFlowHistory() {
        if (mLimitDialogFlowHistorySize <= NO_LIMIT_DIALOG_FLOW_HISTORY_SIZE) {
            return;
        }
        int dialogFlowSize = mDialogFlowHistory.size();
        while (mLimitDialogFlowHistorySize < dialogFlowSize--) {
            getDialogFlowHistory().remove(0);
        }
        mLogger.debug("updateLimitDialogFlowHistory : size = {}", mDialogFlowHistory.size());
    }

    @Override
    public void onReadyForSpeech() {
    }

    @Override
    public void onBeginningOfSpeech() {
        mLogger.debug("onBeginningOfSpeech");
        onUpdateState(DialogContextState.DIALOG_CONTEXT_RECOGNIZING, RecognizerState.RECOGNIZER_SPEAKING);
    }

    @Override
    public void onRmsChanged(int rmsdB) {
        mLogger.debug("onRmsChanged");
        DialogEvent event = new DialogEvent(DialogEvent.DialogEventType.DIALOG_RMS_CHANGED);
        event.setExtra(rmsdB);
        postEvent(event);
    }

    @Override
    public void onEndOfSpeech() {
        mLogger.debug("onEndOfSpeech");
        onUpdateState(DialogContextState.DIALOG_CONTEXT_RECOGNIZING, RecognizerState.RECOGNIZER_ANALYSING);
    }

    @Override
    public void onPreRecognition() {
    }

    /**
     * Both states are compared together, so DIALOG_STATE_CHANGED is posted once per change of
     * either part and never when both are unchanged.
     */
    private void onUpdateState(DialogContextState newDialogContextState, RecognizerState newRecognizerState) {
        mLogger.debug("onUpdateState");
        if (newDialogContextState == mCurrentDialogState && newRecognizerState == mCurrentRecognizerState) {
            return;
        }
        mCurrentDialogState = newDialogContextState;
        mCurrentRecognizerState = newRecognizerState;
        mLogger.debug("change State, currentDialogState = " + newDialogContextState.name());
        mLogger.debug("change State, currentRecognizerState = " + newRecognizerState.name());
        postEvent(new DialogEvent(DialogEvent.DialogEventType.DIALOG_STATE_CHANGED));
    }

    /**
     * Only a real change posts UI_DOC_ACCEPT_STATE_CHANGED.
     */
    private void onUpdateUiDocAcceptStatus(UiDocAcceptStatus newUiDocAcceptStatus) {
        if (newUiDocAcceptStatus != mCurrentUiDocAcceptStatusStatus) {
            mLogger.debug("###GESTURE_TEST update UiDocAcceptStatus {}", mCurrentUiDocAcceptStatusStatus);
            mCurrentUiDocAcceptStatusStatus = newUiDocAcceptStatus;
            postEvent(new DialogEvent(DialogEvent.DialogEventType.UI_DOC_ACCEPT_STATE_CHANGED));
        }
    }

    private void onServiceStatus(ServiceStatus serviceStatus) {
        Preconditions.checkNotNull(serviceStatus);
        mLogger.debug("onServiceStatus {}", serviceStatus);
        postEvent(new ServiceInfoEvent(serviceStatus));
    }

    /**
     * Only the history is reset to a single empty flow; the dialog state and accept status keep
     * their values.
     */
    public void clearDialogHistory() {
        mDialogFlowHistory.clear();
        mCurrentDialogFlow = createDialogFlow();
        mDialogFlowHistory.add(mCurrentDialogFlow);
        postEvent(new DialogEvent(DialogEvent.DialogEventType.UPDATE_DIALOG_FLOW));
    }

    /**
     * Each message of each presentation in a system item gets its display text replaced; items of
     * other types are left untouched.
     */
    private void updateSystemDialog(DialogItem dialogItem) {
        if (!(dialogItem instanceof SystemDialogItem)) {
            return;
        }
        Iterator<Presentation> ie = ((SystemDialogItem ) dialogItem).getPresentationSet().getPresentations().iterator();
        while (ie.hasNext()) {
            for (SpeechPresentationMessage mes : ie.next().getMessages()) {
                updateMessage(mes);
            }
        }
    }

    /**
     * Returns silently when no archive is in use or the message has no key. Otherwise it looks up
     * the key's resource and, if a caption exists for the current locale, sets it as display text
     * with the key's variables filled in.
     */
    private void updateMessage(SpeechPresentationMessage message) {
        ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);
        VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);

        if (configModel.getUsingArchiveName() == null) {
            mLogger.debug("updateMessage() : No ArchiveName");
            return;
        }
        MessageKey key = message.getMessageKey();
        if (key == null || key.getKey() == null) {
            mLogger.debug("updateMessage() : No MessageKey");
            return;
        }
        // Zipファイルのパス
        File file = new File(getContext().getFilesDir(), configModel.getUsingArchiveName());
        // The zip path is the archive's absolute path with the resource directory suffix appended,
        // and that path is then opened as the zip file.
        String zipPath = file.getAbsoluteFile() + SYS_RES_JSON_DIR;
        try {
            // Zipファイルのパスワード取得
            String password = SAgentConfigLoader.loadProperties(getContext()).get(SYS_RES_PASS);
            GsonSysResloader sysResLoader;
            // キャッシュチェック
            if (configModel.getCashedSysResData() == null) {
                InputStreamReader jsonFile = getInputStreamReaderOfZipFile(zipPath , SYS_RES_HEADER_NAME, password);
                try {
                    sysResLoader = new GsonSysResloader();
                    sysResLoader.load(jsonFile);
                } finally {
                    // Closing in finally releases the zip stream even when parsing throws.
                    jsonFile.close();
                }
                // キャッシュすれば、次回からは読み込み処理を省くことができます。
                configModel.setCashedSysResData(sysResLoader);
            } else {
                sysResLoader = configModel.getCashedSysResData();
            }
            // SysRes 取得
            SysRes sysRes = sysResLoader.getSysRes(key.getKey());
            // A missing key is turned into an exception so that it goes through the same catch
            // below and leaves the message text unchanged.
            if (sysRes == null) {
                throw new IOException("SysRes not found");
            }
            String caption = sysRes.getClosedCaption(voiceModel.getCurrentLocale().toString());
            // With no caption for the locale, the existing display text is kept.
            if (caption != null) {
                message.setDispText(PresentationUtil.replaceSentence(caption, key.getVariables()), null);
            }
        } catch (Exception ex) {
            mLogger.error("updateMessage() {}"+ ex);
        }
    }

    /**
     * ZipException is rethrown as IOException, so callers handle a single exception type; the
     * returned reader decodes the entry as UTF-8, and the caller must close it.
     */
    private InputStreamReader getInputStreamReaderOfZipFile(String zipPath, String headerName, String password) throws IOException {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            FileHeader header = zipFile.getFileHeader(headerName);
            return new InputStreamReader(zipFile.getInputStream(header), Charsets.UTF_8);
        } catch (ZipException e) {
            throw new IOException("failed to get InputStreamReader Of ZipFile");
        }
    }
}
