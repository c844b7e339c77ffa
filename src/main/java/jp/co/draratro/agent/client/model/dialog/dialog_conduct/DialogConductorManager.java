/*
 * Turns user and system input into dialog interactions and drives each one through a chain of
 * foreground tasks run by a dialog conductor. Entry points either attach a new request to the
 * arbitrator's current interaction or build a new Interaction. startInteraction then lets the
 * InteractionArbitrator cancel the current interaction and run, queue, prepare or discard the new
 * one. Callbacks in MyDialogConductListener advance the chain: recognition, then recipe, then
 * presentation, then either another recognition or the next queued interaction. Prepare
 * interactions run background recipe tasks whose results re-enter arbitration. Model-bus events
 * re-send settings to the conductor or cancel the dialog.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState;
import com.draratro.csx.sagent.recipe.batterycheck.api.a2.BatteryCheckEvents;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockEvents;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingEvents;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsEvents;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleEvents;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherEvents;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.apps.AppWidgetProvider;
import jp.co.draratro.agent.client.audio.AudioFocusChange;
import jp.co.draratro.agent.client.audio.bt.BtDeviceType;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.Accessory.AccessoryEvent;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigEvent;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionArbitrator;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionArbitratorImpl;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.ArbitrationResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interaction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.InteractionWithPartial;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interactions;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.SummaryInfoInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.SummaryInfoPrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PrepareRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PresentationRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecipeRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecognitionRequest;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActEvent;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUiDoc;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUtterance;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.init.InitializeEvent;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationCreator;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.oobe.OobeEvent;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.setting.UserSettingEvent;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.LocationUtil;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for Dialog-related operations.
 * This creates the 'Dialog Conductor' that runs the dialog tasks and arbitrates interactions.
 */
public class DialogConductorManager implements ModelEventObserver {

    /**
     * Minimum gap after a hangup before start() may open a dialog. The value 2000 is handed to
     * TelephoneModel.isPassedTimeFromHangup, so its unit is whatever that method uses.
     */
    private static final int DELAYED_TIME_HANGUP = 2000;
    private final Logger mLogger = LoggerFactory.getLogger(DialogConductorManager.class);
    /**
     * Set by start() and cleared when the conductor reports that a speech recognition foreground
     * task began. Presentation-end handling reads it to pick which error codes end the dialog.
     */
    private boolean mIsStartRequested;
    /**
     * Set by putUiDoc() and cleared when a recipe foreground task begins. It is read together with
     * mIsStartRequested when a presentation ends.
     */
    private boolean mIsPutUiDocRequested;
    private final Context mContext;
    private AppWidgetProvider mAppWidgetProvider;
    private ModelProvider mModelProvider;
    private DialogModel mDialogModel;
    private TelephoneModel mTelephoneModel;
    private AccessoryModel mAccessoryModel;
    /**
     * Holds the USER_SETTING model. It supplies the summary-info toggles, the last summary-info
     * start time, the phone owner name and the temperature unit.
     */
    private final UserSettingModel mDialogSettingModel;
    private VoiceModel mVoiceModel;
    private ConfigModel mConfigModel;
    private DialogConductor mDialogConductor;
    private DialogConductorParam mDialogConductorParam;
    private BtManager mBtManager;
    /**
     * Owns the current interaction, the waiting queue and the prepare interactions. Every entry
     * point reaches it through startInteraction, and the callbacks read its current interaction to
     * decide the next step.
     */
    private final InteractionArbitrator mInteractionArbitrator = new InteractionArbitratorImpl();
    private final PrepareInteractionCreator mPrepareInteractionCreator = new PrepareInteractionCreator();
    /**
     * Built by a field initializer, which runs before the constructor body, so
     * createPrepareListener and any override of it cannot rely on fields the constructor assigns.
     * The listener it returns only calls back into this instance later.
     */
    private final PrepareListener mPrepareListener = createPrepareListener();
    /**
     * Handed to every interaction that is created with a partial-result listener. It routes the
     * decided or failed outcome of a recipe started from partial recognition back into this
     * manager's private handlers.
     */
    private final InteractionWithPartial.InteractionWithPartialListener mInteractionWithPartialListener =
            new InteractionWithPartial.InteractionWithPartialListener() {
        @Override
        public void onPartialRecipeResultDecided(
                SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
            DialogConductorManager.this.onPartialRecipeResultDecided(errorCode, serviceStatus, recipeResult);
        }

        @Override
        public void onPartialRecipeResultFailed(SpeechRecognitionResult speechRecognitionResult) {
            DialogConductorManager.this.onPartialRecipeResultFailed(speechRecognitionResult);
        }
    };

    /**
     * Assigned the DialogModel itself in the constructor, so notices that summary info is running
     * or stopped go to that model.
     */
    private final SummaryInfoListener mSummaryInfoListener;
    private final InteractionListener mInteractionListener;

    /**
     * Pulls each model from the provider in the parameter and builds the conductor with a
     * MyDialogConductListener. It then pushes the initial client app, client service, server
     * access, reverse invoker and recognition-starting-voice settings. Both arguments must be
     * non-null, or Guava throws NullPointerException.
     */
    public DialogConductorManager(Context context, DialogConductorParam dialogConductorParam) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(dialogConductorParam);
        ModelEventBus.register(this);
        mContext = context;
        mAppWidgetProvider = new AppWidgetProvider(context);
        mModelProvider = dialogConductorParam.getModelProvider();
        mDialogModel = mModelProvider.getModel(ModelType.DIALOG);
        mTelephoneModel = mModelProvider.getModel(ModelType.TELEPHONE);
        mAccessoryModel = mModelProvider.getModel(ModelType.ACCESSORY);
        mDialogSettingModel = mModelProvider.getModel(ModelType.USER_SETTING);
        mVoiceModel = mModelProvider.getModel(ModelType.VOICE);
        mConfigModel = mModelProvider.getModel(ModelType.CONFIG);
        mDialogConductorParam = dialogConductorParam;
        mBtManager = dialogConductorParam.getBtManager();
        mSummaryInfoListener = mDialogModel;
        mInteractionListener = mDialogConductorParam.getInteractionListener();

