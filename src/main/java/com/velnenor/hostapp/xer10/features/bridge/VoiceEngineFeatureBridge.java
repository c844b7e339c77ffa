/*
 * Connects the headset accessory to a voice assistant service, called SAgent here, and to other
 * voice engines. It binds to the SAgent external service and sends user actions such as presses,
 * head gestures and wearing as client event bundles. Service events about voice interaction, user
 * confirmation and battery checks become accessory alert requests and controller notifications.
 * The service reference is shared under mSagentLock. mLastEventMap keeps the last bundle sent for
 * each event type, and the service can read it back. enable must run before anything is wired up;
 * it also refreshes the available engines and the active engine from the short-press settings.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.api.AccessoryRemoteController;
import com.velnenor.hostapp.xer10.audioprompt.LocaleUtil;
import com.velnenor.hostapp.xer10.commands.AlertEventRequest;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.OverrideCvcMicGainRequest;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xer10.gesture.GestureController;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.PhoneInfoManager;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.shortcut.ShortcutUtil;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.util.AudioUtils;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineConnectionListener;
import com.velnenor.hostapp.xer10.voice.VoiceEngineControlProvider;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineFactory;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;
import com.velnenor.hostapp.xer10.voice.VoiceEngineStateProvider;
import com.velnenor.hostapp.xer10.voice.VoiceEngineUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.ISAgentListener;
import jp.co.draratro.agent.client.ISAgentService;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTts;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.client.resource.SAgentUtteranceKey;
import jp.co.draratro.agent.service.SAgentConstants.AccessoryStatus;
import jp.co.draratro.agent.service.SAgentConstants.ClientEvents;
import jp.co.draratro.agent.service.SAgentConstants.Confirmation;
import jp.co.draratro.agent.service.SAgentConstants.SAgentEvents;

/**
 * While enabled, the bridge registers itself with the VoiceEngineController as state provider,
 * control provider and connection listener. That lets the controller query interaction state and
 * send SAgent requests through it.
 */
