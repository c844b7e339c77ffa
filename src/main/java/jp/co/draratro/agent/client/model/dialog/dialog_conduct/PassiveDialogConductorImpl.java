/*
 * Runs a voice dialog by building dialog tasks and starting them on one DialogTaskManager: speech
 * recognition, recipe execution in the foreground or background, and presentation of recipe
 * results, errors or summary info. The task listeners get Bluetooth audio from BtManager before a
 * task and release it after, stop or play sound effects, and pass each start and end to the
 * DialogConductListener or to a background listener given with the call. The SoundPlayManager
 * behind the sound effects is rebuilt whenever the client app's device type or agent-speech locale
 * changes. Each start method returns early while mClientAppInfo is null, and the recipe starts
 * also read the user ID from mClientServiceInfo, so both setters must run first. Running
 * background tasks are kept in a list keyed by ContextExecState so they can be cancelled
 * selectively, and the time of the last full cancel lets presentation listeners drop results from
 * recipes that started before it.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerServiceUtil;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState;
import com.draratro.csx.sagent.client.service.lib.sound.SoundDescription;
import com.draratro.csx.sagent.client.service.lib.sound.SoundPlayManager;
import com.draratro.csx.sagent.client.service.lib.sound.SoundSetFactory;
import com.draratro.csx.sagent.common.util.common.Re;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExManager;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.apps.AppWidgetProvider;
import jp.co.draratro.agent.client.audio.bt.BtAudioUsage;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.DialogTaskManager;
import jp.co.draratro.agent.client.dialog.task.DialogTaskManagerFactory;
import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskFactory;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTaskFactory;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeBackgroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTaskFactory;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTask;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTaskFactory;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.PresenterImpl;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.dialog.reverse_invoking.ReverseInvokerListenerAnalysis;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationCreator;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements DialogConductor for callers that drive the dialog, and ModelEventObserver so the
 * model event bus it registers with can deliver SummaryInfoEvent values to onEvent.
 */
public class PassiveDialogConductorImpl implements DialogConductor, ModelEventObserver {
    /**
     * The logger is named after the simple class name, so log lines carry the short name rather
     * than the fully qualified one.
     */
    private final Logger log = LoggerFactory.getLogger(PassiveDialogConductorImpl.class.getSimpleName());
    /**
     * One manager runs every foreground and background task started here; it is created in the
     * constructor and closed in close().
     */
    private final DialogTaskManager mDialogTaskManager;
    /**
     * Holds one entry per background task that has been started and whose listener has not yet
     * reached onEnd. The list is copy-on-write, so cancelRecipeBackgroundDialogTask iterates a
     * snapshot and a removal made during that loop does not throw.
     */
    private final List<RunningBackgroundDialogTask> mRunningBackgroundDialogTaskList = new CopyOnWriteArrayList<>();
    private final Context mContext;
    private final AppWidgetProvider mAppWidgetProvider;
    /**
     * Models are fetched by type when needed: CONFIG in the constructor, VOICE in setClientAppInfo
     * and DEBUG_SETTING for error presentations; the provider is also handed to every
     * PresenterParam. Each result is cast, so the provider must return the matching model class
     * for each type.
     */
    @NonNull
    private final ModelProvider mModelProvider;
    private final DialogConductListener mDialogConductListener;
    /**
     * Shared with every LoudSpeechRecognitionRunnerImpl built here; stopSoundEffects calls its
     * stopSpeak, so starting any task cuts off speech that is still playing from it.
     */
    private final SpeechPresentationPlayer mSpeechPresentationPlayer;
    /**
     * Listeners acquire audio through this manager when a task starts and release it when the task
     * ends or when cancelDialogTasks runs.
     */
    private final BtManager mBtManager;
    private final TextToSpeechExManager mTextToSpeechExManager;

    /**
     * Set through setClientAppInfo and null until then; every start method checks this field and
     * does nothing while it is null.
     */
    private ClientAppInfo mClientAppInfo;
    /**
     * Read when a recipe task is built, where getUserId() is called on it, so it must be set
     * before a recipe task starts.
     */
    private ClientServiceInfo mClientServiceInfo;
    private ServerAccessInfo mServerAccessInfo;
    /**
     * Passed into a fresh ReverseInvokerListenerAnalysis for each recipe task, so a later change
     * affects only tasks built afterwards.
     */
    private ReverseInvokerHelper mReverseInvokerHelper;
    /**
     * Null until a client app info with both a device type and an agent-speech locale is set, and
     * null again after disposal. The play and stop helpers check it for null; PresenterParam
     * receives it as it is.
     */
    private SoundPlayManager mSoundPlayManager;

    /**
     * Wall-clock milliseconds of the last cancelDialogTasks call that also cancelled background
     * tasks; it stays 0 until then. Example: a recipe started at 1000 and a full cancel at 1500
     * give a positive difference of 500, so its presentation is dropped. With the initial 0, any
     * positive start time gives a negative difference, so nothing is dropped.
     */
    private long mLastAllCanceledTime;
    /**
     * Defaults to true and is copied into each LoudSpeechRecognitionRunnerImpl when the task is
     * built, so a change affects only recognition tasks started afterwards.
     */
    private boolean mIsSpeechRecognitionStartingVoiceEnabled = true;
    /**
     * Set to true only after the summary info sound has played without a cancel, and set back to
     * false only by the SUMMARY_INFO_FINISHED event, so that sound plays at most once per summary
     * round.
     */
    private boolean mSummaryInfoSoundPlayed;
    /**
     * Both this value and mIsDeveloper are copied into each recipe task's params when the task is
     * built.
     */
    private int mLogLevel = 0;
    private boolean mIsDeveloper;

    /**
     * Construction order matters: the text-to-speech manager must exist before the
     * SpeechPresentationPlayer that uses it, and the listener hears onDialogConductorInitialized
     * before this instance registers with ModelEventBus, so it is notified before any event can
     * arrive. The listener must be non-null because it is called here. The client, service and
     * server info are not set here and stay null until their setters run.
     */
    public PassiveDialogConductorImpl(final Context context,
                                      final AppWidgetProvider appWidgetProvider,
                                      @NonNull final ModelProvider modelProvider,
                                      final BtManager btManager,
                                      final DialogConductListener dialogConductListener) {
        mContext = context;
        mAppWidgetProvider = appWidgetProvider;
        mModelProvider = modelProvider;

        // Owned by this instance: it is shared with the player and every PresenterParam, and
        // closed in close().
        mTextToSpeechExManager = new TextToSpeechExManager(mContext);

        mBtManager = btManager;

        // SpeechPresentationPlayer
        final ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);
        // Casts the CONFIG model; a provider that returns another type for CONFIG makes the
        // constructor throw ClassCastException.
        mSpeechPresentationPlayer = new SpeechPresentationPlayer(mContext, configModel, mTextToSpeechExManager, mBtManager);
        // The completion callback does nothing, so this class does not react when the player
        // finishes a presentation.
        mSpeechPresentationPlayer.setDoPresentationMessageCallbacks(new SpeechPresentationPlayer.DoPresentationCallbacks() {
            @Override
            public void notifyDoPresentationComplete() {
            }
        });