        mDialogConductor = DialogConductorFactory.createDialogConductor(
                context, mAppWidgetProvider, mModelProvider, mBtManager, createMyDialogConductListener());
        mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo());
        mDialogConductor.setClientServiceInfo(mDialogConductorParam.getClientServiceInfo());
        mDialogConductor.setServerAccessInfo(mDialogConductorParam.getServerAccessInfo());
        mDialogConductor.setReverseInvokerHelper(mDialogConductorParam.getReverseInvokerHelper());
        mDialogConductor.setIsSpeechRecognitionStartingVoiceEnabled(
                mDialogConductorParam.isSpeechRecognitionStartingVoiceEnabled());
    }

    /**
     * Hook for subclasses, called from the constructor while the conductor is created. The default
     * wraps the parameter's interaction listener.
     */
    protected DialogConductListener createMyDialogConductListener() {
        return new MyDialogConductListener(mDialogConductorParam.getInteractionListener());
    }

    /**
     * Each group of debug updates re-reads the matching info from the parameter object and pushes
     * it to the conductor, so the conductor's copy follows the latest setting. Unlisted event
     * types are ignored.
     */
    public void onEventMainThread(DebugSettingEvent event) {
        Preconditions.checkNotNull(event);
        throwIfNotCalledOnPredefinedThread();
        mLogger.debug("onEventMainThread(DebugSettingEvent:{})", event.getEventType());
        switch (event.getEventType()) {
            case UPDATE_DEVICE_TYPE: // Fall through.
            case UPDATE_RESPONSE_UNSUPPORTED_SETTING: // Fall through.
            case UPDATE_RESPONSE_NOVOICE_DETECTED_SETTING: // Fall through.
                mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo());
                break;
            case UPDATE_CONFIRM_TYPE: // Fall through.
            case UPDATE_DIALOG_TYPE: // Fall through.
            case UPDATE_READ_TYPE:
                mDialogConductor.setClientServiceInfo(mDialogConductorParam.getClientServiceInfo());
                break;
            case UPDATE_CORE_SERVER_URL: // Fall through.
            case UPDATE_CORE_SERVER_PORT:
                mDialogConductor.setServerAccessInfo(mDialogConductorParam.getServerAccessInfo());
                break;
            case UPDATE_OUTPUT_LOG_LEVEL:
                mDialogConductor.setLogLevel(mDialogConductorParam.getLogLevel());
                break;
            default:
        }
    }

    /**
     * Most setting changes alter client app info, which is re-sent whole. Only the
     * recognition-starting-voice toggle is pushed through its own setter.
     */
    public void onEventMainThread(UserSettingEvent event) {
        Preconditions.checkNotNull(event);
        throwIfNotCalledOnPredefinedThread();
        mLogger.debug("onEventMainThread(UserSettingEvent:{})", event.getEventType());
        switch (event.getEventType()) {
            case REQUEST_UPDATE_PRIVACY: // Fall through
            case REQUEST_UPDATE_TEMPERATURE_UNIT: // Fall through
            case REQUEST_UPDATE_NAVI_TRANSIT_MODE: // Fall through
            case REQUEST_UPDATE_COMM_CONFIRM: // Fall through
            case REQUEST_UPDATE_MAP_APP: // Fall through
            case REQUEST_UPDATE_WEATHER_LOCATION: // Fall through
            case REQUEST_UPDATE_MAP_NAVI_TRANSIT_MODE_EVERY_TIME:
            case REQUEST_UPDATE_PHONE_OWNER_NAME:
                mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo());
                break;
            case REQUEST_UPDATE_SPEECH_RECOGNITION_STARTING_VOICE:
                mDialogConductor.setIsSpeechRecognitionStartingVoiceEnabled(
                        mDialogConductorParam.isSpeechRecognitionStartingVoiceEnabled());
                break;
            default:
        }
    }

    /**
     * Only a change of the OOBE flag matters here, and it is carried by client app info.
     */
    public void onEventMainThread(OobeEvent event) {
        Preconditions.checkNotNull(event);
        throwIfNotCalledOnPredefinedThread();
        mLogger.debug("onEventMainThread(OobeEvent:{})", event.getEventType());
        switch (event.getEventType()) {
            case REQUEST_UPDATE_IS_OOBE:
                mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo());
                break;
            default:
        }
    }

    /**
     * After a voice change, the temperature unit is filled from the new locale only if none is
     * stored, and client app info is then sent again.
     */
    public void onEventMainThread(VoiceEvent event) {
        Preconditions.checkNotNull(event);
        throwIfNotCalledOnPredefinedThread();
        mLogger.debug("onEventMainThread(VoiceEvent:{})", event.getEventType());
        switch (event.getEventType()) {
            case CHANGE_COMPLETED:
                setDefaultTemperatureUnit();
                mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo());
                break;
            default:
        }
    }

    /**
     * An incoming ring or an active call interrupts any dialog. Tasks are cancelled as
     * interrupted, without an effect sound and without delayed audio release. Any other telephone
     * state does nothing here.
     */
    public void onEventMainThread(TelephoneModel.TelephoneEvent event) {
        Preconditions.checkNotNull(event);
        throwIfNotCalledOnPredefinedThread();
        mLogger.debug("onEventMainThread(TelephoneEvent:{})", event);
        switch (event) {
            case TELEPHONE_STATE_CHANGED:
                TelephoneModel.TelephoneState telephoneState = mTelephoneModel.getTelephoneState();
                mLogger.debug("onEventMainThread() telephoneState:{}", telephoneState);
                if (telephoneState == TelephoneModel.TelephoneState.RINGING
                        || telephoneState == TelephoneModel.TelephoneState.OFF_HOOK) {
                    internalCancel(true, false, false);
                }
                break;
            default:
        }
    }

    /**
     * Headset loss, unavailability, an unexpected audio disconnect or an audio focus LOSS each
     * cancel the dialog as an interruption. A newly available headset with a known device type
     * also triggers the TTS data check here.
     */
    public void onEventMainThread(AccessoryEvent event) {
        Preconditions.checkNotNull(event);
        throwIfNotCalledOnPredefinedThread();
        mLogger.debug("onEventMainThread(AccessoryEvent:{})", event.getEventType());
        switch (event.getEventType()) {
            case HEADSET_DEVICE_CHANGED: {
                BtDeviceType deviceType = mAccessoryModel.getDeviceType();
                mLogger.debug("onEventMainThread(HEADSET_DEVICE_CHANGED) deviceType:{}", deviceType);
                // A null device type means no headset is attached any more.
                if (deviceType == null) {
                    internalCancel(true, false, false);
                }
                break;
            }
            case AVAILABLE_STATUS_CHANGED: {
                boolean isAvailable = mAccessoryModel.isAvailable();
                mLogger.debug("onEventMainThread() isAvailable:{}", isAvailable);
                if (!isAvailable) {
                    internalCancel(true, false, false);
                }
                // Check if TTS download is necessary.
                BtDeviceType deviceType = mAccessoryModel.getDeviceType();
                // The TTS check runs only when the accessory is available and a device type is
                // known. Its return value is ignored, but when new data is required it starts the
                // error presentation itself.
                if (isAvailable && deviceType != null) {
                    checkTtsDownloaded();
                }
                break;
            }
            case HEADSET_AUDIO_DISCONNECTED_UNEXPECTEDLY: {
                internalCancel(true, false, false);
                break;
            }
            case AUDIO_FOCUS_CHANGE: {
                AudioFocusChange audioFocusChange = mAccessoryModel.getAudioFocusChange();
                mLogger.debug("onEventMainThread() audioFocusChange:{}", audioFocusChange);
                if (audioFocusChange == AudioFocusChange.LOSS) {
                    internalCancel(true, false, false);
                }
                break;
            }
            case HEADSET_CONTROL_STATE_CHANGED: {
                boolean isHeadsetAudioConnectedUnexpectedly = mBtManager.isHeadsetAudioConnectedUnexpectedly();
                // Reads the call state straight from the platform TelephonyManager rather than
                // from mTelephoneModel.
                boolean isCallStateIdle = TelephonyManager.class.cast(mContext.getSystemService(
                        Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE;
                mLogger.debug(
                        "onEventMainThread() isHeadsetAudioConnectedUnexpectedly:{} isCallStateIdle:{}",
                        isHeadsetAudioConnectedUnexpectedly, isCallStateIdle);
                // When headset audio is no longer unexpectedly connected and no call is active,
                // the telephone model is forced back to IDLE.
                if (!isHeadsetAudioConnectedUnexpectedly && isCallStateIdle) {
                    TelephoneModel telephoneModel = mModelProvider.getModel(ModelType.TELEPHONE);
                    telephoneModel.setTelephoneState(TelephoneModel.TelephoneState.IDLE);
                }
                break;
            }
            default:
        }
    }

    /**
     * Opens a voice dialog. Three guards must pass in order, and each returns on failure: TTS data
     * is current (a failure also shows an error), dialog start is allowed, and enough time has
     * passed since a hangup. Running tasks are then cancelled, and the current interaction is
     * either continued with a new recognition or replaced by a fresh one.
     */
    public void start() {
        mLogger.debug("start()");
        throwIfNotCalledOnPredefinedThread();

        if (!checkTtsDownloaded()) {
            return;
        }

        boolean isDialogStartAllowed = isDialogStartAllowed();
        mLogger.debug("start() isDialogStartAllowed:{}", isDialogStartAllowed);
        if (!isDialogStartAllowed) {
            return;
        }

        boolean isPassedTimeFromHangup = mTelephoneModel.isPassedTimeFromHangup(DELAYED_TIME_HANGUP);
        mLogger.debug("start() isPassedTimeFromHangup:{}", isPassedTimeFromHangup);
        if (!isPassedTimeFromHangup) {
            return;
        }

        // Set before the cancel. It stays true until a recognition foreground task reports that it
        // started. While it is true, a presentation ending with SERVICE_INTERRUPTED_EXCEPTION does
        // not end the dialog unless the dialog state is ERROR.
        mIsStartRequested = true;
        mDialogConductor.cancelDialogTasks(true, false, true);

        Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionContinuance = isInteractionContinuance(interaction);
        mLogger.debug("start() isInteractionContinuance:{}", isInteractionContinuance);
        // Continuing keeps the interaction and its last recipe result, which runInteraction passes
        // to the recognition task as context. A fresh start uses NORMAL response complexity.
        if (isInteractionContinuance) {
            interaction.setNextRequest(new RecognitionRequest(ResponseComplexity.NORMAL));
        } else {
            interaction = Interactions.createWithStartingRecognition(mInteractionWithPartialListener);
        }

        startInteraction(interaction);
    }

    /**
     * Speaks a prepared SpeakParam. It shares start()'s TTS and start-allowed guards but not the
     * hangup delay, and it reports a refused start to DialogModel. It builds a new interaction
     * whose recipe result holds only the speech presentation and whose params are
     * Interactions.FORCE_START_PARAM.
     */
    public void startSpeak(SpeakParam speakParam, boolean isDialogFlow) {
        Preconditions.checkNotNull(speakParam);
        mLogger.debug("startSpeak(speakParam:{}, dialogFlow:{})", speakParam, isDialogFlow);
        throwIfNotCalledOnPredefinedThread();

        if (!checkTtsDownloaded()) {
            return;
        }

        boolean isDialogStartAllowed = isDialogStartAllowed();
        mLogger.debug("startSpeak() isDialogStartAllowed:{}", isDialogStartAllowed);
        if (!isDialogStartAllowed) {
            mDialogModel.onSpeechStartFailed();
            return;
        }
        // Pending summary-info prepare interactions are dropped, and summary info is reported
        // stopped, before the speech is arbitrated.
        removeAllSummaryPrepareInteraction();

        Locale locale = mVoiceModel.getCurrentLocale();
        Presentation presentation = SpeechPresentationCreator.createPresentation(
                mContext, locale, speakParam, isDialogFlow);
        Interaction interaction = Interactions.createWithRecipeResult(
                new RecipeResultWithSentence.Builder().appendPresentation(presentation).build(),
                Interactions.FORCE_START_PARAM, mInteractionWithPartialListener);

        startInteraction(interaction);
    }

    /**
     * Returns true when the config model says no new TTS data is needed. Otherwise it re-sends
     * client app info, starts the DOWNLOADED_RESOURCE_VERSION_NOT_MATCH error presentation and
     * returns false, so callers abort.
     */
    private boolean checkTtsDownloaded() {
        boolean isNecessaryToDownloadNewData = mConfigModel.checkTTSUpdateIsNecessary(
                new ConfigEvent(ConfigEvent.ConfigEventType.MUST_DOWNLOAD_NEW_DATA));
        if (isNecessaryToDownloadNewData) {
            mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo());
            mDialogConductor.startErrorPresentationForegroundDialogTask(
                    SAgentErrorCode.DOWNLOADED_RESOURCE_VERSION_NOT_MATCH);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Cancels the conductor's tasks as not interrupted, with no effect sound, and lets audio
     * release be delayed. Unlike cancel(), it does not notify DialogModel, drop summary-info
     * prepare interactions or run the queue.
     */
    public void stop() {
        mLogger.debug("stop");
        throwIfNotCalledOnPredefinedThread();
        mDialogConductor.cancelDialogTasks(false, false, true);
    }

    /**
     * User cancel. It takes the same path as the system cancellations, but the caller chooses the
     * effect sound and delayed audio release is allowed.
     */
    public void cancel(boolean isPlayEffectSound) {
        mLogger.debug("cancel() : soundEffects={}", isPlayEffectSound);
        throwIfNotCalledOnPredefinedThread();
        internalCancel(true, isPlayEffectSound, true);
    }

    /**
     * Marks the current interaction DONE, then takes the next queued interaction, if any, and runs
     * it directly through runInteraction without another arbitration round. An empty queue leaves
     * nothing running. This is used after a cancel and when a dialog finishes.
     */
    protected void runQueuedInteraction() {
        throwIfNotCalledOnPredefinedThread();

        mInteractionArbitrator.updateCurrentState(Interaction.ContextState.DONE);
        Interaction next = mInteractionArbitrator.pollInteractionQueue();
        mLogger.debug("runQueuedInteraction() next:{}", next);
        if (next != null) {
            runInteraction(next);
        }
    }

    /**
     * Typed input. It is dropped when dialog start is not allowed. Otherwise it is reported as a
     * user act, summary-info prepares are cleared, and the sentence becomes the next request of
     * the continuing interaction or of a new one.
     */
    public void putSentence(String sentence) {
        mLogger.debug("putSentence() : sentence={}", sentence);
        throwIfNotCalledOnPredefinedThread();

        boolean isDialogStartAllowed = isDialogStartAllowed();
        if (!isDialogStartAllowed) {
            return;
        }
        mInteractionListener.onUserAct(new UserActUtterance(sentence));
        removeAllSummaryPrepareInteraction();

        Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionContinuance = isInteractionContinuance(interaction);
        if (isInteractionContinuance) {
            interaction.setNextRequest(Interactions.createRequestWithSentence(sentence));
        } else {
            interaction = Interactions.createWithSentence(sentence, mInteractionWithPartialListener);
        }

        startInteraction(interaction);
    }

    /**
     * Like putSentence, but for a UI document. It also needs DialogModel.pollUiDocAcceptable to
     * return true. It raises mIsPutUiDocRequested until the recipe task starts, which loosens the
     * presentation-end error rule in the meantime.
     */
    public void putUiDoc(UiDoc uiDoc) {
        Preconditions.checkNotNull(uiDoc);
        mLogger.debug("putUiDoc() : uiDoc={}", uiDoc);
        throwIfNotCalledOnPredefinedThread();

        Interaction interaction;
        boolean isDialogStartAllowed = isDialogStartAllowed();
        if (!isDialogStartAllowed) {
            return;
        }
        if (!mDialogModel.pollUiDocAcceptable()) {
            mLogger.warn("UiDoc is not acceptable.");
            return;
        }
        mInteractionListener.onUserAct(new UserActUiDoc(uiDoc));
        mIsPutUiDocRequested = true;
        removeAllSummaryPrepareInteraction();

        interaction = mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionContinuance = isInteractionContinuance(interaction);
        if (isInteractionContinuance) {
            interaction.setNextRequest(new RecipeRequest.Builder().appendUiDoc(uiDoc).build());
        } else {
            interaction = Interactions.createWithUiDoc(uiDoc, mInteractionWithPartialListener);
        }

        startInteraction(interaction);
    }

    /**
     * True only for a non-empty interaction holding a recipe result that is not finished. Example:
     * a result whose presentations include a StatePresentation in state DONE gives false, and a
     * result with no such presentation gives true. An empty interaction or a null result gives
     * false.
     */
    private boolean isInteractionContinuance(Interaction interaction) {
        boolean result = true;
        if (Interaction.isEmpty(interaction)) {
            result = false;
        } else {
            RecipeResult currentRecipeResult = interaction.getRecipeResult();
            if (currentRecipeResult == null || isDone(currentRecipeResult)) {
                result = false;
            }
        }
        mLogger.debug("isInteractionContinuance() result:{}", result);

        return result;
    }

    /**
     * Routes an event three ways. A summary-info main event may start a summary-info prepare
     * interaction. Other prepare events clear summary-info prepares and start a prepare
     * interaction. Any remaining event clears them and starts the plain event interaction built up
     * front. The finally block only logs the exit, even on an early return.
     */
    public void startEvent(Event event) {
        try {
            mLogger.debug("startEvent({}) enter", event);
            throwIfNotCalledOnPredefinedThread();
            if (!isDialogStartAllowed()) {
                mLogger.debug("startEvent() isDialogStartAllowed is false then skip");
                return;
            }

            mInteractionListener.onUserAct(new UserActEvent(event));
            // Used only in the non-prepare branch; the prepare branches replace or discard it.
            Interaction interaction = Interactions.createWithEvent(event, mInteractionWithPartialListener);
            if (mPrepareInteractionCreator.isPrepareEvent(event)) {
                mLogger.debug("startEvent() mPrepareInteractionCreator.isPrepareEvent(event) is true");
                String eventType = event.getEventType();
                if (SummaryInfoEvents.SUMMARY_INFO_MAIN_TYPE.equals(eventType)) {
                    mLogger.debug("startEvent() eventType is SummaryInfo");
                    // Location is refreshed on the calling thread before the summary-info decision
                    // is made and the prepare interaction is built.
                    LocationUtil.updateLocationInfoMainSync(mContext);
                    boolean isSummaryInfoPutEarReadFunction = mDialogSettingModel.isSummaryInfoPutEarReadFunction();
                    // An option counts as on only when it equals the string SUMMARY_INFO_ON
                    // exactly. Calling equals on the literal makes a missing (null) option count
                    // as off.
                    boolean isSummaryInfoForceRead = "SUMMARY_INFO_ON".equals(
                            event.getEventOption(SummaryInfoEvents.SUMMARY_INFO_FORCE_READ_TYPE));
                    boolean isSummaryInfoDemoTts = "SUMMARY_INFO_ON".equals(
                            event.getEventOption("SUMMARY_INFO_DEMO_TTS"));
                    boolean allOn = "SUMMARY_INFO_ON".equals(
                            event.getEventOption(SummaryInfoEvents.SUMMARY_INFO_ALL_ON_TYPE));
                    // Any one of four switches lets summary info start: the user's put-on-ear
                    // setting, force-read, demo TTS or all-on.
                    if (isSummaryInfoPutEarReadFunction || isSummaryInfoForceRead
                            || isSummaryInfoDemoTts || allOn) {
                        // A second summary-info request while one is running is skipped entirely.
                        if (!mDialogModel.isSummaryInfoRunning()) {
                            // Create and start SummaryInfoPrepareInteraction.
                            List<String> list = getSelectServerEventList(event);
                            boolean isSummaryInfoStarted = false;
                            // An empty list, where no requested content is enabled in settings,
                            // starts nothing and leaves the startup time untouched.
                            if (list.size() > 0) {
                                interaction = mPrepareInteractionCreator.createSummaryInfoPrepareInteraction(
                                        event, list, mPrepareListener,
                                        mDialogSettingModel.getSummaryInfoLastStartupTime(),
                                        mDialogConductorParam.getLocale(),
                                        mDialogSettingModel.getPhoneOwnerName());
                                startInteraction(interaction);
                                isSummaryInfoStarted = true;
                                mLogger.debug(
                                        "startEvent() isSummaryInfoStarted is set to true");
                            }

                            String summaryInfoDemoTts = event.getEventOption("SUMMARY_INFO_DEMO_TTS");
                            // The startup time is recorded only for a run that started and is not
                            // a demo. Example: a two-item list with a null demo option records the
                            // current time, while the same list with the demo option
                            // SUMMARY_INFO_ON records nothing.
                            if (isSummaryInfoStarted && (summaryInfoDemoTts == null
                                    || !summaryInfoDemoTts.equals("SUMMARY_INFO_ON"))) {
                                // Calendar.getInstance gives the current time, and getTimeInMillis
                                // is epoch milliseconds whatever locale is passed.
                                Calendar calendar = Calendar.getInstance(mDialogConductorParam.getLocale());
                                // Set autostart time.
                                mLogger.debug("startEvent() setSummaryInfoLastStartupTime()");
                                mDialogSettingModel.setSummaryInfoLastStartupTime(calendar.getTimeInMillis());
                            }
                        } else {
                            mLogger.debug("startEvent() SummaryInfo is running then skip");
                        }
                    } else {
                        mLogger.debug("startEvent() isSummaryInfoPutEarReadFunction:{}"
                                        + " isSummaryInfoForceRead:{}"
                                        + " isSummaryInfoDemoTts:{}"
                                        + " allOn:{} then skip",
                                isSummaryInfoPutEarReadFunction, isSummaryInfoForceRead, isSummaryInfoDemoTts,
                                allOn);
                    }
                } else {
                    mLogger.debug("startEvent() eventType is not SummaryInfo");
                    removeAllSummaryPrepareInteraction();

                    interaction = mPrepareInteractionCreator.createPrepareInteraction(event, mPrepareListener);
                    startInteraction(interaction);
                }
            } else {
                mLogger.debug("startEvent() mPrepareInteractionCreator.isPrepareEvent(event) is false");
                removeAllSummaryPrepareInteraction();

                startInteraction(interaction);
            }
        } finally {
            mLogger.debug("startEvent() leave");
        }
    }

    /**
     * Builds the ordered list of content event types for summary info. Each type is included when
     * either the all-on option or that type's own option is SUMMARY_INFO_ON, and the matching user
     * setting enables it. The order is fixed: greeting at begin, clock, battery, missed calls,
     * SMS, schedule, weather, news, greeting at end. Example: all-on with only weather and news
     * enabled gives [WEATHER_CHECK_TYPE, SUMMARY_INFO_NEWS_TYPE].
     */
    private List<String> getSelectServerEventList(Event event) {
        mLogger.debug("getSelectServerEventList() enter");

        List<String> list = new ArrayList<>();
        boolean all =
                "SUMMARY_INFO_ON".equals(event.getEventOption(SummaryInfoEvents.SUMMARY_INFO_ALL_ON_TYPE));

        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentGreetingAtBegin()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE)");
                list.add(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentTime()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE)");
                list.add(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentBatteryLevel()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE)");
                list.add(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentGreetingMissedCall()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE)");
                list.add(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentGreetingMissedSms()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE)");
                list.add(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(ScheduleEvents.SUMMARY_INFO_READ_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentCalendarEvent()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(ScheduleEvents.SUMMARY_INFO_READ_TYPE)");
                list.add(ScheduleEvents.SUMMARY_INFO_READ_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(WeatherEvents.WEATHER_CHECK_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentWeather()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(WeatherEvents.WEATHER_CHECK_TYPE)");
                list.add(WeatherEvents.WEATHER_CHECK_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(NewsEvents.SUMMARY_INFO_NEWS_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentGreetingNews()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(NewsEvents.SUMMARY_INFO_NEWS_TYPE)");
                list.add(NewsEvents.SUMMARY_INFO_NEWS_TYPE);
            }
        }
        if (all || "SUMMARY_INFO_ON".equals(
                event.getEventOption(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE))) {
            if (mDialogSettingModel.isEnableSummaryInfoContentGreetingAtEnd()) {
                mLogger.debug("getSelectServerEventList() list.add"
                        + "(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE)");
                list.add(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE);
            }
        }

        mLogger.debug("getSelectServerEventList() leave");
        return list;
    }

    /**
     * Applies one arbitration decision. If the arbitrator asks to cancel the current interaction,
     * the conductor's tasks are cancelled and that interaction is marked DONE first. The new
     * interaction is then discarded as DONE, left queued for runQueuedInteraction, run, or
     * prepared. Run and prepare set RUNNING only after the tasks have started, and an unknown
     * handling throws RuntimeException.
     */
    private void startInteraction(Interaction interaction) {
        ArbitrationResult arbitrationResult = mInteractionArbitrator.arbitrate(interaction);

        ArbitrationResult.CurrentHandling current = arbitrationResult.getCurrentHandling();
        mLogger.debug("startInteraction() currentHandling:{}", current);
        if (ArbitrationResult.CurrentHandling.TO_CANCEL.equals(current)) {
            mDialogConductor.cancelDialogTasks(false, false, true);

            Interaction suspended = arbitrationResult.getToCancelInteraction();
            suspended.updateContextState(Interaction.ContextState.DONE);
        }

        ArbitrationResult.NewHandling newHandling = arbitrationResult.getNewHandling();
        mLogger.debug("startInteraction() newHandling:{}", newHandling);
        switch (newHandling) {
            case TO_DISCARD:
                interaction.updateContextState(Interaction.ContextState.DONE);
                break;
            case TO_QUEUE:
                break;
            case TO_RUN:
                runInteraction(interaction);
                interaction.updateContextState(Interaction.ContextState.RUNNING);
                break;
            case TO_PREPARE:
                prepareInteraction(interaction);
                interaction.updateContextState(Interaction.ContextState.RUNNING);
                break;
            default:
                throw new RuntimeException("Not supported NewHandling");
        }
    }

    /**
     * Hook for subclasses. The default sends each partial recognition result to
     * onSpeechRecognitionPartialResult.
     */
    protected PartialResultListener createPartialResultListener() {
        return new PartialResultListener() {

            @Override
            public void onPartialResult(SpeechRecognitionResult speechRecognitionResult) {
                onSpeechRecognitionPartialResult(speechRecognitionResult);
            }
        };
    }

    /**
     * Starts the work for the interaction's next request, chosen by its runtime type: recognition,
     * recipe or presentation. Any other request type throws IllegalArgumentException. The
     * interaction's current recipe result is passed along each time as the context of the turn.
     */
    private void runInteraction(Interaction interaction) {
        InteractionRequest next = interaction.getNextRequest();
        mLogger.debug("runInteraction() request:{}", next.getClass().getSimpleName());
        if (next instanceof RecognitionRequest) {
            // The recognition listener from the parameter is wrapped, so partial results also
            // reach this manager.
            SpeechRecognitionListener listener =
                    new MySpeechRecognitionListener(mDialogConductorParam.getSpeechRecognitionListener(),
                            createPartialResultListener());
            // Any recognition result from an earlier turn is dropped before the new recognition
            // task starts.
            interaction.clearSpeechRecognitionResult();
            RecognitionRequest request = (RecognitionRequest) next;
            mDialogConductor.startSpeechRecognitionForegroundDialogTask(interaction.getRecipeResult(),
                    request.getResponseComplexity(), listener);
        } else if (next instanceof RecipeRequest) {
            RecipeRequest request = (RecipeRequest) next;

            InteractionRecipeParams interactionRecipeParams = createInteractionRecipeParams(interaction);
            // Input is taken by priority: event first, then a recognition result, then a UiDoc. A
            // request with none of them throws IllegalArgumentException.
            if (request.hasEvent()) {
                mLogger.debug("runInteraction() RecipeRequest has Event");
                mDialogConductor.startRecipeForegroundDialogTask(
                        interactionRecipeParams, interaction.getRecipeResult(), request.getEvent());
            } else if (request.hasSpeechRecognitionResult()) {
                mLogger.debug("runInteraction() RecipeRequest has SpeechRecognitionResult");
                mDialogConductor.startRecipeForegroundDialogTask(interactionRecipeParams,
                        interaction.getRecipeResult(), request.getSpeechRecognitionResult());
            } else if (request.hasUiDoc()) {
                mLogger.debug("runInteraction() RecipeRequest has UiDoc");
                mDialogConductor.startRecipeForegroundDialogTask(
                        interactionRecipeParams, interaction.getRecipeResult(), request.getUiDoc());
            } else {
                mLogger.debug("runInteraction() RecipeRequest has nothing");
                throw new IllegalArgumentException("No input data in RecipeRequest");
            }
        } else if (next instanceof PresentationRequest) {
            mLogger.debug("runInteraction() PresentationRequest interaction is {}",
                    interaction.getClass().getSimpleName());
            // A summary-info interaction first reports summary info as running, then uses the
            // summary-info variant of the presentation task.
            if (interaction instanceof SummaryInfoInteraction) {
                mSummaryInfoListener.onSummaryInfoStateChanged(true);
                mDialogConductor.startPresentationForegroundDialogTaskForSummaryInfo(interaction.getRecipeResult());
            } else {
                mDialogConductor.startPresentationForegroundDialogTask(interaction.getRecipeResult());
            }
        } else {
            throw new IllegalArgumentException(
                    "runInteraction() Not supported request:" + next.getClass().getName());
        }
    }

    /**
     * Recipe params carry only the interaction id, so every task started for one interaction gets
     * the same id.
     */
    private InteractionRecipeParams createInteractionRecipeParams(Interaction interaction) {
        return new InteractionRecipeParams(interaction.getInteractionId());
    }

    /**
     * Starts one background recipe task per event of the PrepareRequest. Each task gets a freshly
     * decided exec state, no previous recipe result and the listener the interaction gives for
     * that event. Guava checkArgument throws IllegalArgumentException if the interaction or its
     * request has the wrong type. Zero events start nothing.
     */
    private void prepareInteraction(Interaction interaction) {
        Preconditions.checkArgument(interaction instanceof PrepareInteraction);
        PrepareInteraction prepareInteraction = (PrepareInteraction) interaction;
        Preconditions.checkArgument(
                prepareInteraction.getNextRequest() instanceof PrepareRequest);
        PrepareRequest request = (PrepareRequest) prepareInteraction.getNextRequest();
        Event[] events = request.getEvents();
        mLogger.debug("prepareInteraction() events.length:{}", events.length);
        for (Event e : events) {
            mDialogConductor.startRecipeBackgroundDialogTask(ContextExecState.decidedContextExecState(),
                    createInteractionRecipeParams(interaction), null, e,
                    prepareInteraction.getDialogConductBgListener(e));
        }
    }

    public SAgentMessageManager getMessageManager() {
        return mAppWidgetProvider.getMessageManager();
    }

    public <T extends BaseModel> T getModel(final ModelType modelType) {
        return mModelProvider.getModel(modelType);
    }

    /**
     * Hook for subclasses. The default lets the interaction build the background listener for this
     * recognition result.
     */
    protected DialogConductBgListener createDialogConductBgListener(
            InteractionWithPartial interactionWithPartial,
            SpeechRecognitionResult speechRecognitionResult) {
        return interactionWithPartial.createPartialBgListener(speechRecognitionResult);
    }

    /**
     * When initialization completes, client app info is sent again.
     */
    public void onEventMainThread(InitializeEvent event) {
        switch (event.getEventType()) {
            case COMPLETED:
                mLogger.debug("onEventMainThread(InitializeEventType.COMPLETED)"
                        + " mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo())");
                mDialogConductor.setClientAppInfo(mDialogConductorParam.getClientAppInfo());
                break;
            default:
                break;
        }
    }

    /**
     * Checking context to be a predefined thread.
     */
    protected void throwIfNotCalledOnPredefinedThread() {
        // No check by default.
    }

    /**
     * Hook for subclasses. The default maps the three prepare callbacks onto this manager's
     * handlers and ignores the queued flag.
     */
    protected PrepareListener createPrepareListener() {
        return new PrepareListener() {
            @Override
            public void onPreparing(boolean queued, String prepareTypeId) {
                onInteractionPreparing(prepareTypeId);
            }

            @Override
            public void onPreparedSucceeded(String prepareTypeId) {
                onInteractionPreparedSucceeded(prepareTypeId);
            }

            @Override
            public void onPreparedFailed(String prepareTypeId) {
                onInteractionPreparedFailed(prepareTypeId);
            }
        };
    }

    /**
     * Reports summary info as running while any summary-info prepare interaction is not DONE. With
     * none left, or all of them DONE, it reports summary info stopped.
     */
    private void updateSummaryInfoState() {
        boolean done = true;
        for (Interaction interaction : mInteractionArbitrator.getAllSummaryPrepareInteraction()) {
            if (interaction.getContextState() != Interaction.ContextState.DONE) {
                done = false;
                break;
            }
        }
        mLogger.debug("updateSummaryInfoState() done:{}", done);
        if (done) {
            mSummaryInfoListener.onSummaryInfoStateChanged(false);
        } else {
            mSummaryInfoListener.onSummaryInfoStateChanged(true);
        }
    }

    /**
     * Removes the finished prepare interaction from the arbitrator. Only a plain
     * PrepareInteraction, not the summary-info subtype, turns its collected recipe results into
     * new interactions, one per result in list order, each with the original params. Summary-info
     * results are delivered earlier through onInteractionPreparing. A null or other interaction
     * does nothing more.
     */
    private void onInteractionPreparedSucceeded(String prepareTypeId) {
        mLogger.debug("onInteractionPreparedSucceeded(prepareTypeId:{})", prepareTypeId);
        Interaction interaction = mInteractionArbitrator.removePrepareInteraction(prepareTypeId);
        boolean isInteractionSummaryInfoPrepare = interaction instanceof SummaryInfoPrepareInteraction;
        boolean isInteractionPrepare = interaction instanceof PrepareInteraction;
        mLogger.debug("onInteractionPreparedSucceeded() isInteractionSummaryInfoPrepare:{}"
                        + " isInteractionPrepare:{}",
                isInteractionSummaryInfoPrepare,
                isInteractionPrepare);
        if (!isInteractionSummaryInfoPrepare && isInteractionPrepare) {
            List<RecipeResult> results = ((PrepareInteraction) interaction).getRecipeResults();
            mLogger.debug("onInteractionPreparedSucceeded recipeResults.size():{}", results.size());
            for (RecipeResult result : results) {
                startInteraction(Interactions.createWithRecipeResult(
                        result, interaction.getParams(), mInteractionWithPartialListener));
            }
        }
    }

    /**
     * A failed prepare is only removed; nothing is presented.
     */
    private void onInteractionPreparedFailed(String prepareTypeId) {
        mLogger.debug("onInteractionPreparedFailed(prepareTypeId:{})", prepareTypeId);
        mInteractionArbitrator.removePrepareInteraction(prepareTypeId);
    }

    /**
     * While a summary-info prepare is still in progress, the results it has ready are drained with
     * pollRecipeResults, and each becomes a summary-info interaction sent to arbitration. Other
     * prepare types are ignored here.
     */
    private void onInteractionPreparing(String prepareTypeId) {
        Interaction interaction = mInteractionArbitrator.getPrepareInteraction(prepareTypeId);
        boolean isInteractionSummaryInfoPrepare = interaction instanceof SummaryInfoPrepareInteraction;
        mLogger.debug("onInteractionPreparing() isInteractionSummaryInfoPrepare:{}",
                isInteractionSummaryInfoPrepare);
        if (isInteractionSummaryInfoPrepare) {
            List<RecipeResult> recipeResults =
                    ((SummaryInfoPrepareInteraction) interaction).pollRecipeResults();
            mLogger.debug("onInteractionPreparing() recipeResults.size():{}", recipeResults.size());
            for (RecipeResult recipeResult : recipeResults) {
                startInteraction(
                        Interactions.createWithSummaryInfoRecipeResult(recipeResult, interaction.getParams()));
            }
        }
    }

    /**
     * True when any presentation in the set is a StatePresentation in state DONE; other
     * presentations are skipped. Example: a set holding a non-state presentation plus
     * StatePresentation(DONE) gives true, and a set holding only the non-state presentation gives
     * false. A null result throws NullPointerException.
     */
    private static boolean isDone(RecipeResult recipeResult) {
        Preconditions.checkNotNull(recipeResult);
        boolean done = false;
        for (Presentation presentation : recipeResult.getPresentationSet().getPresentations()) {
            if (!(presentation instanceof StatePresentation)) {
                continue;
            }
            StatePresentation statePresentation = (StatePresentation) presentation;
            if (StatePresentation.State.DONE == statePresentation.getState()) {
                done = true;
                break;
            }
        }

        return done;
    }

    /**
     * Common cancel path. The order is: cancel the conductor's tasks, tell DialogModel, drop
     * summary-info prepares (reporting summary info stopped), then mark the current interaction
     * DONE and start the next queued one. A queued interaction may therefore begin right after a
     * cancel.
     */
    private void internalCancel(
            boolean isInterrupted, boolean isPlayEffectSound, boolean isReleaseAudioMayDelay) {
        mLogger.debug("internalCancel: all={} soundEffects:{} releaseAudioMayDelay={}",
                isInterrupted, isPlayEffectSound, isReleaseAudioMayDelay);
        mDialogConductor.cancelDialogTasks(isInterrupted, isPlayEffectSound, isReleaseAudioMayDelay);
        mDialogModel.onCancelDialogTask();
        removeAllSummaryPrepareInteraction();
        runQueuedInteraction();
    }

    /**
     * Reports summary info stopped in every case, even when nothing was removed.
     */
    private void removeAllSummaryPrepareInteraction() {
        mInteractionArbitrator.removeAllSummaryPrepareInteraction();
        mSummaryInfoListener.onSummaryInfoStateChanged(false);
    }

    /**
     * A dialog may start only while headset audio is not unexpectedly connected and DialogModel
     * allows it.
     */
    private boolean isDialogStartAllowed() {
        return !mBtManager.isHeadsetAudioConnectedUnexpectedly() && mDialogModel.isDialogStartAllowed();
    }

    /**
     * Every code except two ends the dialog. Example: NO_ERROR and SERVICE_INTERRUPTED_EXCEPTION
     * give false, while DOWNLOADED_RESOURCE_VERSION_NOT_MATCH gives true.
     */
    private boolean isNonContinuableError(SAgentErrorCode errorCode) {
        return errorCode != SAgentErrorCode.NO_ERROR
                && errorCode != SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION;
    }

    /**
     * Sets a unit only when none is stored. Locale.US must match exactly: en_US gives FAHRENHEIT,
     * while en_GB, plain en or a null locale give CELSIUS.
     */
    private void setDefaultTemperatureUnit() {
        if (mDialogSettingModel.getTemperatureUnit() == null) {
            Locale locale = mVoiceModel.getCurrentLocale();
            if (Locale.US.equals(locale)) {
                mDialogSettingModel.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
            } else {
                mDialogSettingModel.setTemperatureUnit(TemperatureUnit.CELSIUS);
            }
        }
    }

    /**
     * Each new partial result restarts the background recipe for a partial-capable current
     * interaction. The running background task for its exec state is cancelled, and a new one is
     * started with this result. A result equal to the last one, as judged by isSameLast, is
     * ignored, as is any other interaction type.
     */
    private void onSpeechRecognitionPartialResult(SpeechRecognitionResult speechRecognizerResult) {
        mLogger.debug("onSpeechRecognitionPartialResult() : speechRecognizerResult={}", speechRecognizerResult);
        throwIfNotCalledOnPredefinedThread();

        Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionEmpty = Interaction.isEmpty(interaction);
        boolean isInteractionWithPartial = interaction instanceof InteractionWithPartial;
        mLogger.debug("onSpeechRecognitionPartialResult() isInteractionEmpty:{} isInteractionWithPartial:{}",
                isInteractionEmpty, isInteractionWithPartial);
        if (!isInteractionEmpty && isInteractionWithPartial) {
            InteractionWithPartial interactionWithPartial =
                    (InteractionWithPartial) interaction;
            boolean isInteractionWithPartialSameLast = interactionWithPartial.isSameLast(speechRecognizerResult);
            mLogger.debug(
                    "onSpeechRecognitionPartialResult() : isInteractionWithPartialSameLast:{}",
                    isInteractionWithPartialSameLast);
            if (isInteractionWithPartialSameLast) {
                return;
            }
            // DialogModel is told that a recipe is starting from a recognition result before the
            // background task is replaced.
            mDialogModel.onRecipeDialogTaskStartUsingSpeechRecognitionResult();

            mDialogConductor.cancelRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState());

            mDialogConductor.startRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState(),
                    createInteractionRecipeParams(interaction), interaction.getRecipeResult(),
                    speechRecognizerResult, createDialogConductBgListener(interactionWithPartial,
                            speechRecognizerResult));
        }
    }

    /**
     * Handles the end of recognition only while the current interaction is waiting on a
     * RecognitionRequest; otherwise the result is just logged. The result and error are stored on
     * the interaction first, so failures are recorded too. On success, a plain interaction moves
     * on to a RecipeRequest. An InteractionWithPartial starts nothing here and finishes through
     * onPartialRecipeResultDecided or onPartialRecipeResultFailed.
     */
    private void onSpeechRecognitionResult(SAgentErrorCode errorCode,
                                           RecipeResult previousRecipeResult,
                                           SpeechRecognitionResult speechRecognitionResult) {
        mLogger.debug("onSpeechRecognitionResult() : errorCode={}, speechRecognitionResult={}, previousRecipeResult={}",
                errorCode, speechRecognitionResult, previousRecipeResult);
        throwIfNotCalledOnPredefinedThread();

        Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
        InteractionRequest currentRequest = interaction.getNextRequest();
        mLogger.debug("onSpeechRecognitionResult() : currentRequest={}", currentRequest);
        boolean isInteractionEmpty = Interaction.isEmpty(interaction);
        boolean isCurrentRequestRecognition = currentRequest instanceof RecognitionRequest;
        mLogger.debug("onSpeechRecognitionResult() isInteractionEmpty:{} isCurrentRequestRecognition:{}",
                isInteractionEmpty, isCurrentRequestRecognition);
        if (!isInteractionEmpty
                && isCurrentRequestRecognition) {
            interaction.updateSpeechRecognitionResult(speechRecognitionResult, errorCode);
            if (!SAgentErrorCode.NO_ERROR.equals(errorCode)) {
                return;
            }
            boolean isInteractionWithPartial = interaction instanceof InteractionWithPartial;
            mLogger.debug("onSpeechRecognitionResult() isInteractionWithPartial:{}", isInteractionWithPartial);
            if (!isInteractionWithPartial) {
                interaction.setNextRequest(
                        new RecipeRequest.Builder().appendSpeechRecognitionResult(speechRecognitionResult).build());
                runInteraction(interaction);
            }
        } else {
            mLogger.debug("onSpeechRecognitionResult() : ### not updated. interaction={} ###", interaction);
        }
    }

    /**
     * A failed recipe stops here. Otherwise the current interaction, which MyDialogConductListener
     * has just given the result, gets a PresentationRequest and is run.
     */
    private void onForegroundRecipeFinished(SAgentErrorCode errorCode,
                                            ServiceStatus serviceStatus,
                                            RecipeResult recipeResult) {
        mLogger.debug("onForegroundRecipeFinished() : errorCode={}, serviceStatus={}, recipeResult={}",
                errorCode, serviceStatus, recipeResult);
        throwIfNotCalledOnPredefinedThread();
        if (!SAgentErrorCode.NO_ERROR.equals(errorCode)) {
            return;
        }

        Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionEmpty = Interaction.isEmpty(interaction);
        mLogger.debug("onForegroundRecipeFinished() isInteractionEmpty:{}", isInteractionEmpty);
        if (!isInteractionEmpty) {
            interaction.setNextRequest(new PresentationRequest());
            runInteraction(interaction);
        }
    }

    /**
     * Asks for another recognition turn when the current interaction can still continue. The
     * response complexity is taken from the finished presentation set.
     */
    private void runNextSpeechRecognition(RecipeResult recipeResult) {
        mLogger.debug("runNextSpeechRecognition() : recipeResult={}", recipeResult);
        throwIfNotCalledOnPredefinedThread();
        Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionContinuance = isInteractionContinuance(interaction);
        mLogger.debug("runNextSpeechRecognition() isInteractionContinuance:{}",
                isInteractionContinuance);
        if (isInteractionContinuance) {
            ResponseComplexity responseComplexity =
                    recipeResult.getPresentationSet().getResponseComplexity();
            interaction.setNextRequest(new RecognitionRequest(responseComplexity));
            runInteraction(interaction);
        }
    }

    /**
     * Outcome of a recipe started from partial recognition. The interaction listener hears it as
     * the end of a foreground recipe. A non-continuable error cancels everything and then starts
     * the error presentation for that code. Otherwise the current interaction is presented, as
     * onForegroundRecipeFinished would do.
     */
    private void onPartialRecipeResultDecided(
            SAgentErrorCode errorCode,
            ServiceStatus serviceStatus,
            RecipeResult recipeResult) {
        throwIfNotCalledOnPredefinedThread();
        mDialogConductorParam.getInteractionListener().onRecipeForegroundDialogTaskEnd(
                errorCode, serviceStatus, recipeResult);
        boolean isNonContinuableError = isNonContinuableError(errorCode);
        mLogger.debug("onPartialRecipeResultDecided() isNonContinuableError:{}", isNonContinuableError);
        if (isNonContinuableError) {
            mLogger.debug("onPartialRecipeResultDecided() :  error occurred. errorCode={}", errorCode);
            // The cancel runs first, which also starts any queued interaction, and only then is
            // the error presentation started.
            internalCancel(true, false, false);
            mDialogConductor.startErrorPresentationForegroundDialogTask(errorCode);
        } else {
            Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
            boolean isInteractionEmpty = Interaction.isEmpty(interaction);
            mLogger.debug("onPartialRecipeResultDecided() isInteractionEmpty:{}", isInteractionEmpty);
            if (!isInteractionEmpty) {
                interaction.setNextRequest(new PresentationRequest());
                runInteraction(interaction);
            }
        }
    }

    /**
     * When the partial path reports failure, the background recipe is restarted with the given
     * recognition result, replacing the task for the interaction's exec state. The current
     * interaction is cast to InteractionWithPartial.
     */
    private void onPartialRecipeResultFailed(SpeechRecognitionResult speechRecognitionResult) {
        throwIfNotCalledOnPredefinedThread();

        Interaction interaction = mInteractionArbitrator.getCurrentInteraction();
        boolean isInteractionEmpty = Interaction.isEmpty(interaction);
        mLogger.debug("onPartialRecipeResultFailed() isInteractionEmpty:{}", isInteractionEmpty);
        if (!isInteractionEmpty) {
            mDialogModel.onRecipeDialogTaskStartUsingSpeechRecognitionResult();
            InteractionWithPartial interactionWithPartial =
                    (InteractionWithPartial) interaction;
            mDialogConductor.cancelRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState());
            mDialogConductor.startRecipeBackgroundDialogTask(interactionWithPartial.getContextExecState(),
                    createInteractionRecipeParams(interaction), interaction.getRecipeResult(),
                    speechRecognitionResult, createDialogConductBgListener(interactionWithPartial,
                            speechRecognitionResult));
        }
    }

    /**
     * Returns a new listener on each call. Of its callbacks, only onUpdateStarted acts.
     */
    public ConfigUpdateResponder.ConfigDataInstallListener getConfigDataInstallListener() {
        return new ConfigDataInstallListenerImpl();
    }

    /**
     * Recognition listener given to the conductor. It forwards each callback to the wrapped
     * listener. Partial results also go to the partial-result listener, in that order. Both
     * listeners are required to be non-null at construction.
     */
    private final class MySpeechRecognitionListener implements SpeechRecognitionListener {
        private final SpeechRecognitionListener mSpeechRecognitionListener;
        private final PartialResultListener mPartialResultListener;

        private MySpeechRecognitionListener(
                SpeechRecognitionListener listener, PartialResultListener partialResultListener) {
            mSpeechRecognitionListener = Preconditions.checkNotNull(listener);
            mPartialResultListener = Preconditions.checkNotNull(partialResultListener);
        }

        @Override
        public void onPreRecognition() {
            mSpeechRecognitionListener.onPreRecognition();
        }

        @Override
        public void onReadyForSpeech() {
            mSpeechRecognitionListener.onReadyForSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
            mSpeechRecognitionListener.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(int rmsDb) {
            mSpeechRecognitionListener.onRmsChanged(rmsDb);
        }

        @Override
        public void onPartialResult(SpeechRecognitionResult speechRecognizerResult) {
            mSpeechRecognitionListener.onPartialResult(speechRecognizerResult);
            mPartialResultListener.onPartialResult(speechRecognizerResult);
        }

        @Override
        public void onEndOfSpeech() {
            mSpeechRecognitionListener.onEndOfSpeech();
        }
    }

    /**
     * Receives partial recognition results; createPartialResultListener supplies the instance.
     */
    protected interface PartialResultListener {
        void onPartialResult(SpeechRecognitionResult speechRecognizerResult);
    }

    /**
     * Receives every task callback from the conductor. Each handler forwards to the interaction
     * listener first, then updates this manager's flags or arbitrator and starts the next step of
     * the chain.
     */
    protected final class MyDialogConductListener implements DialogConductListener {
        private final InteractionListener mInteractionListener;

        private MyDialogConductListener(InteractionListener interactionListener) {
            mInteractionListener = interactionListener;
        }

        @Override
        public void onDialogConductorInitialized() {
            mLogger.debug("MyDialogConductListener#onDialogConductorInitialized()");
            mInteractionListener.onDialogConductorInitialized();
        }

        @Override
        public void onSpeechRecognitionForegroundDialogTaskStart() {
            mLogger.debug("MyDialogConductListener#onSpeechRecognitionForegroundDialogTaskStart()");
            // The start request counts as satisfied once recognition actually begins.
            mIsStartRequested = false;
            mInteractionListener.onSpeechRecognitionForegroundDialogTaskStart();
        }

        @Override
        public void onSpeechRecognitionForegroundDialogTaskEnd(SAgentErrorCode errorCode,
                                                               RecipeResult previousRecipeResult,
                                                               SpeechRecognitionResult speechRecognitionResult
        ) {
            mLogger.debug(
                    "MyDialogConductListener#onSpeechRecognitionForegroundDialogTaskEnd(errorCode:{})", errorCode);
            // Only a successful recognition is reported as a user utterance, using its first
            // sentence, so the result must hold at least one sentence.
            if (errorCode == SAgentErrorCode.NO_ERROR) {
                mInteractionListener.onUserAct(
                        new UserActUtterance(speechRecognitionResult.getSentences().get(0)));
            }
            mInteractionListener.onSpeechRecognitionForegroundDialogTaskEnd(
                    errorCode, previousRecipeResult, speechRecognitionResult);

            onSpeechRecognitionResult(errorCode, previousRecipeResult, speechRecognitionResult);
        }

        @Override
        public void onRecipeForegroundDialogTaskStart() {
            mLogger.debug("MyDialogConductListener#onRecipeForegroundDialogTaskStart()");
            // The UiDoc request's special error handling ends once its recipe starts.
            mIsPutUiDocRequested = false;
            mInteractionListener.onRecipeForegroundDialogTaskStart();
        }

        @Override
        public void onRecipeForegroundDialogTaskEnd(SAgentErrorCode errorCode,
                                                    ServiceStatus serviceStatus,
                                                    RecipeResult recipeResult) {
            mLogger.debug("MyDialogConductListener#onRecipeForegroundDialogTaskEnd(errorCode:{})", errorCode);
            mInteractionListener.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
            // The arbitrator stores the result before the next step, so later continuance checks
            // see it.
            mInteractionArbitrator.updateCurrentResult(recipeResult, errorCode);

            onForegroundRecipeFinished(errorCode, serviceStatus, recipeResult);
        }

        @Override
        public void onPresentationForegroundDialogTaskStart(
                SAgentErrorCode errorCode, RecipeResult recipeResult) {
            mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskStart(errorCode:{})", errorCode);
            mInteractionListener.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
        }

        @Override
        public void onPresentationForegroundDialogTaskStartForSummaryInfo(SAgentErrorCode errorCode,
                                                                          RecipeResult recipeResult) {
            mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskStartForSummaryInfo"
                    + "(errorCode:{})", errorCode);
            // Summary-info starts are reported through the ordinary presentation-start callback.
            mInteractionListener.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
        }

        @Override
        public void onPresentationForegroundDialogTaskEnd(
                SAgentErrorCode errorCode, RecipeResult recipeResult) {
            mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEnd(errorCode:{})", errorCode);
            mInteractionListener.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);

            // Decides how a presentation ends the turn. The dialog ends when the state is ERROR.
            // With neither a start nor a UiDoc request pending, it also ends on any error; with
            // one pending, it ends only on a non-continuable error. Example:
            // SERVICE_INTERRUPTED_EXCEPTION ends it when no request is pending, but does nothing
            // when mIsStartRequested is set. With NO_ERROR, a DONE state finishes the dialog;
            // otherwise a new recognition starts.
            DialogState dialogState = recipeResult.getPresentationSet().getDialogState();
            boolean isNonContinuableError = isNonContinuableError(errorCode);
            mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEnd()"
                            + " dialogState:{} isNonContinuableError:{} isStartRequested:{} isPutUiDocRequested:{}",
                    dialogState, isNonContinuableError, mIsStartRequested, mIsPutUiDocRequested);
            if (dialogState == DialogState.ERROR
                    || (!mIsStartRequested && !mIsPutUiDocRequested ? errorCode != SAgentErrorCode.NO_ERROR :
                    isNonContinuableError)) {
                mDialogModel.onCancelDialogTask();
                mInteractionArbitrator.updateCurrentState(Interaction.ContextState.DONE);
            } else if (SAgentErrorCode.NO_ERROR.equals(errorCode)) {
                boolean isDone = DialogConductorManager.isDone(recipeResult);
                mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEnd(isDone:{})", isDone);
                if (isDone) {
                    onDialogFinished();
                } else {
                    runNextSpeechRecognition(recipeResult);
                }
            }
        }

        @Override
        public void onPresentationForegroundDialogTaskEndForSummaryInfo(
                SAgentErrorCode errorCode, RecipeResult recipeResult) {
            mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEndForSummaryInfo"
                    + "(errorCode:{})", errorCode);
            // Same decision as the ordinary presentation end, except that ending on an error also
            // drops summary-info prepares and reports summary info stopped.
            mInteractionListener.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);

            DialogState dialogState = recipeResult.getPresentationSet().getDialogState();
            boolean isNonContinuableError = isNonContinuableError(errorCode);
            mLogger.debug("MyDialogConductListener#onPresentationForegroundDialogTaskEndForSummaryInfo()"
                            + " dialogState:{} isNonContinuableError:{} isStartRequested:{} isPutUiDocRequested:{}",
                    dialogState, isNonContinuableError, mIsStartRequested, mIsPutUiDocRequested);
            if (dialogState == DialogState.ERROR
                    || (!mIsStartRequested && !mIsPutUiDocRequested ? errorCode != SAgentErrorCode.NO_ERROR :
                    isNonContinuableError)) {
                mDialogModel.onCancelDialogTask();
                mInteractionArbitrator.updateCurrentState(Interaction.ContextState.DONE);
                removeAllSummaryPrepareInteraction();
            } else if (SAgentErrorCode.NO_ERROR.equals(errorCode)) {
                boolean isDone = DialogConductorManager.isDone(recipeResult);
                mLogger.debug(
                        "MyDialogConductListener#onPresentationForegroundDialogTaskEndForSummaryInfo"
                                + "(isDone:{})", isDone);
                if (isDone) {
                    onDialogFinished();
                } else {
                    runNextSpeechRecognition(recipeResult);
                }
            }
        }

        /**
         * Refreshes the summary-info running flag, then marks the current interaction DONE and
         * starts any queued one.
         */
        private void onDialogFinished() {
            mLogger.debug("DialogConductorManager#MyDialogConductListener#onDialogFinished()");
            updateSummaryInfoState();
            runQueuedInteraction();
        }
    }

    /**
     * Config install listener in which every callback except onUpdateStarted ignores its event.
     */
    private final class ConfigDataInstallListenerImpl implements ConfigUpdateResponder.ConfigDataInstallListener {

        @Override
        public void onCheckAborted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onCheckCompleted(boolean isBackground, DataInstallState state,
                                      DataInstallCheckerResult result) {
            // do nothing.
        }

        @Override
        public void onCheckFailed(boolean isBackground, DataInstallError error) {
            // do nothing.
        }

        @Override
        public void onCheckStarted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onDownloadAborted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onDownloadCompleted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onDownloadFailed(boolean isBackground, DataInstallError error) {
            // do nothing.
        }

        @Override
        public void onDownloadProgress(boolean isBackground, int progress) {
            // do nothing.
        }

        @Override
        public void onDownloadStarted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onRemoveAborted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onRemoveCompleted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onRemoveFailed(boolean isBackground, DataInstallError error) {
            // do nothing.
        }

        @Override
        public void onRemoveStarted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onUpdateAborted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onUpdateCompleted(boolean isBackground) {
            // do nothing.
        }

        @Override
        public void onUpdateFailed(boolean isBackground, DataInstallError error) {
            // do nothing.
        }

        @Override
        public void onUpdateStarted(boolean isBackground) {
            // A background update clears the conductor's client app info by passing null; a
            // foreground update leaves it unchanged.
            if (isBackground) {
                mLogger.debug(
                        "ConfigDataInstallListenerImpl#onUpdateStarted()"
                                + " mDialogConductor.setClientAppInfo(null)");
                mDialogConductor.setClientAppInfo(null);
            }
        }
    }
}