public class VoiceEngineFeatureBridge implements AccessoryFeatureBridge,
                                                 VoiceEngineControlProvider, VoiceEngineStateProvider,
                                                 VoiceEngineConnectionListener {

    private static final Class<VoiceEngineFeatureBridge> LOG_TAG = VoiceEngineFeatureBridge.class;

    /**
     * ACTION_PACKAGE_* broadcasts carry a package: data URI, so the filter needs this scheme or
     * those intents are not delivered.
     */
    private static final String DATA_SCHEME_PACKAGE = "package";
    /**
     * Sent unchanged as "greeting_message_flags" with every greeting request, whether the read is
     * forced or not.
     */
    private static final int GREETING_ALL = 0b11111111111;

    /**
     * Codes passed to playControl, which turns NEXT and PREV into media key events; any other
     * value sends nothing.
     */
    private static final int PLAY_CONTROL_NEXT = 1;
    private static final int PLAY_CONTROL_PREV = 2;
    private static final int PLAY_CONTROL_PAUSE = 3;

    /**
     * Guards mSagentService and mIsBound. Service connection callbacks, SAgent listener calls and
     * the public request methods all reach them. Java monitors are reentrant, so a method already
     * holding the lock can call sendEventToSagentService.
     */
    private final Object mSagentLock = new Object();

    private Context mContext;
    private AccessoryController<Command> mAccessoryController;
    private UserActionController mUserActionController;
    private BatteryController mBatteryController;
    /**
     * Null while unbound or disconnected. Each send checks it under the lock and does nothing when
     * it is null.
     */
    private ISAgentService mSagentService;
    /**
     * Set only when bindService returns true and cleared only by unbindSagentServiceIfNeed. It is
     * separate from mSagentService because a binding can exist before onServiceConnected delivers
     * the interface.
     */
    private boolean mIsBound;
    private boolean mIsEnabled;
    private AccessoryRemoteController mAccessoryRemoteController;
    private VoiceEngineController mVoiceEngineController;
    private GestureController mGestureController;
    private ConnectionController mConnectionController;
    private ExternalStateObserverController mExternalStateObserverController;
    /**
     * Keyed by each bundle's "event_type". It is synchronized because getClientEvent reads it on a
     * binder call while sends write it. Entries are only replaced, never removed, so the service
     * can fetch the latest status even after reconnecting.
     */
    private Map<Integer, Bundle> mLastEventMap;
    /**
     * While true, UN_WEARING does not report NOT_READY, so taking the headset off during the
     * tutorial keeps the service status unchanged.
     */
    private boolean mIsTutorialScreenActive;
    private ShortPressSettings mShortPressSettings;
    private LongPressSettings mLongPressSettings;
    private HeadGestureSettings mHeadGestureSettings;
    private PhoneInfoManager mPhoneInfoManager;
    /**
     * Created on each voice engine connection. Until then both TTS request methods only log and
     * return.
     */
    private SAgentTts mSAgentTts;

    /**
     * Only the disabled case sends anything (NOT_READY). READY comes later from wearing or from a
     * fresh service connection.
     */
    private final ConnectionController.ConnectionModeChangeListener mConnectionModeChangeListener =
            new ConnectionController.ConnectionModeChangeListener() {
                @Override
                public void onConnectionModeChange(boolean enabled) {
                    HostAppLog.d(LOG_TAG, "onConnectionModeChange enabled:" + enabled);
                    if (!enabled) {
                        sendAccessoryStatus(AccessoryStatus.NOT_READY);
                    }
                }
            };

    /**
     * Only stores collaborators and builds settings objects; nothing is registered or bound until
     * enable.
     */
    public VoiceEngineFeatureBridge(Context context, VoiceEngineController voiceEngineController,
                                    AccessoryController<Command> accessoryController,
                                    UserActionController userActionController,
                                    BatteryController batteryController,
                                    ConnectionController connectionController,
                                    AccessoryRemoteController accessoryRemoteController) {
        mContext = context;
        mAccessoryRemoteController = accessoryRemoteController;
        mVoiceEngineController = voiceEngineController;
        mAccessoryController = accessoryController;
        mUserActionController = userActionController;
        mBatteryController = batteryController;
        mConnectionController = connectionController;
        // The gesture and external-state controllers are looked up from the Feature registry by
        // key, using the application context. The cast assumes the registered feature has that
        // type.
        mGestureController =
                (GestureController)Feature.get("hostapp_feature_gesture",
                                               mContext.getApplicationContext());
        mExternalStateObserverController =
                (ExternalStateObserverController)Feature.get(
                        "hostapp_feature_external_state", mContext.getApplicationContext());
        mLastEventMap = Collections.synchronizedMap(new HashMap<Integer, Bundle>());
        mShortPressSettings = new ShortPressSettings(mContext);
        mLongPressSettings = new LongPressSettings(mContext);
        mHeadGestureSettings = new HeadGestureSettings(mContext);
        mPhoneInfoManager = new PhoneInfoManager(mContext);
    }

    /**
     * mIsEnabled makes repeated calls no-ops. Binding starts first so the connection callback can
     * arrive while the listeners are registered. The engine and companion lists are refreshed
     * before the final restore, so the restored engine is chosen against current data.
     */
    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "enable");
        if (!mIsEnabled) {
            mIsEnabled = true;
            bindSagentServiceIfNeed();
            restoreActiveVoiceEngine();
            mAccessoryController.registerAccessoryListener(mAccessoryListener);
            mVoiceEngineController.registerVoiceEngineListener(mSagentControllerListener);
            mVoiceEngineController.setVoiceEngineStateProvider(this);
            mVoiceEngineController.registerVoiceEngineControlProvider(this);
            mVoiceEngineController.registerVoiceEngineConnectionListener(this);
            mUserActionController.registerUserActionListener(mUserActionListener);
            mConnectionController.registerConnectionModeChangeListener(
                    mConnectionModeChangeListener);
            registerReceiver();
            updateAvailableVoiceEngines();
            updateAvailableCompanionApps();
            restoreActiveVoiceEngine();
        }
    }

    /**
     * Confirmation state is cleared before unregistering, so listeners do not stay in confirmation
     * mode once the bridge stops receiving service events. Unbinding comes last, after all
     * listeners are gone.
     */
    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "disable");
        if (mIsEnabled) {
            mIsEnabled = false;
            mUserActionController.notifyUserConfirmationRequest(false);
            mVoiceEngineController.notifyUserConfirmationStateChanged(false);
            mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
            mVoiceEngineController.setVoiceEngineStateProvider(null);
            mVoiceEngineController.unregisterVoiceEngineListener(mSagentControllerListener);
            mVoiceEngineController.unregisterVoiceEngineControlProvider(this);
            mVoiceEngineController.unregisterVoiceEngineConnectionListener(this);
            mUserActionController.unregisterUserActionListener(mUserActionListener);
            mConnectionController.unregisterConnectionModeChangeListener(
                    mConnectionModeChangeListener);
            unregisterReceiver();
            unbindSagentServiceIfNeed();
        }
    }

    /**
     * Silently dropped when the service is not connected. The same guard-then-send pattern is used
     * by the other SAgent request methods below.
     */
    @Override
    public void requestSAgentVoiceCommand() {
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_START_VOICE_COMMAND_REQUEST);
                sendEventToSagentService(event);
            }
        }
    }

    @Override
    public void requestSAgentClearLatencyData() {
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_CLEAR_GOOGLE_ANALYTICS_DATA);
                sendEventToSagentService(event);
            }
        }
    }

    @Override
    public void requestSAgentCheckNewVersion() {
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_CHECK_NEW_VERSION_AVAILABLE);
                sendEventToSagentService(event);
            }
        }
    }

    /**
     * A prebuilt utterance key is tried first, then a localized sentence; keys matching neither
     * are ignored. Example: VOLUME_SAMPLE has no utterance key, so the tutorial string is resolved
     * in the spot locale and spoken as text. LONG_PRESS_ALERT maps straight to an utterance key.
     */
    @Override
    public void requestSAgentStartTts(SAgentTtsKey key) {
        if (mSAgentTts == null) {
            HostAppLog.d(LOG_TAG, "mSAgentTts is null");
            return;
        }

        SAgentUtteranceKey utteranceKey = getSAgentStartTtsUtteranceKey(key);
        if (utteranceKey != null) {
            HostAppLog.d(LOG_TAG, "Request TTS with " + utteranceKey.name());
            mSAgentTts.speak(utteranceKey);
        } else {
            String ttsSentence = getSAgentStartTtsSentence(key);
            if (ttsSentence != null) {
                HostAppLog.d(LOG_TAG, "Request TTS with " + ttsSentence);
                mSAgentTts.speak(ttsSentence);
            }
        }

    }

    @Override
    public void requestSAgentStopTts() {
        if (mSAgentTts == null) {
            HostAppLog.d(LOG_TAG, "mSAgentTts is null");
            return;
        }

        mSAgentTts.stop();
    }

    /**
     * Even with batteryStateOk true, sendAccessoryStatus drops READY while remote control mode is
     * on.
     */
    @Override
    public void requestSAgentAccessoryStatusReady(boolean batteryStateOk) {
        if (batteryStateOk) {
            sendAccessoryStatus(AccessoryStatus.READY);
        } else {
            sendAccessoryStatus(AccessoryStatus.NOT_READY);
        }
    }

    /**
     * The active engine is re-validated after the companion list changes, so a companion that is
     * no longer usable falls back to the SAgent engine.
     */
    @Override
    public void refreshAvailableCompanionApps() {
        updateAvailableCompanionApps();
        restoreActiveVoiceEngine();
    }

    @Override
    public void setTutorialScreenActive(boolean isActive) {
        mIsTutorialScreenActive = isActive;
    }

    /**
     * Asks the service for its last confirmation event and treats a missing or zero "is_active" as
     * false. The blocking call runs while mSagentLock is held, so other senders wait for it.
     */
    @Override
    public boolean isUserConfirmationStarted() {
        boolean isUserConfirmationStarted = false;
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                try {
                    Bundle result = mSagentService.getSAgentEvent(
                            SAgentEvents.TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED);
                    int isActive = result.getInt("is_active", 0);
                    isUserConfirmationStarted = (isActive != 0);
                } catch (RemoteException e) {
                    HostAppLog.e(LOG_TAG, "Failed to get the state", e);
                }
            }
        }
        return isUserConfirmationStarted;
    }

    @Override
    public boolean isVoiceInteractionStarted() {
        // Same rule as isUserConfirmationStarted, but queries the voice interaction event. A
        // missing service or a failed call reads as "not started".
        boolean isVoiceInteractionStarted = false;
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                try {
                    Bundle result = mSagentService.getSAgentEvent(SAgentEvents.TYPE_VOICE_INTERACTION_STATE_CHANGED);
                    int isActive = result.getInt("is_active", 0);
                    isVoiceInteractionStarted = (isActive != 0);
                } catch (RemoteException e) {
                    HostAppLog.e(LOG_TAG, "Failed to get the state", e);
                }
            }
        }
        return isVoiceInteractionStarted;
    }

    /**
     * A new TTS instance replaces any earlier one on every connection, whichever engine connected.
     */
    @Override
    public void onVoiceEngineConnected(VoiceEngine voiceEngine) {
        mSAgentTts = SAgentTtsFactory.createTts(mContext);
    }

    @Override
    public void onVoiceEngineDisconnected(VoiceEngine voiceEngine) {
    }

    /**
     * Binds only when no service interface is held. A failed bindService leaves mIsBound false, so
     * unbind will not be attempted for it.
     */
    private void bindSagentServiceIfNeed() {
        HostAppLog.d(LOG_TAG, "bindSagentServiceIfNeed");
        synchronized (mSagentLock) {
            if (mSagentService == null) {
                Intent intent = createSagentServiceBindIntent();
                if (intent != null) {
                    if (mContext.bindService(intent, mServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        mIsBound = true;
                    }
                } else {
                    HostAppLog.d(LOG_TAG, "service not available");
                }
            } else {
                HostAppLog.d(LOG_TAG, "service already connected");
            }
        }
    }

    private void unbindSagentServiceIfNeed() {
        HostAppLog.d(LOG_TAG, "unbindSagentServiceIfNeed");
        synchronized (mSagentLock) {
            // mSagentService is cleared even when unregistering fails, so later sends stop. The
            // binding is released whenever one is held, whether or not the service connected.
            if (mSagentService != null) {
                try {
                    mSagentService.unregisterSAgentListener(mSagentListener);
                } catch (RemoteException e) {
                    HostAppLog.e(LOG_TAG, "Unregister listener failed", e);
                }
                mSagentService = null;
            } else {
                HostAppLog.d(LOG_TAG, "service not connected");
            }
            if (mIsBound) {
                mContext.unbindService(mServiceConnection);
                mIsBound = false;
            }
        }
    }

    /**
     * Covers installs, removals and component changes, so the engine lists follow apps that add or
     * drop voice command handling.
     */
    private void registerReceiver() {
        HostAppLog.d(LOG_TAG, "registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addDataScheme(DATA_SCHEME_PACKAGE);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Called only from disable, which runs only after enable registered the receiver; the platform
     * throws for a receiver that is not registered.
     */
    private void unregisterReceiver() {
        HostAppLog.d(LOG_TAG, "unregisterReceiver");
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * One-shot: the listener unregisters itself on its first onChange and replies with that level
     * and the current charging state. No reply is sent until the controller calls onChange.
     */
    private void handleBatteryCheckRequest() {
        HostAppLog.d(LOG_TAG, "handleBatteryCheckRequest");
        BatteryLevelListener listener = new BatteryLevelListener() {
            @Override
            public void onChange(Integer change) {
                HostAppLog.d(LOG_TAG, "onBatteryLevelChange change:" + change);
                mBatteryController.unregisterBatteryLevelListener(this);
                sendBatteryCheckResponse(change, mBatteryController.isCharging());
            }
        };
        mBatteryController.registerBatteryLevelListener(listener);
    }

    /**
     * Both controllers are told, so user-action handling and voice engine listeners agree that a
     * confirmation is pending.
     */
    private void handleConfirmationInteractionStarted() {
        HostAppLog.d(LOG_TAG, "handleConfirmationInteractionStarted");
        mUserActionController.notifyUserConfirmationRequest(true);
        mVoiceEngineController.notifyUserConfirmationStateChanged(true);
    }

    private void handleConfirmationInteractionFinished() {
        HostAppLog.d(LOG_TAG, "handleConfirmationInteractionFinished");
        mUserActionController.notifyUserConfirmationRequest(false);
        mVoiceEngineController.notifyUserConfirmationStateChanged(false);
    }

    /**
     * Two alerts are posted to the last accessory in this order: the cue status, then the ongoing
     * voice-control status.
     */
    private void handleVoiceInteractionStarted() {
        HostAppLog.d(LOG_TAG, "handleVoiceInteractionStarted");
        mVoiceEngineController.notifyVoiceInteractionStateChanged(true);
        mAccessoryController.getLastAccessory()
                .post(new AlertEventRequest(AlertEventRequest.EVENT_CUE_STATUS));
        mAccessoryController.getLastAccessory()
                .post(new AlertEventRequest(AlertEventRequest.EVENT_VOICE_CONTROL_ONGOING_STATUS));
    }

    /**
     * The stop-loop alert ends the ongoing indication posted when the interaction started.
     */
    private void handleVoiceInteractionFinished() {
        HostAppLog.d(LOG_TAG, "handleVoiceInteractionFinished");
        mVoiceEngineController.notifyVoiceInteractionStateChanged(false);
        mAccessoryController.getLastAccessory()
                .post(new AlertEventRequest(AlertEventRequest.EVENT_STOP_LOOP));
    }

    /**
     * Posted just before the interaction-started alerts, only when phone info reports the override
     * is needed. handleDisableOverrideCvcMicGain undoes it when the interaction ends.
     */
    private void handleOverrideCvcMicGain() {
        HostAppLog.d(LOG_TAG, "handleOverrideCvcMicGain");
        mAccessoryController.getLastAccessory().post(
                new OverrideCvcMicGainRequest(OverrideCvcMicGainRequest.OVERRIDE_CVC_MIC_GAIN,
                        OverrideCvcMicGainRequest.GAIN_ANALOGUE_MICA,
                        OverrideCvcMicGainRequest.DISABLE_21DB_PREAMP,
                        OverrideCvcMicGainRequest.GAIN_ANALOGUE_MICB,
                        OverrideCvcMicGainRequest.DISABLE_21DB_PREAMP));
    }

    private void handleDisableOverrideCvcMicGain() {
        HostAppLog.d(LOG_TAG, "handleDisableOverrideCvcMicGain");
        // The disable values (all zero) turn off the override set by handleOverrideCvcMicGain. It
        // is posted only when the phone info says the override is needed.
        mAccessoryController.getLastAccessory().post(new OverrideCvcMicGainRequest(
                OverrideCvcMicGainRequest.DISABLE_OVERRIDE_CVC_MIC_GAIN,
                OverrideCvcMicGainRequest.DISABLE_OVERRIDE_GAIN,
                OverrideCvcMicGainRequest.DISABLE_21DB_PREAMP,
                OverrideCvcMicGainRequest.DISABLE_OVERRIDE_GAIN,
                OverrideCvcMicGainRequest.DISABLE_21DB_PREAMP));
    }

    /**
     * setClassName with a Context uses this app's package, so the binding targets that service
     * class inside this app.
     */
    private Intent createSagentServiceBindIntent() {
        Intent intent = new Intent();
        intent.setClassName(mContext, "jp.co.draratro.agent.service.SAgentExternalService");
        return intent;
    }

    /**
     * Pushes the companion engine list from VoiceEngineUtils into the controller, replacing the
     * previous list.
     */
    private void updateAvailableCompanionApps() {
        HostAppLog.d(LOG_TAG, "updateAvailableCompanionApps");
        mVoiceEngineController.setAvailableCompanionApps(
                VoiceEngineUtils.getAvailableCompanionVoiceEngines(mContext));
    }

    /**
     * The SAgent engine goes first when its service resolves, followed by each
     * ACTION_VOICE_COMMAND activity whose engine reports usable. Example: with two such
     * activities, one unusable, the controller gets two engines: SAgent plus the usable one.
     */
    private void updateAvailableVoiceEngines() {
        HostAppLog.d(LOG_TAG, "updateAvailableVoiceEngines");
        List<VoiceEngine> availableEngines = new ArrayList<>();
        if (isSagentAvailable()) {
            availableEngines.add(VoiceEngineFactory.createSonyInstance(mContext));
        }
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        List<ResolveInfo> activitiesList =
                mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : activitiesList) {
            VoiceEngine engine = VoiceEngineFactory.createOtherInstance(mContext, info.activityInfo);
            if (engine.isUsable()) {
                availableEngines.add(engine);
            }
        }
        mVoiceEngineController.setAvailableVoiceEngines(availableEngines);
    }

    /**
     * True only when PackageManager resolves the bind intent to a service with service info.
     */
    private boolean isSagentAvailable() {
        Intent intent = createSagentServiceBindIntent();
        boolean isAvailable = false;
        if (intent != null) {
            ResolveInfo resolveInfo = mContext.getPackageManager()
                    .resolveService(createSagentServiceBindIntent(), 0);
            isAvailable = (resolveInfo != null && resolveInfo.serviceInfo != null);
        }
        HostAppLog.d(LOG_TAG, "isSagentAvailable:" + isAvailable);
        return isAvailable;
    }

    /**
     * SAgent-type engines get a start event, which is dropped if the service is absent. OTHERS
     * starts the engine's activity intent. COMPANION sends an ACTION_VOICE_COMMAND broadcast
     * limited to its package. Any other type, ANYTIME_TALK included, does nothing here.
     */
    private void sendStartVoiceCommandRequest(VoiceEngine voiceEngine) {
        HostAppLog.d(LOG_TAG, "sendStartVoiceCommandRequest voiceEngine:" + voiceEngine);
        switch (voiceEngine.getType()) {
            case SONY:
                requestSAgentVoiceCommand();
                break;
            case OTHERS:
                mContext.startActivity(voiceEngine.getIntent());
                break;
            case COMPANION:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VOICE_COMMAND);
                intent.setPackage(voiceEngine.getPackageName());
                mContext.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Used by VOICE_TRIGGER and the long press when an interaction is running, and by the swing
     * gesture.
     */
    private void sendCancelVoiceCommandRequest() {
        HostAppLog.d(LOG_TAG, "sendCancelVoiceCommandRequest");
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_CANCEL_VOICE_COMMAND_REQUEST);
                sendEventToSagentService(event);
            }
        }
    }

    /**
     * isForceRead is true for WELCOME_MESSAGE_FORCE_READ and false for WELCOME_MESSAGE.
     */
    private void sendWelcomeMessageRequest(boolean isForceRead) {
        HostAppLog.d(LOG_TAG, "sendWelcomeMessageRequest isForceRead:" + isForceRead);
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_GREETING_REQUEST);
                event.putInt("greeting_message_flags", GREETING_ALL);
                event.putBoolean("greeting_message_force_read", isForceRead);
                sendEventToSagentService(event);
            }
        }
    }

    private void sendNextCalendarEventRequest() {
        HostAppLog.d(LOG_TAG, "sendNextCalendarEventRequest");
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_READ_NEXT_CALENDAR_EVENT);
                sendEventToSagentService(event);
            }
        }
    }

    /**
     * The number comes from the long-press shortcut's contact URI via ShortcutUtil. The bundle
     * uses the same "phone_number" and "user_confirm" keys as the call request below.
     */
    private void sendSendSmsToContactRequest(String phoneNumber) {
        HostAppLog.d(LOG_TAG, "sendSendSmsToContactRequest");
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_SEND_SMS);
                event.putString("phone_number", phoneNumber);
                event.putBoolean("user_confirm", true);
                sendEventToSagentService(event);
            }
        }
    }

    private void sendCallToContactRequest(String phoneNumber) {
        HostAppLog.d(LOG_TAG, "sendCallToContactRequest");
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_MAKE_CALL);
                event.putString("phone_number", phoneNumber);
                event.putBoolean("user_confirm", true);
                sendEventToSagentService(event);
            }
        }
    }

    private void sendReplyToMessageRequest() {
        HostAppLog.d(LOG_TAG, "sendReplyToMessageRequest");
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_MESSAGE_REPLY);
                sendEventToSagentService(event);
            }
        }
    }

    /**
     * Charging is encoded as 1 or 0 under "charger_connection". Example: 80 percent while charging
     * sends battery_level 80, charger_connection 1.
     */
    private void sendBatteryCheckResponse(int level, boolean isCaharging) {
        HostAppLog.d(LOG_TAG,
                "sendBatteryCheckResponse level:" + level + " isCharging:" + isCaharging);
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_BATTERY_CHECK_RESPONSE);
                event.putInt("battery_level", level);
                event.putInt("charger_connection", isCaharging ? 1 : 0);
                sendEventToSagentService(event);
            }
        }
    }

    /**
     * Sent for the nod gesture when assistant responses are enabled; sendNegativeReaction is the
     * swing counterpart.
     */
    private void sendPositiveReaction() {
        HostAppLog.d(LOG_TAG, "sendPositiveReaction");
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_CONFIRMATION_REACTION);
                event.putInt("reaction", Confirmation.POSITIVE);
                sendEventToSagentService(event);
            }
        }
    }

    private void sendNegativeReaction() {
        HostAppLog.d(LOG_TAG, "sendNegativeReaction");
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_CONFIRMATION_REACTION);
                event.putInt("reaction", Confirmation.NEGATIVE);
                sendEventToSagentService(event);
            }
        }
    }

    /**
     * READY is dropped while the accessory is under remote control, and NOT_READY still goes
     * through. Example: WEARING in remote mode sends nothing, so mLastEventMap keeps the previous
     * status for getClientEvent.
     */
    private void sendAccessoryStatus(int accessoryStatus) {
        HostAppLog.d(LOG_TAG, "sendAccessoryStatus status:" + accessoryStatus);
        if (mAccessoryRemoteController.isAccessoryRemoteControlMode() &&
            accessoryStatus == AccessoryStatus.READY) {
            HostAppLog.d(LOG_TAG,
                         "Cannot send AccessoryStatus.READY, " +
                         "reason: accessory is remote controlling.");
            return;
        }

        synchronized (mSagentLock) {
            if (mSagentService != null) {
                Bundle event = createMessageBundle(ClientEvents.TYPE_ACCESSORY_STATUS_CHANGED);
                event.putInt("accessory_status", accessoryStatus);
                sendEventToSagentService(event);
            }
        }
    }

    /**
     * Every client bundle carries its type under "event_type", which sendEventToSagentService
     * reads to key mLastEventMap.
     */
    private Bundle createMessageBundle(int what) {
        Bundle event = new Bundle();
        event.putInt("event_type", what);
        return event;
    }

    /**
     * The bundle is cached only after onClientEvent returns without RemoteException, so
     * getClientEvent hands back only events that were delivered. The identity is restored in
     * finally, so it is also restored when the call throws.
     */
    private void sendEventToSagentService(Bundle event) {
        synchronized (mSagentLock) {
            if (mSagentService != null) {
                // Sent as this app, also while serving a companion's call to the remote control API.
                long identity = Binder.clearCallingIdentity();
                try {
                    int type = event.getInt("event_type");
                    Bundle lastAccessoryStatus = mLastEventMap.get(ClientEvents.TYPE_ACCESSORY_STATUS_CHANGED);
                    if (lastAccessoryStatus != null) {
                        HostAppLog.d(LOG_TAG,
                                "sendEventToSagentService lastAccessoryStatus:"
                                        + lastAccessoryStatus.getInt("accessory_status"));
                    }
                    HostAppLog.d(LOG_TAG, "sendEventToSagentService type:" + type);
                    mSagentService.onClientEvent(event);
                    mLastEventMap.put(type, event);
                } catch (RemoteException e) {
                    HostAppLog.w(LOG_TAG, "Notify failed", e);
                } finally {
                    Binder.restoreCallingIdentity(identity);
                }
            }
        }
    }

    /**
     * An accessory with no address counts as unavailable, since the SAgent listener is registered
     * under that address string.
     */
    private boolean isAccessoryAvailable() {
        return mAccessoryController.getLastAccessory().getAddress() != null;
    }

    /**
     * A null engine on either side stands for the SAgent engine, so the short-press settings
     * always receive two non-null engines.
     */
    private void saveActiveVoiceEngine(VoiceEngine oldVoiceEngine, VoiceEngine newVoiceEngine) {
        VoiceEngine currentEngine = oldVoiceEngine == null
                ? VoiceEngineFactory.createSonyInstance(mContext) : oldVoiceEngine;
        VoiceEngine newEngine = newVoiceEngine == null
                ? VoiceEngineFactory.createSonyInstance(mContext) : newVoiceEngine;
        mShortPressSettings.setShortPressSettings(currentEngine, newEngine);
    }

    /**
     * The stored type, package and class name are rebuilt into an engine. Types without a branch
     * here, and engines reporting unusable, fall back to the SAgent engine. Example: a stored
     * OTHERS engine whose activity is no longer usable makes the SAgent engine active.
     */
    private void restoreActiveVoiceEngine() {
        VoiceEngine.Type type = mShortPressSettings.getShortPressType();
        String shortPressPackadge = mShortPressSettings.getShortPressPackage();
        String shortPressClassName = mShortPressSettings.getShortPressClassName();
        VoiceEngine activeEngine = null;
        if (type == VoiceEngine.Type.OTHERS) {
            activeEngine = VoiceEngineFactory.createOtherInstance(mContext,
                    shortPressPackadge, shortPressClassName);
        } else if (type == VoiceEngine.Type.COMPANION) {
            activeEngine = VoiceEngineFactory.createCompanionInstance(mContext, shortPressPackadge);
        } else if (type == VoiceEngine.Type.ANYTIME_TALK) {
            activeEngine = VoiceEngineFactory.createAnytimeTalkInstance(mContext);
        }

        if (activeEngine == null || !activeEngine.isUsable()) {
            activeEngine = VoiceEngineFactory.createSonyInstance(mContext);
        }
        mVoiceEngineController.setActiveVoiceEngine(activeEngine);
    }

    // Resolves the string in the locale given by LocaleUtil.getLocaleFromSpot, then restores
    // the previous locale.
    private String getSupportedLocaleString(final int stringId) {
        final Resources res = mContext.getResources();
        final Configuration config = res.getConfiguration();
        final Locale backupedLocale = config.locale;
        // updateConfiguration is called after each locale change so getString resolves against the
        // swapped locale, and again after restoring it.
        config.locale = LocaleUtil.getLocaleFromSpot(mContext);
        res.updateConfiguration(config, null);
        String localizedString = mContext.getString(stringId);
        config.locale = backupedLocale;
        res.updateConfiguration(config, null);
        return localizedString;
    }

    /**
     * Only VOLUME_SAMPLE maps to a string resource. -1 marks no mapping and yields null, so the
     * caller speaks nothing.
     */
    private String getSAgentStartTtsSentence(SAgentTtsKey key) {
        int resId = -1;
        switch (key) {
            case VOLUME_SAMPLE:
                resId = R.string.host_strings_greeting_message_tutorial_a1_txt;
                break;
            default:
                break;
        }

        String sentence = null;
        if (resId != -1) {
            sentence = getSupportedLocaleString(resId);
        }
        return sentence;
    }

    /**
     * A null result sends requestSAgentStartTts on to the sentence lookup.
     */
    private SAgentUtteranceKey getSAgentStartTtsUtteranceKey(SAgentTtsKey key) {
        SAgentUtteranceKey utteranceKey = null;
        switch (key) {
            case LONG_PRESS_ALERT:
                utteranceKey = SAgentUtteranceKey.DIALOG_LONG_PRESS_INACTIVE;
                break;
            case FOTA_TRANSFERRING_COMPLETE_NOTIFICATION:
                utteranceKey = SAgentUtteranceKey.DIALOG_FIRMWARE_UPDATE_IS_READY;
                break;
            default:
                break;
        }
        return utteranceKey;
    }

    /**
     * Combines the controller's interaction flag with a live service query for confirmation, so
     * the call does IPC when the service is bound.
     */
    private boolean isInteractingWithoutConfirmation() {
        return mVoiceEngineController.isVoiceInteractionStarted() && !isUserConfirmationStarted();
    }

    /**
     * The key goes out through AudioUtils, so whichever media session the system routes it to
     * skips tracks.
     */
    private void playControl(int playControl) {
        if (playControl == PLAY_CONTROL_NEXT) {
            AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_NEXT);
        } else if (playControl == PLAY_CONTROL_PREV) {
            AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }

    }

    /**
     * On connect the controller is notified first, then the interface is stored under the lock. If
     * an accessory address is known, the listener is registered and the service's current
     * interaction and confirmation state is replayed to the accessory and controllers. That covers
     * state that began before this connection.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HostAppLog.d(LOG_TAG, "onServiceConnected");
            mVoiceEngineController.notifyVoiceEngineConnected(
                    VoiceEngineFactory.createSonyInstance(mContext));
            synchronized (mSagentLock) {
                mSagentService = ISAgentService.Stub.asInterface(service);
                if (isAccessoryAvailable()) {
                    try {
                        mSagentService.registerSAgentListener(mSagentListener,
                                mAccessoryController.getLastAccessory()
                                        .getAddress()
                                        .toString());
                        // isVoiceInteractionStarted takes mSagentLock again, which the reentrant
                        // monitor allows, and reads the state from the just-stored service.
                        if (isVoiceInteractionStarted()) {
                            if (mPhoneInfoManager.isOverrideMicGainNeeded()) {
                                handleOverrideCvcMicGain();
                            }
                            handleVoiceInteractionStarted();
                        } else {
                            mVoiceEngineController.notifyVoiceInteractionStateChanged(false);
                        }
                        if (isUserConfirmationStarted()) {
                            handleConfirmationInteractionStarted();
                        } else {
                            mVoiceEngineController.notifyUserConfirmationStateChanged(false);
                        }
                        // Handler() uses the current thread's looper. The status is sent after
                        // this callback returns and the lock is released, and is READY or
                        // NOT_READY depending on wearing.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mUserActionController.isWearing()) {
                                    sendAccessoryStatus(AccessoryStatus.READY);
                                } else {
                                    sendAccessoryStatus(AccessoryStatus.NOT_READY);
                                }
                            }
                        });
                    } catch (RemoteException e) {
                        HostAppLog.e(LOG_TAG, "Register listener failed", e);
                    }
                }
            }
        }

        // The interface is cleared but mIsBound stays true. Confirmation state is reset, and a
        // bind is tried again, which is skipped only if a service was reconnected meanwhile.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            HostAppLog.d(LOG_TAG, "onServiceDisconnected");
            mVoiceEngineController.notifyVoiceEngineDisconnected(
                    VoiceEngineFactory.createSonyInstance(mContext));
            synchronized (mSagentLock) {
                mSagentService = null;
            }
            mUserActionController.notifyUserConfirmationRequest(false);
            mVoiceEngineController.notifyUserConfirmationStateChanged(false);
            bindSagentServiceIfNeed();
        }
    };

    /**
     * The service calls getClientEvent to pull the last bundle of a type, or null if none has been
     * sent yet.
     */
    private final ISAgentListener mSagentListener = new ISAgentListener.Stub() {
        @Override
        public Bundle getClientEvent(int type) throws RemoteException {
            HostAppLog.d(LOG_TAG, "getClientEvent type:" + type);
            return mLastEventMap.get(type);
        }

        @Override
        public void onSAgentEvent(Bundle message) throws RemoteException {
            // Service events use "command_type", unlike the "event_type" key on client bundles.
            // Types other than the three below are ignored.
            int type = message.getInt("command_type");
            HostAppLog.d(LOG_TAG, "onSAgentEvent type:" + type);
            switch (type) {
                case SAgentEvents.TYPE_BATTERY_CHECK_REQUEST:
                    handleBatteryCheckRequest();
                    break;
                // On start the mic gain override is posted before the start alerts. On end it is
                // removed before the stop-loop alert, and both depend on the same phone-info
                // check.
                case SAgentEvents.TYPE_VOICE_INTERACTION_STATE_CHANGED:
                    boolean isVoiceInteractionStarted = message.getInt("is_active") != 0;
                    if (isVoiceInteractionStarted) {
                        if (mPhoneInfoManager.isOverrideMicGainNeeded()) {
                            handleOverrideCvcMicGain();
                        }
                        handleVoiceInteractionStarted();
                    } else {
                        if (mPhoneInfoManager.isOverrideMicGainNeeded()) {
                            handleDisableOverrideCvcMicGain();
                        }
                        handleVoiceInteractionFinished();
                    }
                    break;
                case SAgentEvents.TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED:
                    boolean isUserConfirmationStarted = message.getInt("is_active") != 0;
                    if (isUserConfirmationStarted) {
                        handleConfirmationInteractionStarted();
                    } else {
                        handleConfirmationInteractionFinished();
                    }
                    break;
            }
        }
    };

    /**
     * Only engine changes, availability and suspend matter here; the interaction and confirmation
     * callbacks do nothing.
     */
    private final VoiceEngineListener mSagentControllerListener = new VoiceEngineListener() {
        @Override
        public void onVoiceInteractionStateChanged(boolean isStarted) {
        }

        @Override
        public void onUserConfirmationStateChanged(boolean isRequested) {
        }

        // Persists the change into short-press settings, so restoreActiveVoiceEngine can rebuild
        // it later.
        @Override
        public void onActiveVoiceEngineChanged(VoiceEngine oldVoiceEngine,
                VoiceEngine newVoiceEngine) {
            saveActiveVoiceEngine(oldVoiceEngine, newVoiceEngine);
        }

        @Override
        public void onAvailableVoiceEnginesChanged() {
            // Retries the binding when the engine list changes; bindSagentServiceIfNeed skips this
            // if a service is already connected.
            bindSagentServiceIfNeed();
        }

        // The stop-loop alert is posted before unbinding. After unbinding the listener is gone, so
        // no finished event would arrive to post it.
        @Override
        public void onSuspendStateChanged(boolean isSuspended) {
            if (isSuspended) {
                if (mVoiceEngineController.isVoiceInteractionStarted()) {
                    mAccessoryController.getLastAccessory()
                            .post(new AlertEventRequest(AlertEventRequest.EVENT_STOP_LOOP));
                }
                unbindSagentServiceIfNeed();
            } else {
                bindSagentServiceIfNeed();
            }
        }
    };

    /**
     * Only acts while connected; otherwise onServiceConnected registers with the last accessory.
     * The listener is unregistered first, then registered again under the new accessory's address
     * if it has one.
     */
    private final AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {
        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            HostAppLog.d(LOG_TAG, "onNewAccessory accessory:" + accessory);
            if (mSagentService != null) {
                try {
                    mSagentService.unregisterSAgentListener(mSagentListener);
                    if (isAccessoryAvailable()) {
                        mSagentService.registerSAgentListener(mSagentListener,
                                accessory.getAddress().toString());
                    }
                } catch (RemoteException e) {
                    HostAppLog.e(LOG_TAG, "Update listener failed", e);
                }
            }
        }
    };

    /**
     * Any package add, remove or change rebuilds both engine lists, then re-validates the active
     * engine against them.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HostAppLog.d(LOG_TAG, "onReceive action:" + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                updateAvailableVoiceEngines();
                updateAvailableCompanionApps();
                restoreActiveVoiceEngine();
            }
        }
    };

    /**
     * Turns each user action into a SAgent event, an engine launch, an accessory alert, a media
     * key or a TTS prompt, depending on current interaction state and settings.
     */
    private final UserActionController.UserActionListener mUserActionListener =
            new UserActionController.UserActionListener() {
        @Override
        public void onUserAction(UserActionController.UserAction action) {
            HostAppLog.d(LOG_TAG, "onUserAction userAction:" + action);
            switch (action) {
                // Wearing reports READY, subject to the remote-control check in
                // sendAccessoryStatus.
                case WEARING:
                    sendAccessoryStatus(AccessoryStatus.READY);
                    break;
                case UN_WEARING:
                    if (!mIsTutorialScreenActive) {
                        sendAccessoryStatus(AccessoryStatus.NOT_READY);
                    }
                    break;
                // Acts as a toggle: it cancels a running interaction, otherwise it starts the
                // active engine if short press is enabled.
                case VOICE_TRIGGER:
                    if (mVoiceEngineController.isVoiceInteractionStarted()) {
                        sendCancelVoiceCommandRequest();
                    } else if (mShortPressSettings.isShortPressEnabled()) {
                        VoiceEngine voiceEngine = mVoiceEngineController.getActiveVoiceEngine();
                        if (voiceEngine != null) {
                            sendStartVoiceCommandRequest(voiceEngine);
                        }
                    }
                    break;
                // The FOTA-complete prompt is requested before the greeting, so both are queued to
                // the service in that order. Here Feature.get is passed mContext directly.
                case WELCOME_MESSAGE:
                    if (!mVoiceEngineController.isVoiceInteractionStarted()) {
                        FotaController fotaFeature =
                                (FotaController)Feature.get("hdl_feature_fota",
                                        mContext);
                        FotaStateType type = fotaFeature.getFotaState().getType();
                        if (type == FotaStateType.FOTA_TRANSFER_COMPLETE) {
                            mVoiceEngineController.requestSAgentStartTts(
                                    SAgentTtsKey.FOTA_TRANSFERRING_COMPLETE_NOTIFICATION);
                        }
                        sendWelcomeMessageRequest(false);
                    }
                    break;
                // Gated on pending confirmation rather than on interaction, so a forced read can
                // run during an interaction.
                case WELCOME_MESSAGE_FORCE_READ:
                    if (!mVoiceEngineController.isUserConfirmationStarted()) {
                        sendWelcomeMessageRequest(true);
                    }
                    break;
                case NEXT_CALENDAR_EVENT:
                    if (!mVoiceEngineController.isVoiceInteractionStarted()) {
                        sendNextCalendarEventRequest();
                    }
                    break;
                case SEND_SMS_TO_CONTACT:
                    if (!mVoiceEngineController.isVoiceInteractionStarted()) {
                        LongPressSettings.SendSmsToContactCommand cmdSendSms =
                                mLongPressSettings.getShortcutCommand().mSendSmsToContactCommand;
                        sendSendSmsToContactRequest(ShortcutUtil.getPhoneNumber(mContext,
                                cmdSendSms.getUri()));
                    }
                    break;
                case CALL_TO_CONTACT:
                    if (!mVoiceEngineController.isVoiceInteractionStarted()) {
                        LongPressSettings.CallToContactCommand cmdCallTo =
                                mLongPressSettings.getShortcutCommand().mCallToContactCommand;
                        sendCallToContactRequest(ShortcutUtil.getPhoneNumber(mContext,
                                cmdCallTo.getUri()));
                    }
                    break;
                case REPLY_TO_MESSAGE:
                    if (!mVoiceEngineController.isVoiceInteractionStarted()) {
                        sendReplyToMessageRequest();
                    }
                    break;
                // Cancels a running interaction. Otherwise, with long press enabled, the SAgent
                // command wins over the other-app command, and nothing starts if neither is
                // active. With long press disabled the LONG_PRESS_ALERT prompt is spoken.
                case LONG_PRESS_SHORTCUT_COMMAND:
                    if (mVoiceEngineController.isVoiceInteractionStarted()) {
                        sendCancelVoiceCommandRequest();
                    } else if (mLongPressSettings.isLongPressEnabled()) {
                        LongPressSettings.LongPressShortcutCommands cmd =
                                mLongPressSettings.getShortcutCommand();
                        if (cmd.mSagentVoiceCommand.isActive()) {
                            sendStartVoiceCommandRequest(
                                    VoiceEngineFactory.createSonyInstance(mContext));
                        } else if (cmd.mOtherVoiceCommand.isActive()) {
                            LongPressSettings.OtherVoiceCommand otherCmd = cmd.mOtherVoiceCommand;
                            sendStartVoiceCommandRequest(
                                    VoiceEngineFactory.createOtherInstance(mContext,
                                            otherCmd.getPackageName(),
                                            otherCmd.getClassName()));
                        }
                    } else {
                        mVoiceEngineController
                                .requestSAgentStartTts(SAgentTtsKey.LONG_PRESS_ALERT);
                    }
                    break;
                // Left and right act only in MEDIA_CONTROL mode with the track-skip preference on.
                // Left maps to PREV, right to NEXT.
                case GESTURE_LEFT:
                    if (mGestureController.getOperationType()
                            == GestureController.OperationType.MEDIA_CONTROL) {
                        if (mHeadGestureSettings.getPlayPrevOrNextAudioPreference()) {
                            playControl(PLAY_CONTROL_PREV);
                        }
                    }
                    break;
                case GESTURE_RIGHT:
                    if (mGestureController.getOperationType()
                            == GestureController.OperationType.MEDIA_CONTROL) {
                        if (mHeadGestureSettings.getPlayPrevOrNextAudioPreference()) {
                            playControl(PLAY_CONTROL_NEXT);
                        }
                    }
                    break;
                // A ringing call with call responses enabled posts the answer alert. Otherwise the
                // nod counts as a positive reaction only if assistant responses are enabled.
                case GESTURE_NOD:
                    if (mExternalStateObserverController.isRinging()
                            && mHeadGestureSettings.getResponseToIncomingCallPreference()) {
                        mAccessoryController.getLastAccessory()
                                .post(new AlertEventRequest(AlertEventRequest.REACTION_TO_THE_CALL_ANSWER));
                    } else if (mHeadGestureSettings.getResponseToAssistantPreference()) {
                        sendPositiveReaction();
                    }
                    break;
                case GESTURE_SWING:
                    // Priority order is: reject the ringing call, then cancel a readout, then give
                    // a negative reaction. Cancelling needs a running interaction with no pending
                    // confirmation.
                    if (mExternalStateObserverController.isRinging()
                            && mHeadGestureSettings.getResponseToIncomingCallPreference()) {
                        mAccessoryController.getLastAccessory()
                                .post(new AlertEventRequest(AlertEventRequest.REACTION_TO_THE_CALL_REJECT));
                    } else if (mHeadGestureSettings
                            .getCancelReadoutPreference() &&
                            isInteractingWithoutConfirmation()) {
                        sendCancelVoiceCommandRequest();
                    } else if (mHeadGestureSettings.getResponseToAssistantPreference()) {
                        sendNegativeReaction();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