        // DialogConductListener
        mDialogConductListener = dialogConductListener;

        // DialogTaskManager
        mDialogTaskManager = DialogTaskManagerFactory.createDialogTaskManager();

        // notify on initialize
        mDialogConductListener.onDialogConductorInitialized();

        // event bus
        ModelEventBus.register(this);
    }

    /**
     * Keeps the previous info before overwriting the field so the sound-effect check can compare
     * old and new device type and locale. It then selects a text-to-speech engine, which can block
     * the calling thread for up to 60 seconds. Passing null disposes the sound effects and selects
     * with a null engine name.
     */
    @Override
    public void setClientAppInfo(@Nullable final ClientAppInfo clientAppInfo) {
        final ClientAppInfo prevClientAppInfo = mClientAppInfo;
        mClientAppInfo = clientAppInfo;
        prepareOrDisposeSoundEffectsIfNecessary(prevClientAppInfo, mClientAppInfo);

        // The VOICE model is fetched even when the new info is null; its archive name is then
        // ignored.
        final VoiceModel model = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
        prepareTextToSpeechExManager(mClientAppInfo == null ? null : model.getCurrentArchiveName());
    }

    /**
     * Only stored; a new value is used by recipe tasks built after this call, not by ones already
     * running.
     */
    @Override
    public void setClientServiceInfo(final ClientServiceInfo clientServiceInfo) {
        mClientServiceInfo = clientServiceInfo;
    }

    /**
     * Only stored and copied into each recipe task's params when the task is built.
     */
    @Override
    public void setServerAccessInfo(final ServerAccessInfo serverAccessInfo) {
        mServerAccessInfo = serverAccessInfo;
    }

    @Override
    public void setReverseInvokerHelper(final ReverseInvokerHelper reverseInvokerHelper) {
        mReverseInvokerHelper = reverseInvokerHelper;
    }

    /**
     * Copied into recipe task params when each task is built, so tasks already running keep the
     * old level.
     */
    @Override
    public void setLogLevel(final int logLevel) {
        mLogLevel = logLevel;
    }

    @Override
    public void setIsDeveloper(final boolean isDeveloper) {
        mIsDeveloper = isDeveloper;
    }

    /**
     * Decides from device type and agent-speech locale whether the sound set must change. If
     * either new value is missing, the set is disposed and mSoundPlayManager stays null. If both
     * are present and either differs from the previous info, the set is rebuilt; if both match,
     * the existing one is kept. Example: previous (type X, ja_JP) and new (type X, en_US) differ
     * in locale, so the old manager is closed and a new one is built for en_US.
     */
    private void prepareOrDisposeSoundEffectsIfNecessary(final ClientAppInfo prevClientAppInfo, final ClientAppInfo newClientAppInfo) {
        final String prevDeviceType = prevClientAppInfo == null ? null : prevClientAppInfo.getDeviceType();
        final String newDeviceType = newClientAppInfo == null ? null : newClientAppInfo.getDeviceType();
        final Locale prevLocale = prevClientAppInfo == null ? null : prevClientAppInfo.getLocaleForAgentSpeech();
        final Locale newLocale = newClientAppInfo == null ? null : newClientAppInfo.getLocaleForAgentSpeech();

        if (newDeviceType == null || newLocale == null) {
            disposeSoundEffects();
        } else {
            // A null previous value never equals a non-null new one, so the first valid info after
            // null always builds the set.
            if (!newDeviceType.equals(prevDeviceType) || !newLocale.equals(prevLocale)) {
                disposeSoundEffects();
                prepareSoundEffects(newDeviceType, newLocale);
            }
        }
    }

    /**
     * Creates a new manager and registers every sound description the factory returns for this
     * device type and locale. It overwrites the field without closing it, so callers dispose the
     * old manager first, as prepareOrDisposeSoundEffectsIfNecessary does.
     */
    private void prepareSoundEffects(final String deviceType, final Locale locale) {
        mSoundPlayManager = new SoundPlayManager(mContext);
        for (final SoundDescription soundDescription : SoundSetFactory.createSoundSet(deviceType, locale)) {
            mSoundPlayManager.registerSound(soundDescription);
        }
    }

    /**
     * Closes the manager and clears the field; calling it again while already null does nothing,
     * so dispose can run both on a change and in close().
     */
    private void disposeSoundEffects() {
        if (mSoundPlayManager != null) {
            mSoundPlayManager.close();
            mSoundPlayManager = null;
        }
    }

    /**
     * Makes the asynchronous selectEngine call blocking: any one of the three listener callbacks
     * counts the latch down, and the caller waits on it. A null engine name is passed through
     * unchanged when no client app info is set.
     */
    private void prepareTextToSpeechExManager(@Nullable final String engineName) {
        log.debug("prepareTextToSpeechExManager({})", engineName);

        // A mutable holder is used because the anonymous listener can only capture effectively
        // final locals; only the completed callback sets it to true.
        final Re<Boolean> reIsSucceeded = new Re<>(false);
        // A count of one means whichever callback arrives first releases the wait; later callbacks
        // just lower an already-zero latch.
        final CountDownLatch latchForEngineSelected = new CountDownLatch(1);
        mTextToSpeechExManager.selectEngine(engineName, false, new TextToSpeechExManager.SelectEngineListener() {
            @Override
            public void onSelectEngineCompleted(boolean withDialog) {
                reIsSucceeded.setValue(true);
                latchForEngineSelected.countDown();
            }

            @Override
            public void onSelectEngineAborted() {
                latchForEngineSelected.countDown();
            }

            @Override
            public void onSelectEngineFailed() {
                log.warn("prepareTextToSpeechExManager() select engine failed");
                latchForEngineSelected.countDown();
            }
        });

        try {
            // Blocks the calling thread for at most 60 seconds until any of the three callbacks
            // fires. A timeout is only logged, and an interrupt restores the interrupt flag. If the
            // callbacks are delivered on this same thread, they cannot run until the wait ends.
            if (!latchForEngineSelected.await(60, TimeUnit.SECONDS)) {
                log.warn("prepareTextToSpeechExManager() select engine timed out");
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Declared final, so subclasses cannot change how the flag is stored; the value takes effect
     * at the next startSpeechRecognitionForegroundDialogTask.
     */
    @Override
    public final void setIsSpeechRecognitionStartingVoiceEnabled(final boolean isSpeechRecognitionStartingVoiceEnabled) {
        mIsSpeechRecognitionStartingVoiceEnabled = isSpeechRecognitionStartingVoiceEnabled;
    }

    @Override
    public final boolean isSpeechRecognitionStartingVoiceEnabled() {
        return mIsSpeechRecognitionStartingVoiceEnabled;
    }

    /**
     * Builds a recognition task and queues it as the foreground task. Recognition uses the
     * user-speech locale while the runner speaks in the agent-speech locale. The runner gets the
     * shared player and BtManager and the starting-voice flag as it is now. Audio is acquired in
     * the listener's onStart, not here, so nothing about audio changes until the manager starts
     * the task.
     */
    @Override
    public void startSpeechRecognitionForegroundDialogTask(final RecipeResult previousRecipeResult,
                                                           final ResponseComplexity responseComplexity,
                                                           final SpeechRecognitionListener speechRecognitionListener) {
        if (mClientAppInfo == null) {
            log.debug("startSpeechRecognitionForegroundDialogTask() mClientAppInfo is null then skip");
            return;
        }

        // The previous recipe result and response complexity are carried into the task so its
        // listener can return the previous result in onEnd alongside the recognition result.
        final SpeechRecognitionForegroundDialogTaskParams dialogTaskParams
                = new SpeechRecognitionForegroundDialogTaskParams.Builder()
                .setContext(mContext)
                .setDialogTaskListener(new SpeechRecognitionForegroundDialogTaskListenerImpl())
                .setPreviousRecipeResult(previousRecipeResult)
                .setSpeechRecognitionEngineType(SpeechRecognitionEngineType.GOOGLE)
                .setIsUsingDevelopmentServer(false)
                .setLocale(mClientAppInfo.getLocaleForUserSpeech())
                .setResponseComplexity(responseComplexity)
                .setSpeechRecognitionRunner(new LoudSpeechRecognitionRunnerImpl(
                        mContext,
                        2,
                        30000L,
                        mBtManager,
                        mSpeechPresentationPlayer,
                        mIsSpeechRecognitionStartingVoiceEnabled,
                        mClientAppInfo.getLocaleForAgentSpeech()))
                .setSpeechRecognitionListener(speechRecognitionListener)
                .build();
        final SpeechRecognitionForegroundDialogTask dialogTask
                = SpeechRecognitionForegroundDialogTaskFactory.createDialogTask(dialogTaskParams);
        // The manager decides when the task runs; its listener then calls onStart and later onEnd.
        mDialogTaskManager.startForegroundDialogTask(dialogTask);
    }

    /**
     * Protected relay points: each one only forwards to mDialogConductListener, and a subclass may
     * override them to hook task starts and ends.
     */
    protected void onSpeechRecognitionForegroundDialogTaskStart() {
        mDialogConductListener.onSpeechRecognitionForegroundDialogTaskStart();
    }

    protected void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode,
                                                              @Nullable final RecipeResult previousRecipeResult,
                                                              @Nullable final SpeechRecognitionResult speechRecognitionResult) {
        mDialogConductListener.onSpeechRecognitionForegroundDialogTaskEnd(errorCode, previousRecipeResult, speechRecognitionResult);
    }

    /**
     * Each public overload fills exactly one of speech result, event or UI document and passes
     * null for the other two to the shared private builder.
     */
    @Override
    public void startRecipeForegroundDialogTask(@NonNull final InteractionRecipeParams interactionRecipeParams,
                                                @Nullable final RecipeResult previousRecipeResult,
                                                @Nullable final SpeechRecognitionResult speechRecognitionResult) {
        startRecipeForegroundDialogTask(interactionRecipeParams, previousRecipeResult, speechRecognitionResult, null, null);
    }

    @Override
    public void startRecipeForegroundDialogTask(@NonNull final InteractionRecipeParams interactionRecipeParams,
                                                @Nullable final RecipeResult previousRecipeResult,
                                                @Nullable final Event event) {
        startRecipeForegroundDialogTask(interactionRecipeParams, previousRecipeResult, null, event, null);
    }

    @Override
    public void startRecipeForegroundDialogTask(@NonNull final InteractionRecipeParams interactionRecipeParams,
                                                @Nullable final RecipeResult previousRecipeResult,
                                                @Nullable final UiDoc uiDoc) {
        startRecipeForegroundDialogTask(interactionRecipeParams, previousRecipeResult, null, null, uiDoc);
    }

    /**
     * Builds and queues a foreground recipe task. Unlike the background version, it always uses
     * ContextExecState.decidedContextExecState() rather than a state from the caller. A new
     * sentence ID is generated from the user ID for each task, so mClientServiceInfo must be set.
     * The interaction ID comes from the caller's params; all other identity data comes from the
     * fields as they are now.
     */
    private void startRecipeForegroundDialogTask(@NonNull final InteractionRecipeParams interactionRecipeParams,
                                                 @Nullable final RecipeResult previousRecipeResult,
                                                 @Nullable final SpeechRecognitionResult speechRecognitionResult,
                                                 @Nullable final Event event, @Nullable final UiDoc uiDoc) {
        if (mClientAppInfo == null) {
            log.debug("startRecipeForegroundDialogTask() mClientAppInfo is null then skip");
            return;
        }
        final RecipeForegroundDialogTaskParams recipeForegroundDialogTaskParams
                = new RecipeForegroundDialogTaskParams.Builder()
                .setContext(mContext)
                .setDialogTaskListener(new RecipeForegroundDialogTaskListenerImpl())
                .setContextExecState(ContextExecState.decidedContextExecState())
                .setPreviousRecipeResult(previousRecipeResult)
                .setSpeechRecognitionResult(speechRecognitionResult)
                .setEvent(event)
                .setUiDoc(uiDoc)
                .setClientAppInfo(mClientAppInfo)
                .setClientServiceInfo(mClientServiceInfo)
                .setServerAccessInfo(mServerAccessInfo)
                .setReverseInvokerListener(new ReverseInvokerListenerAnalysis(mContext, mReverseInvokerHelper))
                .setSentenceUniqueId(ClientManagerServiceUtil.generateSentenceId(mClientServiceInfo.getUserId()))
                .setInteractionId(interactionRecipeParams.getInteractionId())
                .setLogLevel(mLogLevel)
                .setIsDeveloper(mIsDeveloper)
                .build();
        // The task is not tracked in mRunningBackgroundDialogTaskList; foreground tasks are
        // cancelled through the manager as a whole.
        final RecipeForegroundDialogTask recipeForegroundDialogTask
                = RecipeForegroundDialogTaskFactory.createDialogTask(recipeForegroundDialogTaskParams);
        mDialogTaskManager.startForegroundDialogTask(recipeForegroundDialogTask);
    }

    /**
     * Protected relays that forward recipe task starts and ends to mDialogConductListener
     * unchanged.
     */
    protected void onRecipeForegroundDialogTaskStart() {
        mDialogConductListener.onRecipeForegroundDialogTaskStart();
    }

    protected void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus,
                                                   @Nullable final RecipeResult recipeResult) {
        mDialogConductListener.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
    }

    /**
     * Like the foreground overloads, each background overload sets one of speech result, event or
     * UI document and passes the caller's ContextExecState and background listener through.
     */
    @Override
    public void startRecipeBackgroundDialogTask(@NonNull final ContextExecState contextExecState,
                                                @NonNull final InteractionRecipeParams interactionRecipeParams,
                                                @NonNull final RecipeResult previousRecipeResult,
                                                @Nullable final SpeechRecognitionResult speechRecognitionResult,
                                                final DialogConductBgListener dialogConductBgListener) {
        startRecipeBackgroundDialogTask(contextExecState, interactionRecipeParams, previousRecipeResult, speechRecognitionResult,
                null, null, dialogConductBgListener);
    }

    @Override
    public void startRecipeBackgroundDialogTask(@NonNull final ContextExecState contextExecState,
                                                @NonNull final InteractionRecipeParams interactionRecipeParams,
                                                @NonNull final RecipeResult previousRecipeResult,
                                                @Nullable final Event event, final DialogConductBgListener dialogConductBgListener) {
        startRecipeBackgroundDialogTask(contextExecState, interactionRecipeParams, previousRecipeResult, null,
                event, null, dialogConductBgListener);
    }

    @Override
    public void startRecipeBackgroundDialogTask(@NonNull final ContextExecState contextExecState,
                                                @NonNull final InteractionRecipeParams interactionRecipeParams,
                                                @NonNull final RecipeResult previousRecipeResult,
                                                @Nullable final UiDoc uiDoc, final DialogConductBgListener dialogConductBgListener) {
        startRecipeBackgroundDialogTask(contextExecState, interactionRecipeParams, previousRecipeResult, null,
                null, uiDoc, dialogConductBgListener);
    }

    /**
     * Cancels every tracked background task whose ContextExecState is the same instance as the
     * argument; matching is by reference, not equals. Entries are not removed here: each leaves
     * the list only when its listener's onEnd runs. With no match the loop does nothing.
     */
    @Override
    public void cancelRecipeBackgroundDialogTask(@NonNull final ContextExecState contextExecState) {
        for (final RunningBackgroundDialogTask runningTask : mRunningBackgroundDialogTaskList) {
            if (runningTask.mContextExecState == contextExecState) {
                log.trace("cancelRecipeBackgroundDialogTask() : cancel runningTask={}", runningTask);
                mDialogTaskManager.cancelBackgroundDialogTask(runningTask.mDialogTask);
            }
        }
    }

    /**
     * The listener is built first because the task params need it, and the running-task entry is
     * built after the task because it needs the task. The entry is added to the list before the
     * task is started, so a cancel issued right away finds it; if onEnd ran before the add, its
     * removal would find nothing and the entry would stay in the list.
     */
    private void startRecipeBackgroundDialogTask(@NonNull final ContextExecState contextExecState,
                                                 @NonNull final InteractionRecipeParams interactionRecipeParams,
                                                 @NonNull final RecipeResult previousRecipeResult,
                                                 @Nullable final SpeechRecognitionResult speechRecognitionResult,
                                                 @Nullable final Event event, @Nullable final UiDoc uiDoc,
                                                 final DialogConductBgListener dialogConductBgListener) {
        if (mClientAppInfo == null) {
            log.debug("startRecipeBackgroundDialogTask() mClientAppInfo is null then skip");
            return;
        }
        final RecipeBackgroundDialogTaskListenerImpl recipeBackgroundDialogTaskListener
                = new RecipeBackgroundDialogTaskListenerImpl(dialogConductBgListener);
        final RecipeBackgroundDialogTaskParams recipeBackgroundDialogParams
                = new RecipeBackgroundDialogTaskParams.Builder()
                .setContext(mContext)
                .setDialogTaskListener(recipeBackgroundDialogTaskListener)
                .setContextExecState(contextExecState)
                .setPreviousRecipeResult(previousRecipeResult)
                .setSpeechRecognitionResult(speechRecognitionResult)
                .setEvent(event)
                .setUiDoc(uiDoc)
                .setClientAppInfo(mClientAppInfo)
                .setClientServiceInfo(mClientServiceInfo)
                .setServerAccessInfo(mServerAccessInfo)
                .setReverseInvokerListener(new ReverseInvokerListenerAnalysis(mContext, mReverseInvokerHelper))
                .setSentenceUniqueId(ClientManagerServiceUtil.generateSentenceId(mClientServiceInfo.getUserId()))
                .setInteractionId(interactionRecipeParams.getInteractionId())
                .setLogLevel(mLogLevel)
                .setIsDeveloper(mIsDeveloper)
                .build();
        final RecipeBackgroundDialogTask recipeBackgroundDialogTask
                = RecipeBackgroundDialogTaskFactory.createDialogTask(recipeBackgroundDialogParams);

        final RunningBackgroundDialogTask runningTask = new RunningBackgroundDialogTask(recipeBackgroundDialogTask, contextExecState);
        // Closes the loop between listener and entry, so onEnd removes exactly this entry.
        recipeBackgroundDialogTaskListener.setRunningTask(runningTask);

        log.trace("startRecipeBackgroundDialogTask() : add runningTask={}", runningTask);
        mRunningBackgroundDialogTaskList.add(runningTask);

        mDialogTaskManager.startBackgroundDialogTask(recipeBackgroundDialogTask);
    }

    /**
     * Background relays go to the per-call listener, not to mDialogConductListener, so each
     * background caller hears only about its own task.
     */
    protected void onRecipeBackgroundDialogTaskStart(DialogConductBgListener dialogConductBgListener) {
        dialogConductBgListener.onRecipeBackgroundDialogTaskStart();
    }

    protected void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus,
                                                   @Nullable final RecipeResult recipeResult,
                                                   final DialogConductBgListener dialogConductBgListener) {
        dialogConductBgListener.onRecipeBackgroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
    }

    /**
     * When the task cannot be built because no client app info is set, nothing is queued and no
     * listener callback fires.
     */
    @Override
    public void startPresentationForegroundDialogTask(final RecipeResult recipeResult) {
        log.debug("startPresentationForegroundDialogTask()");
        final PresentationForegroundDialogTask presentationForegroundDialogTask
                = createPresentationForegroundDialogTask(recipeResult);

        if (presentationForegroundDialogTask != null) {
            mDialogTaskManager.startForegroundDialogTask(presentationForegroundDialogTask);
        }
    }

    /**
     * Builds a presenter around the shared sound, widget, model, Bluetooth and text-to-speech
     * objects and wraps the recipe result in a presentation task spoken in the agent-speech
     * locale. The listener carries NO_ERROR as the code to report when the presentation starts.
     */
    @Nullable
    private PresentationForegroundDialogTask createPresentationForegroundDialogTask(final RecipeResult recipeResult) {
        final PresenterParam presenterParam = new PresenterParam(mContext, mSoundPlayManager, mAppWidgetProvider,
                mModelProvider, mBtManager, mTextToSpeechExManager);
        if (mClientAppInfo == null) {
            log.debug("createPresentationForegroundDialogTask() mClientAppInfo is null return null");
            return null;
        }
        final PresenterImpl presenterImpl = new PresenterImpl(presenterParam);
        // Building the listener inside this chain already stops current speech and sound effects,
        // before the task is queued.
        final PresentationForegroundDialogTaskParams params = new PresentationForegroundDialogTaskParams.Builder()
                .setContext(mContext)
                .setDialogTaskListener(new PresentationForegroundDialogTaskListenerImpl(SAgentErrorCode.NO_ERROR, recipeResult))
                .setRecipeResult(recipeResult)
                .setLocale(mClientAppInfo.getLocaleForAgentSpeech())
                .setPresenter(presenterImpl)
                .build();
        return PresentationForegroundDialogTaskFactory.createDialogTask(params);
    }

    /**
     * Returns true when the last full cancel happened strictly after the recipe started, and then
     * also writes SERVICE_INTERRUPTED_EXCEPTION into args as a side effect. Equal timestamps give
     * a difference of 0, which counts as not cancelled. Example: started 10000 and cancelled 10250
     * give 250, so true; with no full cancel yet the time is 0, the difference is negative, so
     * false.
     */
    private boolean isCancelledAfterRecipeStarted(@NonNull final RecipeResult recipeResult, @NonNull final OnStartArgs args) {
        final long recipeStartedTime = recipeResult.getStartedTime();
        final long duration = mLastAllCanceledTime - recipeStartedTime;
        final boolean result = 0 < duration;
        log.debug("isCancelledAfterRecipeStarted() recipeStartedTime:{} lastAllCanceledTime:{} duration:{} result:{}",
                recipeStartedTime, mLastAllCanceledTime, duration, result);
        if (result) {
            args.setErrorCode(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION);
        }
        return result;
    }

    /**
     * Protected relays for ordinary presentation tasks; each forwards its arguments unchanged to
     * mDialogConductListener.
     */
    protected void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        mDialogConductListener.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
    }

    protected void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        mDialogConductListener.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);
    }

    /**
     * Like startPresentationForegroundDialogTask, but it speaks a generated error message for the
     * given code instead of a recipe's output.
     */
    @Override
    public void startErrorPresentationForegroundDialogTask(@NonNull final SAgentErrorCode sAgentErrorCode) {
        log.debug("startErrorPresentationForegroundDialogTask({})", sAgentErrorCode);
        final PresentationForegroundDialogTask presentationForegroundDialogTask
                = createErrorPresentationForegroundDialogTask(sAgentErrorCode);

        if (presentationForegroundDialogTask != null) {
            mDialogTaskManager.startForegroundDialogTask(presentationForegroundDialogTask);
        }
    }

    /**
     * Builds a RecipeResult that holds only an error presentation and the ERROR dialog state, and
     * gives the listener the real error code instead of NO_ERROR. The message text is made in the
     * user-speech locale, while the task itself is set to the agent-speech locale.
     */
    @Nullable
    private PresentationForegroundDialogTask createErrorPresentationForegroundDialogTask(@NonNull final SAgentErrorCode sAgentErrorCode) {
        final PresenterParam presenterParam = new PresenterParam(mContext, mSoundPlayManager, mAppWidgetProvider,
                mModelProvider, mBtManager, mTextToSpeechExManager);
        if (mClientAppInfo == null) {
            log.debug("createErrorPresentationForegroundDialogTask() mClientAppInfo is null return null");
            return null;
        }
        final PresenterImpl presenterImpl = new PresenterImpl(presenterParam);

        final Locale locale = mClientAppInfo.getLocaleForUserSpeech();
        // The debug setting model is handed to SpeechPresentationCreator along with the code and
        // locale.
        final DebugSettingModel model = (DebugSettingModel) mModelProvider.getModel(ModelType.DEBUG_SETTING);
        final Presentation presentation = SpeechPresentationCreator.createSAgentErrorPresentation(mContext, sAgentErrorCode, locale, model);
        final RecipeResult recipeResult = new RecipeResultWithSentence.Builder()
                .appendPresentation(presentation)
                .appendDialogState(DialogState.ERROR)
                .build();

        final PresentationForegroundDialogTaskParams params = new PresentationForegroundDialogTaskParams.Builder()
                .setContext(mContext)
                .setDialogTaskListener(new PresentationForegroundDialogTaskListenerImpl(sAgentErrorCode, recipeResult))
                .setRecipeResult(recipeResult)
                .setLocale(mClientAppInfo.getLocaleForAgentSpeech())
                .setPresenter(presenterImpl)
                .build();
        return PresentationForegroundDialogTaskFactory.createDialogTask(params);
    }

    /**
     * The summary-info version queues a presentation whose listener may also play the summary info
     * sound once per round.
     */
    @Override
    public void startPresentationForegroundDialogTaskForSummaryInfo(final RecipeResult recipeResult) {
        log.debug("startPresentationForegroundDialogTaskForSummaryInfo()");
        final PresentationForegroundDialogTask presentationForegroundDialogTask
                = createPresentationForegroundDialogTaskForSummaryInfo(recipeResult);

        if (presentationForegroundDialogTask != null) {
            mDialogTaskManager.startForegroundDialogTask(presentationForegroundDialogTask);
        }
    }

    /**
     * Same construction as createPresentationForegroundDialogTask except for the listener. The
     * summary listener does not stop sound effects when it is built; it stops them only in
     * onStart, after the first cancel check.
     */
    @Nullable
    private PresentationForegroundDialogTask createPresentationForegroundDialogTaskForSummaryInfo(final RecipeResult recipeResult) {
        final PresenterParam presenterParam = new PresenterParam(mContext, mSoundPlayManager, mAppWidgetProvider,
                mModelProvider, mBtManager, mTextToSpeechExManager);
        if (mClientAppInfo == null) {
            log.debug("createPresentationForegroundDialogTaskForSummaryInfo() mClientAppInfo is null return null");
            return null;
        }
        final PresenterImpl presenterImpl = new PresenterImpl(presenterParam);
        final PresentationForegroundDialogTaskParams params = new PresentationForegroundDialogTaskParams.Builder()
                .setContext(mContext)
                .setDialogTaskListener(new PresentationForegroundDialogTaskListenerForSummaryInfoImpl(SAgentErrorCode.NO_ERROR, recipeResult))
                .setRecipeResult(recipeResult)
                .setLocale(mClientAppInfo.getLocaleForAgentSpeech())
                .setPresenter(presenterImpl)
                .build();
        return PresentationForegroundDialogTaskFactory.createDialogTask(params);
    }

    /**
     * Protected relays for summary-info presentations, kept separate from the ordinary
     * presentation relays so the listener can tell the two apart.
     */
    protected void onPresentationForegroundDialogTaskStartForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        mDialogConductListener.onPresentationForegroundDialogTaskStartForSummaryInfo(errorCode, recipeResult);
    }

    protected void onPresentationForegroundDialogTaskEndForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        mDialogConductListener.onPresentationForegroundDialogTaskEndForSummaryInfo(errorCode, recipeResult);
    }

    /**
     * Cancels running tasks in a fixed order: first release audio with true and read the delay it
     * returns, then play or stop sound effects if the delay is positive. Next cancel all tasks,
     * recording the time, or only the foreground task, and finally release audio again with the
     * caller's flag. With cancelBackgroundTask false, background tasks keep running and
     * mLastAllCanceledTime is not updated.
     */
    @Override
    public void cancelDialogTasks(final boolean cancelBackgroundTask, final boolean enablePlayCancelSoundEffects,
                                  final boolean disableAudioAfterCancel) {
        log.debug("cancelDialogTasks(all:{} soundEffects:{}, releaseAudioMayDelay:{}) enter",
                cancelBackgroundTask, enablePlayCancelSoundEffects, disableAudioAfterCancel);

        // Sound effects are only controlled when releasing the audio is delayed.
        final long releaseAudioDelay = mBtManager.releaseAudio(true);
        // Example: a delay of 300 with enablePlayCancelSoundEffects true plays the Cancel sound; a
        // delay of 0 or less skips both playing and stopping.
        if (0 < releaseAudioDelay) {
            if (enablePlayCancelSoundEffects) {
                try {
                    playCancelSoundEffects();
                } catch (final InterruptedException e) {
                    log.debug("cancelDialogTasks() {}", e.getClass().getSimpleName());
                    Thread.currentThread().interrupt();
                }
            } else {
                stopSoundEffects();
            }
        } else {
            log.debug("cancelDialogTasks() releaseAudioDelay:{} then skip sound effects control", releaseAudioDelay);
        }

        if (cancelBackgroundTask) {
            // Recorded before the tasks are cancelled, so any presentation onStart that runs
            // afterwards compares against the new time and drops results from recipes that started
            // earlier.
            mLastAllCanceledTime = System.currentTimeMillis();
            mDialogTaskManager.cancelAllDialogTasks();
        } else {
            mDialogTaskManager.cancelForegroundDialogTask();
        }

        // The second release uses the caller's flag, unlike the first one, which always passed
        // true.
        mBtManager.releaseAudio(disableAudioAfterCancel);

        log.debug("cancelDialogTasks() leave");
    }

    /**
     * Releases owned resources in order: sound effects, then the text-to-speech manager, then the
     * task manager. An IOException from the task manager is only printed, so close() itself never
     * throws it.
     */
    @Override
    public void close() {
        disposeSoundEffects();
        mTextToSpeechExManager.close();
        try {
            mDialogTaskManager.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only SUMMARY_INFO_FINISHED changes state: it clears the played flag so the next summary
     * presentation may play its sound again. Every other value is ignored.
     */
    public void onEvent(final SummaryInfoEvent summaryInfoEvent) {
        switch (summaryInfoEvent) {
            case SUMMARY_INFO_FINISHED:
                mSummaryInfoSoundPlayed = false;
                break;
            default:
                break;
        }
    }

    /**
     * Stops the player's speech and, if a sound manager exists, whatever effect it is playing.
     * Task listeners call it at each task start so a new task never overlaps an earlier sound.
     */
    private void stopSoundEffects() {
        log.debug("stopSoundEffects() enter");
        mSpeechPresentationPlayer.stopSpeak();
        if (mSoundPlayManager != null) {
            mSoundPlayManager.stopPlay();
        }
        log.debug("stopSoundEffects() leave");
    }

    /**
     * Plays the sound registered under the name Cancel, using the audio stream type BtManager
     * reports right now. With no sound manager it does nothing. An interrupt is logged and
     * rethrown so the caller can restore the thread's interrupt flag.
     */
    private void playCancelSoundEffects() throws InterruptedException {
        try {
            log.debug("playCancelSoundEffects() enter");

            // NOTE : Sound effects are played according to the audio stream type at that time.
            if (mSoundPlayManager != null) {
                mSoundPlayManager.startPlay("Cancel", mBtManager.getActualAudioStreamType(), 0,
                        0L, 0L, 0L);
            }
        } catch (final InterruptedException e) {
            log.debug("playCancelSoundEffects() {}", e.getClass().getSimpleName());
            throw e;
        } finally {
            log.debug("playCancelSoundEffects() leave");
        }
    }

    /**
     * Makes two startPlay calls for the sound named Waiting with different arguments, both on the
     * current stream type. It rethrows an interrupt after logging it, as the other play helpers
     * do.
     */
    private void playWaitingSoundEffects() throws InterruptedException {
        try {
            log.debug("playWaitingSoundEffects() enter");

            // NOTE : Sound effects are played according to the audio stream type at that time.
            if (mSoundPlayManager != null) {
                mSoundPlayManager.startPlay("Waiting", mBtManager.getActualAudioStreamType(), 0,
                        0L, 500L, 0L);
                mSoundPlayManager.startPlay("Waiting", mBtManager.getActualAudioStreamType(), -1,
                        1750L, 0L, 1750L);
            }
        } catch (final InterruptedException e) {
            log.debug("playWaitingSoundEffects() {}", e.getClass().getSimpleName());
            throw e;
        } finally {
            log.debug("playWaitingSoundEffects() leave");
        }
    }

    /**
     * Plays the sound named SummaryInfo once on the current stream type. The caller acquires
     * OUT_MUSIC_DUCK audio first and checks for cancels before and after this call.
     */
    private void playSummaryInfoSoundEffects() throws InterruptedException {
        try {
            log.debug("playSummaryInfoSoundEffects() enter");
            if (mSoundPlayManager != null) {
                mSoundPlayManager.startPlay("SummaryInfo", mBtManager.getActualAudioStreamType(), 0,
                        0L, 1200L, 0L);
            }
        } catch (final InterruptedException e) {
            log.debug("playSummaryInfoSoundEffects() {}", e.getClass().getSimpleName());
            throw e;
        } finally {
            log.debug("playSummaryInfoSoundEffects() leave");
        }
    }

    /**
     * Unlike the recipe listener, this one reports the start to mDialogConductListener before it
     * stops sound effects and asks for input audio. An acquireAudio result of false becomes a
     * Bluetooth-disconnected error code in args, and an interrupt becomes
     * SERVICE_INTERRUPTED_EXCEPTION.
     */
    private final class SpeechRecognitionForegroundDialogTaskListenerImpl implements DialogTaskListener<SpeechRecognitionForegroundDialogTaskResult> {
        @Override
        public void onStart(final OnStartArgs args) {
            log.debug("SpeechRecognitionForegroundDialogTaskListenerImpl#onStart()");

            onSpeechRecognitionForegroundDialogTaskStart();

            stopSoundEffects();
            try {
                if (!mBtManager.acquireAudio(BtAudioUsage.IN)) {
                    args.setErrorCode(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
                }
            } catch (final InterruptedException e) {
                args.setErrorCode(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION);
            }
        }

        /**
         * On success with a recognition result, it keeps audio and plays the waiting sound while
         * the next step runs. In any other case, including NO_ERROR with a null result, it
         * releases audio with true. Either way it then reports the end with the previous recipe
         * result it was given.
         */
        @Override
        public void onEnd(final SpeechRecognitionForegroundDialogTaskResult result) {
            final SAgentErrorCode errorCode = result.getErrorCode();
            log.debug("SpeechRecognitionForegroundDialogTaskListenerImpl#onEnd({})", errorCode);

            final RecipeResult previousRecipeResult = result.getPreviousRecipeResult();
            final SpeechRecognitionResult speechRecognitionResult = result.getSpeechRecognitionResult();
            if (errorCode == SAgentErrorCode.NO_ERROR && speechRecognitionResult != null) {
                // Audio is kept while the waiting sound is played.
                try {
                    playWaitingSoundEffects();
                } catch (final InterruptedException e) {
                    log.debug("onEnd() {}", e.getClass().getSimpleName());
                    // The interrupt is consumed here, so the flag is restored before the end is
                    // reported.
                    Thread.currentThread().interrupt();
                }
            } else {
                mBtManager.releaseAudio(true);
            }

            onSpeechRecognitionForegroundDialogTaskEnd(errorCode, previousRecipeResult, speechRecognitionResult);
        }
    }

    /**
     * Stops sound effects and asks for default output audio before reporting the start, so
     * failures are already written into args when mDialogConductListener hears of it.
     */
    private final class RecipeForegroundDialogTaskListenerImpl implements DialogTaskListener<RecipeForegroundDialogTaskResult> {
        @Override
        public void onStart(final OnStartArgs args) {
            log.debug("RecipeForegroundDialogTaskListenerImpl#onStart()");

            stopSoundEffects();
            try {
                if (!mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT)) {
                    args.setErrorCode(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
                }
            } catch (final InterruptedException e) {
                args.setErrorCode(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION);
            }

            onRecipeForegroundDialogTaskStart();
        }

        /**
         * Always releases audio with true before reporting, whatever the error code, so the
         * listener gets the end with audio already given back.
         */
        @Override
        public void onEnd(final RecipeForegroundDialogTaskResult result) {
            final SAgentErrorCode errorCode = result.getErrorCode();
            log.debug("RecipeForegroundDialogTaskListenerImpl#onEnd({})", errorCode);

            mBtManager.releaseAudio(true);

            final RecipeResult recipeResult = result.getRecipeResult();
            final ServiceStatus serviceStatus = result.getServiceStatus();
            onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
        }
    }

    /**
     * Background tasks touch neither audio nor sound effects: the listener only relays to its own
     * DialogConductBgListener and, on end, removes its entry from the running list.
     */
    private final class RecipeBackgroundDialogTaskListenerImpl implements DialogTaskListener<RecipeBackgroundDialogTaskResult> {
        private final DialogConductBgListener mDialogConductBgListener;
        private RunningBackgroundDialogTask mRunningTask;

        RecipeBackgroundDialogTaskListenerImpl(final DialogConductBgListener dialogConductBgListener) {
            mDialogConductBgListener = dialogConductBgListener;
        }

        /**
         * Must be called before the task is started; if it is not, onEnd removes null, which
         * matches nothing, and the entry stays.
         */
        void setRunningTask(final RunningBackgroundDialogTask runningTask) {
            mRunningTask = runningTask;
        }

        @Override
        public void onStart(final OnStartArgs args) {
            log.debug("RecipeBackgroundDialogTaskListenerImpl#onStart()");

            onRecipeBackgroundDialogTaskStart(mDialogConductBgListener);
        }

        /**
         * Relays first and removes the entry afterwards, so during the relay callback the task
         * still counts as running for cancelRecipeBackgroundDialogTask.
         */
        @Override
        public void onEnd(final RecipeBackgroundDialogTaskResult result) {
            final SAgentErrorCode errorCode = result.getErrorCode();
            log.debug("RecipeBackgroundDialogTaskListenerImpl#onEnd({})", errorCode);

            final RecipeResult recipeResult = result.getRecipeResult();
            final ServiceStatus serviceStatus = result.getServiceStatus();
            onRecipeBackgroundDialogTaskEnd(errorCode, serviceStatus, recipeResult, mDialogConductBgListener);

            mRunningBackgroundDialogTaskList.remove(mRunningTask);
            log.trace("RecipeBackgroundDialogTaskListenerImpl#onEnd() : remove mRunningTask={}", mRunningTask);
        }
    }

    /**
     * Both constructor arguments must be non-null; checkNotNull throws NullPointerException
     * otherwise. Building this listener stops sound effects right away.
     */
    private final class PresentationForegroundDialogTaskListenerImpl implements DialogTaskListener<PresentationForegroundDialogTaskResult> {
        private final SAgentErrorCode mSAgentErrorCode;
        private final RecipeResult mRecipeResult;

        PresentationForegroundDialogTaskListenerImpl(final SAgentErrorCode sAgentErrorCode, final RecipeResult recipeResult) {
            log.debug("PresentationForegroundDialogTaskListenerImpl#ctor() enter");

            stopSoundEffects();

            mSAgentErrorCode = Preconditions.checkNotNull(sAgentErrorCode);
            mRecipeResult = Preconditions.checkNotNull(recipeResult);
            log.debug("PresentationForegroundDialogTaskListenerImpl#ctor() leave");
        }

        /**
         * If a full cancel happened after the recipe started, it returns without relaying the
         * start and leaves the interrupt code in args. The error code logged on exit is the one
         * read on entry, not any code set during the call.
         */
        @Override
        public void onStart(final OnStartArgs args) {
            final SAgentErrorCode errorCode = args.getErrorCode();
            try {
                log.debug("PresentationForegroundDialogTaskListenerImpl#onStart() enter");

                if (isCancelledAfterRecipeStarted(mRecipeResult, args)) {
                    log.debug("PresentationForegroundDialogTaskListenerImpl#onStart() cancelled after recipe started then break");
                    return;
                }

                stopSoundEffects();

                onPresentationForegroundDialogTaskStart(mSAgentErrorCode, mRecipeResult);
            } finally {
                log.debug("PresentationForegroundDialogTaskListenerImpl#onStart() errorCode:{} leave", errorCode);
            }
        }

        /**
         * Reports the result's own error code and recipe result, not the values given to the
         * constructor.
         */
        @Override
        public void onEnd(final PresentationForegroundDialogTaskResult presentationForegroundDialogTaskResult) {
            final SAgentErrorCode errorCode = presentationForegroundDialogTaskResult.getErrorCode();
            log.debug("PresentationForegroundDialogTaskListenerImpl#onEnd({}) enter", errorCode);

            final RecipeResult recipeResult = presentationForegroundDialogTaskResult.getRecipeResult();
            onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);

            log.debug("PresentationForegroundDialogTaskListenerImpl#onEnd() leave");
        }
    }

    /**
     * Both constructor arguments must be non-null. Unlike the ordinary presentation listener,
     * building this one does not stop sound effects.
     */
    private final class PresentationForegroundDialogTaskListenerForSummaryInfoImpl
            implements DialogTaskListener<PresentationForegroundDialogTaskResult> {
        private final SAgentErrorCode mSAgentErrorCode;
        private final RecipeResult mRecipeResult;

        PresentationForegroundDialogTaskListenerForSummaryInfoImpl(final SAgentErrorCode sAgentErrorCode,
                                                                   final RecipeResult recipeResult) {
            log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#ctor() enter");
            mSAgentErrorCode = Preconditions.checkNotNull(sAgentErrorCode);
            mRecipeResult = Preconditions.checkNotNull(recipeResult);
            log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#ctor() leave");
        }

        /**
         * After the first cancel check it stops sounds and relays the start. Then, only for
         * NO_ERROR and only if the sound has not yet played this round, it acquires ducking audio,
         * checks for a cancel, plays the sound, checks again and marks it played. Example: audio
         * acquired and no cancel leads to playing and the flag set to true. A refused acquire puts
         * the Bluetooth-disconnected code into args. A cancel during playback returns before the
         * flag is set, so the next summary presentation plays the sound again.
         */
        @Override
        public void onStart(final OnStartArgs args) {
            // Not final, because a failed audio acquire or an interrupt replaces it before it is
            // written back to args.
            SAgentErrorCode errorCode = args.getErrorCode();
            try {
                log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() enter");

                if (isCancelledAfterRecipeStarted(mRecipeResult, args)) {
                    log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 1 then break");
                    return;
                }

                stopSoundEffects();

                onPresentationForegroundDialogTaskStartForSummaryInfo(mSAgentErrorCode, mRecipeResult);

                // The summary info sound is played only once until SUMMARY_INFO_FINISHED is received.
                if (errorCode == SAgentErrorCode.NO_ERROR && !mSummaryInfoSoundPlayed) {
                    try {
                        if (mBtManager.acquireAudio(BtAudioUsage.OUT_MUSIC_DUCK)) {
                            if (isCancelledAfterRecipeStarted(mRecipeResult, args)) {
                                log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 2 then break");
                                return;
                            }
                            playSummaryInfoSoundEffects();

                            if (isCancelledAfterRecipeStarted(mRecipeResult, args)) {
                                log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 3 then break");
                                return;
                            }
                            mSummaryInfoSoundPlayed = true;
                        } else {
                            log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() mBtManager.acquireAudio() failed");
                            errorCode = SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED;
                        }
                    } catch (final InterruptedException e) {
                        log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() interrupted");
                        errorCode = SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION;
                    }
                    // Reached only when neither cancel check inside the block returned; on success
                    // it writes back the unchanged NO_ERROR.
                    args.setErrorCode(errorCode);
                }

                // This last check only logs and returns early; the method ends right after it
                // either way, with the interrupt code already in args if it fired.
                if (isCancelledAfterRecipeStarted(mRecipeResult, args)) {
                    log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() cancelled after recipe started case 4 then break");
                    return;
                }
            } finally {
                log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onStart() errorCode:{} leave", errorCode);
            }
        }

        /**
         * Like the ordinary presentation listener, it reports the result's own error code and
         * recipe result to the summary-info relay.
         */
        @Override
        public void onEnd(final PresentationForegroundDialogTaskResult presentationForegroundDialogTaskResult) {
            final SAgentErrorCode errorCode = presentationForegroundDialogTaskResult.getErrorCode();
            log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onEnd({}) enter", errorCode);

            final RecipeResult recipeResult = presentationForegroundDialogTaskResult.getRecipeResult();
            onPresentationForegroundDialogTaskEndForSummaryInfo(errorCode, recipeResult);

            log.debug("PresentationForegroundDialogTaskListenerForSummaryInfoImpl#onEnd() leave");
        }
    }

    /**
     * Pairs a background task with the ContextExecState it was started under. It does not override
     * equals, so list removal matches only this exact instance; both parts must be non-null.
     */
    private final class RunningBackgroundDialogTask {
        private final RecipeBackgroundDialogTask mDialogTask;
        private final ContextExecState mContextExecState;

        private RunningBackgroundDialogTask(final RecipeBackgroundDialogTask dialogTask, final ContextExecState contextExecState) {
            mDialogTask = Preconditions.checkNotNull(dialogTask);
            mContextExecState = Preconditions.checkNotNull(contextExecState);
        }

        /**
         * Used only in trace logs when entries are added, cancelled or removed.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(RunningBackgroundDialogTask.class)
                    .add("mDialogTask", mDialogTask)
                    .add("mContextExecState", mContextExecState)
                    .toString();
        }
    }
}
