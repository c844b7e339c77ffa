/*
 * Bridges head-gesture detection between a motion-sensing accessory and the app's voice,
 * telephony, media and settings state. Listener callbacks turn those state changes into
 * startGestureDetection and stopGestureDetection calls. These let one operation type own the
 * detector at a time, park lower-priority or displaced types in mPendingSet, and resume the
 * highest-priority eligible one when the owner stops. Accessory motion events are scaled into
 * SensorData and handed to GestureController. Samples arriving on mMotionDataListener are run
 * through DeepDetector on a single-thread executor under mDetectorLock, and each accepted gesture
 * plays a feedback sound and is reported back. enable must run before any event is handled, since
 * it creates the executor and registers every listener; disable undoes both.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calterex.gaia.library.Gaia;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.gesturemonitor.DeepDetector;
import com.velnenor.gesturemonitor.GestureDetectorIface;
import com.velnenor.gesturemonitor.SensorData;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController.GroupTalkState;
import com.velnenor.hostapp.xer10.api.AccessoryRemoteController;
import com.velnenor.hostapp.xer10.commands.CancelEventRequest;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.EventRegistrationRequest;
import com.velnenor.hostapp.xer10.commands.MotionSensorDataEvent;
import com.velnenor.hostapp.xer10.commands.StartMotionSensingRequest;
import com.velnenor.hostapp.xer10.commands.StopMotionSensingRequest;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController.CallStateType;
import com.velnenor.hostapp.xer10.gesture.GestureController;
import com.velnenor.hostapp.xer10.gesture.GestureController.DetectionType;
import com.velnenor.hostapp.xer10.gesture.GestureController.GestureType;
import com.velnenor.hostapp.xer10.gesture.GestureController.OperationType;
import com.velnenor.hostapp.xer10.gesture.GestureDetectRequestListener;
import com.velnenor.hostapp.xer10.gesture.GestureListener;
import com.velnenor.hostapp.xer10.gesture.MotionDataListener;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.sound.SoundPlayer;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.useraction.UserActionController.UserAction;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Its only public entry points are enable and disable. Everything else runs from the listener
 * fields below, and the detector work itself runs on mExecutorService.
 */
public class GestureFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<GestureFeatureBridge> LOG_TAG = GestureFeatureBridge.class;
    private static final float G = 9.8f;

    // Detector init type (DeepDetector)
    private static final int DETECTOR_INIT_MODE_AUTO_SELECT = 3;
    /**
     * In getDeepDetectorInitType only these two mode values override the detection type. Any other
     * value of mDetectorInitMode, including AUTO_SELECT, maps each detection type to its own
     * engine type.
     */
    private static final int DETECTOR_INIT_MODE_NOD_SWING_ONLY = 1;
    private static final int DETECTOR_INIT_MODE_NOD_SWING_LEFT_RIGHT_ONLY = 2;

    // Audio stream used for the gesture feedback sounds.
    private static final int GESTURE_SOUND_STREAM = AudioManager.STREAM_MUSIC;
    /**
     * The accessory whose message listener is currently registered. It is replaced in
     * onNewAccessory and may be null until an accessory is known. startSensing and stopSensing
     * post to getLastAccessory() instead of this field.
     */
    private Accessory<Command> mAccessory;
    private GestureController mGestureController;
    private AccessoryController<Command> mAccessoryController;
    private VoiceEngineController mVoiceEngineController;
    private UserActionController mUserActionController;
    /**
     * These three controllers are looked up by key in the constructor and cast, so a feature
     * registered under one of those keys with another type throws ClassCastException there.
     */
    private ExternalStateObserverController mExternalStateObserverController;
    private AccessoryRemoteController mAccessoryRemoteController;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * Initialised in the constructor, re-initialised by startDeepDetector and deinitialised by
     * stopDeepDetector. After construction, detect, init and deinit are called only while holding
     * mDetectorLock.
     */
    private DeepDetector mDeepDetector;
    private HeadGestureSettings mHeadGestureSettings;
    private SoundPlayer mSoundPlayer;
    /**
     * Read only by getDeepDetectorInitType. While it holds AUTO_SELECT, the detection type of the
     * owning operation decides which engine type is used.
     */
    private int mDetectorInitMode = DETECTOR_INIT_MODE_AUTO_SELECT;
    /**
     * Guards enable and disable, so a second call to either in a row does nothing.
     */
    private boolean mIsEnabled;
    /**
     * Operation types waiting for the detector. Being a set, a type added twice is held once.
     * Copy-on-write lets getPendingOperation iterate while other threads add or remove entries. A
     * type resumed from here keeps its entry; stopGestureDetection removes the entry for the type
     * it is given before anything else.
     */
    private CopyOnWriteArraySet<GestureController.OperationType> mPendingSet = new CopyOnWriteArraySet<>();
    /**
     * Running sum of sample timestamps passed to detect. It is reset to 0 by stopSensing, so each
     * sensing session starts the detector from zero.
     */
    private int mTimeStamp;
    private Context mContext;
    /**
     * Single worker thread for detection, created fresh in each enable because disable shuts it
     * down and a shut-down executor cannot accept tasks again. It is null before the first enable.
     */
    private ExecutorService mExecutorService;
    // This lock object needs to be held while detecting and changing the detector state.
    private final Object mDetectorLock = new Object();
    /**
     * -1 means no engine is initialised, and handleMotionData then drops samples. Otherwise it
     * holds the engine type last passed to init, which startGestureDetection compares against to
     * decide whether a change of operation needs a restart.
     */
    private int mDetectorInitType = -1;

    /**
     * Only the interaction and confirmation callbacks act; the other three are deliberately empty.
     */
    private final VoiceEngineListener mVoiceEngineListener = new VoiceEngineListener() {
        @Override
        public void onSuspendStateChanged(boolean enabled) {
        }

        @Override
        public void onAvailableVoiceEnginesChanged() {
        }

        @Override
        public void onActiveVoiceEngineChanged(VoiceEngine oldVoiceEngine,
                VoiceEngine newVoiceEngine) {
        }

        @Override
        public void onVoiceInteractionStateChanged(boolean isStarted) {
            // While the preference is off the event is ignored, neither starting nor stopping.
            // Switching the preference off is handled by mHeadGestureSettingsListener, which stops
            // VOICE_INTERACTION itself.
            if (mHeadGestureSettings.getCancelReadoutPreference()) {
                updateSensing(isStarted, OperationType.VOICE_INTERACTION);
            }
        }

        @Override
        public void onUserConfirmationStateChanged(boolean isStarted) {
            HostAppLog.d(LOG_TAG, "onUserConfirmationStateChanged isStarted:" + isStarted);
            // Same pattern as above: with the preference off the event is ignored, and
            // CONFIRM_ENABLED in the settings listener takes care of stopping.
            if (mHeadGestureSettings.getResponseToAssistantPreference()) {
                updateSensing(isStarted, OperationType.USER_CONFIRM);
            }
        }
    };

    private final ExternalStateObserverController.ExternalStateListener mExternalStateListener = new ExternalStateObserverController.ExternalStateListener() {
        @Override
        public void onMusicPlaying(boolean playing) {
             // Unlike the voice callbacks, a stop is requested whenever the start condition fails.
             // For example, playing=true with the preference off still calls updateSensing(false,
             // MEDIA_CONTROL). A stop for a type that neither owns nor waits just returns.
             if (playing && mHeadGestureSettings.getPlayPrevOrNextAudioPreference()) {
                 updateSensing(true, OperationType.MEDIA_CONTROL);
             } else {
                 updateSensing(false, OperationType.MEDIA_CONTROL);
             }
        }

        @Override
        public void onTelephonyCallStateChanged(@NonNull final CallStateType oldState, @NonNull final CallStateType newState) {
            // Any new state other than RINGING, such as the call being answered or ended, stops
            // RING_CONFIRM or withdraws it from the pending set.
            if (newState == CallStateType.RINGING && mHeadGestureSettings.getResponseToIncomingCallPreference()) {
                updateSensing(true, OperationType.RING_CONFIRM);
            } else {
                updateSensing(false, OperationType.RING_CONFIRM);
            }
        }
    };

    /**
     * Receives samples from GestureController and passes them to handleMotionData, which logs on
     * the calling thread and queues the detection work.
     */
    private final MotionDataListener mMotionDataListener = new MotionDataListener() {
        @Override
        public void onSensorData(SensorData sensorData) {
            handleMotionData(sensorData);
        }
    };

    /**
     * Lets other components request or end detection for an operation type. These requests go
     * through the same priority arbitration as the bridge's own events.
     */
    private final GestureDetectRequestListener mGestureDetectRequestListener = new GestureDetectRequestListener() {
        @Override
        public void onRequestGestureDetect(boolean isStart, OperationType operationType) {
            updateSensing(isStart, operationType);
        }
    };

    /**
     * Moves the message listener to the newest accessory, so at most one accessory delivers motion
     * events to this bridge at a time.
     */
    private final AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {

        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            // Without this unregister, the previous accessory would keep feeding samples alongside
            // the new one.
            if (mAccessory != null) {
                mAccessory.unregisterMessageListener(mAccessoryMessageListener);
            }
            mAccessory = accessory;
            mAccessory.registerMessageListener(mAccessoryMessageListener);
        }
    };

    private final AccessoryMessageListener<Command> mAccessoryMessageListener = new AccessoryMessageListener<Command>() {
        @Override
        public void onMessageReceived(Command command) {
            // Only motion sensor events are handled; every other command type falls to default and
            // is ignored.
            switch (command.getType()) {
                case MOTION_SENSOR_DATA_EVENT:
                    // Convert raw sensor values to m/s^2 and gyroscope units
                    MotionSensorDataEvent event = (MotionSensorDataEvent) command;
                    // Worked example: a raw accelerometer value of 8192 gives 8192 / 8192 * 9.81 =
                    // 9.81, and a raw gyroscope value of 938.7 gives 1.0. The arithmetic is done
                    // in double and then narrowed to float.
                    float accX = (float) ((event.getAccelerometerX() / ( 1024.0 * 8.0) ) * 9.81);
                    float accY = (float) ((event.getAccelerometerY() / ( 1024.0 * 8.0) ) * 9.81);
                    float accZ = (float) ((event.getAccelerometerZ() / ( 1024.0 * 8.0) ) * 9.81);
                    float gyrX = (float) (event.getGyroscopeX() / 938.7) ;
                    float gyrY = (float) (event.getGyroscopeY() / 938.7) ;
                    float gyrZ = (float) (event.getGyroscopeZ() / 938.7) ;
                    // The samples are not fed to the detector here. GestureController receives
                    // them, and detection happens when they come back through mMotionDataListener.
                    // The event's elapsed time is the first SensorData argument.
                    mGestureController.notifySensorData(new SensorData(event.getElapsedTime(),
                            accX, accY, accZ, gyrX, gyrY, gyrZ));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Translates reported gestures into user-action events. operationType and the actual gesture
     * type are not used here.
     */
    private final GestureListener mGestureListener = new GestureListener() {
        @Override
        public void onGestureDetected(OperationType operationType,
                GestureType logScreenGestureType, GestureType logActualGestureType) {
            // Switches on the screen type, not the actual type. So a LEFT movement reported as
            // SWING (see handleMotionData) produces GESTURE_SWING, and any gesture type not listed
            // produces no event.
            switch (logScreenGestureType) {
                case NOD:
                    mUserActionController
                            .notifyUserActionEvent(UserAction.GESTURE_NOD);
                    break;
                case SWING:
                    mUserActionController
                            .notifyUserActionEvent(UserAction.GESTURE_SWING);
                    break;
                case LEFT:
                    mUserActionController
                            .notifyUserActionEvent(UserAction.GESTURE_LEFT);
                    break;
                case RIGHT:
                    mUserActionController
                            .notifyUserActionEvent(UserAction.GESTURE_RIGHT);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onGestureDetectionStateChanged(OperationType operationType) {
        }
    };

    /**
     * Reacts to one setting at a time. The master GESTURE_ENABLED switch stops or re-evaluates
     * everything, and each per-type switch affects only its own operation type.
     */
    private final HeadGestureSettings.HeadGestureSettingsListener mHeadGestureSettingsListener = new HeadGestureSettings.HeadGestureSettingsListener() {
        @Override
        public void onHeadGestureSettingsChanged(HeadGestureSettings.Type type, boolean enabled) {
            if (type == HeadGestureSettings.Type.GESTURE_ENABLED) {
                if (!enabled) {
                    // Clears the pending set and stops whichever type owns the detector, so
                    // nothing resumes.
                    stopGestureDetection();
                } else {
                    // Each context that is already active is re-requested in turn, and every call
                    // goes through the arbitration in startGestureDetection. The first becomes
                    // owner, later ones of lower priority wait, and equal or higher ones displace
                    // the owner. So the final owner is the last-started type among those with the
                    // highest priority. TRAINING is re-checked without any preference.
                    if (mAccessoryRemoteController.getHeadGestureTrainingState()) {
                        startGestureDetection(OperationType.TRAINING);
                    }
                    if (mExternalStateObserverController.isRinging() &&
                            mHeadGestureSettings.getResponseToIncomingCallPreference()) {
                        startGestureDetection(OperationType.RING_CONFIRM);
                    }
                    if (mVoiceEngineController.isUserConfirmationStarted() &&
                            mHeadGestureSettings.getResponseToAssistantPreference()) {
                        startGestureDetection(OperationType.USER_CONFIRM);
                    }
                    if (mVoiceEngineController.isVoiceInteractionStarted() &&
                            mHeadGestureSettings.getCancelReadoutPreference()) {
                        startGestureDetection(OperationType.VOICE_INTERACTION);
                    }
                    if (mExternalStateObserverController.isMusicPlaying() &&
                            mHeadGestureSettings.getPlayPrevOrNextAudioPreference()) {
                        startGestureDetection(OperationType.MEDIA_CONTROL);
                    }
                    // Anytime-talk detection needs both the live talk condition and its own
                    // preference, checked in that order.
                    if (shouldStartGestureDetectionForAnytimeTalk() &&
                            mHeadGestureSettings.getResponseToAnytimeTalkPreference()) {
                        startGestureDetection(OperationType.ANYTIME_TALK);
                    }
                }
            } else if (type == HeadGestureSettings.Type.RING_ENABLED) {
                if (!enabled) {
                    // Disabling a single type stops it if it owns the detector, or withdraws it
                    // from the pending set.
                    stopGestureDetection(OperationType.RING_CONFIRM);
                } else {
                    // Enabling a type starts it only when its context is active now.
                    // startGestureDetection still returns early if the master gesture switch is
                    // off.
                    if (mExternalStateObserverController.isRinging()) {
                        startGestureDetection(OperationType.RING_CONFIRM);
                    }
                }
            } else if (type == HeadGestureSettings.Type.CONFIRM_ENABLED) {
                if (!enabled) {
                    stopGestureDetection(OperationType.USER_CONFIRM);
                } else {
                    if (mVoiceEngineController.isUserConfirmationStarted()) {
                        startGestureDetection(OperationType.USER_CONFIRM);
                    }
                }
            } else if (type == HeadGestureSettings.Type.CANCEL_INTERACTION_ENABLED) {
                if (!enabled) {
                    stopGestureDetection(OperationType.VOICE_INTERACTION);
                } else {
                    if (mVoiceEngineController.isVoiceInteractionStarted()) {
                        startGestureDetection(OperationType.VOICE_INTERACTION);
                    }
                }
            } else if (type == HeadGestureSettings.Type.PLAY_CONTROL_ENABLED) {
                if (!enabled) {
                    stopGestureDetection(OperationType.MEDIA_CONTROL);
                } else {
                    if (mExternalStateObserverController.isMusicPlaying()) {
                        startGestureDetection(OperationType.MEDIA_CONTROL);
                    }
                }
            } else if (type == HeadGestureSettings.Type.ANYTIME_TALK_ENABLED) {
                if (!enabled) {
                    stopGestureDetection(OperationType.ANYTIME_TALK);
                } else {
                    if (shouldStartGestureDetectionForAnytimeTalk()) {
                        startGestureDetection(OperationType.ANYTIME_TALK);
                    }
                }
            }
        }
    };

    public GestureFeatureBridge(Context context, GestureController gestureController,
            AccessoryController<Command> accessoryController, VoiceEngineController voiceEngineController,
            UserActionController userActionController) {
        mContext = context;
        // The sound player is created here once and used from the executor thread for every
        // feedback sound.
        mSoundPlayer = new SoundPlayer(mContext);
        mGestureController = gestureController;
        mAccessoryController = accessoryController;
        mVoiceEngineController = voiceEngineController;
        mUserActionController = userActionController;
        mExternalStateObserverController = (ExternalStateObserverController) Feature.get(
                "hostapp_feature_external_state", context);
        mAccessoryRemoteController = (AccessoryRemoteController) Feature.get(
                "hostapp_feature_remote_control", context);
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", context);
        // The engine is initialised once at construction. mDetectorInitType stays -1, however, so
        // handleMotionData ignores samples until startDeepDetector records an engine type.
        mDeepDetector = new DeepDetector();
        mDeepDetector.init(GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT);
        mHeadGestureSettings = new HeadGestureSettings(context);
    }

    /**
     * Returns true only when custom GOOD and BAD avatar sounds both exist, a target group id is
     * set, and that group's talk state has someone other than this user talking. For example, with
     * both sounds present, a non-null group and ME_AND_OTHER_TALKING, it returns true; a null
     * group id returns false before the state is read.
     */
    private boolean shouldStartGestureDetectionForAnytimeTalk() {
        if (mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.GOOD) &&
                mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.BAD)) {
            String userid = mAnytimeTalkVoiceController.getTargetGroupId();
            if (userid == null) {
                return false;
            }
            GroupTalkState st = mAnytimeTalkVoiceController.getGroupTalkState(userid);
            return GroupTalkState.OTHER_EXCEPT_ME_TALKING == st
                    || GroupTalkState.ME_AND_OTHER_TALKING == st;
        } else {
            return false;
        }
    }

    @Override
    public void enable() {
        if (!mIsEnabled) {
          mIsEnabled = true;
          // A new executor is made on each enable because disable shuts the previous one down.
          mExecutorService = Executors.newSingleThreadExecutor();
          mGestureController.registerMotionDataListener(mMotionDataListener);
          mGestureController
                  .registerGestureListener(mGestureListener);
          mGestureController
                  .registerGestureDetectRequestListener(mGestureDetectRequestListener);
          mAccessoryController.registerAccessoryListener(mAccessoryListener);
          mVoiceEngineController.registerVoiceEngineListener(mVoiceEngineListener);
          // Attaches to the accessory already known, since onNewAccessory may not fire for an
          // accessory that connected before enable. Nothing is started here; detection begins only
          // when a listener reports an active context.
          mAccessory = mAccessoryController.getLastAccessory();
          if (mAccessory != null) {
              mAccessory.registerMessageListener(mAccessoryMessageListener);
          }
          mHeadGestureSettings.registerHeadGestureSettingsListener(mHeadGestureSettingsListener);
          mExternalStateObserverController.registerExternalStateListener(mExternalStateListener);
        }
    }

    @Override
    public void disable() {
        if (mIsEnabled) {
            mIsEnabled = false;
            // Clearing first ensures that stopping the owner resumes nothing.
            mPendingSet.clear();
            stopGestureDetection();
            // shutdown lets queued sample tasks finish without accepting new ones. If detection
            // was running, stopDeepDetector has already set mDetectorInitType to -1, so those
            // tasks return at once.
            mExecutorService.shutdown();
            mGestureController
                    .unregisterMotionDataListener(mMotionDataListener);
            mGestureController
                    .unregisterGestureListener(mGestureListener);
            mGestureController
                    .unregisterGestureDetectRequestListener(mGestureDetectRequestListener);
            mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
            mVoiceEngineController.unregisterVoiceEngineListener(mVoiceEngineListener);
            if (mAccessory != null) {
                mAccessory.unregisterMessageListener(mAccessoryMessageListener);
            }
            mHeadGestureSettings.unregisterHeadGestureSettingsListener(mHeadGestureSettingsListener);
            mExternalStateObserverController.unregisterExternalStateListener(
                    mExternalStateListener);
        }
    }

    private void updateSensing(boolean start, OperationType operationType) {
        if (start) {
            startGestureDetection(operationType);
        } else {
            stopGestureDetection(operationType);
        }
    }

    private void startGestureDetection(OperationType operationType) {
        HostAppLog.d(LOG_TAG, "startGestureDetection opeType:" + operationType);
        // The master switch is checked before any arbitration, so a request made while gestures
        // are off is dropped rather than queued as pending.
        if (!mHeadGestureSettings.isHeadGestureEnabled()) {
            HostAppLog.d(LOG_TAG, "startGestureDetection gesture disabled");
            return;
        }
        // No owner: this type takes the detector. The sensing flag is set, the accessory stream is
        // started, the detection and operation types are recorded, and only then is the engine
        // initialised.
        if (!mGestureController.isSensing()) {
            // start new sensing
            mGestureController.setSensing(true);
            startSensing();
            DetectionType detectionType = operationType.getDetectionType();
            mGestureController.setDetectionType(detectionType);
            mGestureController.setOperationType(operationType);
            startDeepDetector(detectionType);
            mGestureController.notifyGestureDetectionStateChanged(operationType);
        } else {
            // already started other detection
            if (operationType == mGestureController.getOperationType()) {
                // nothing to do
            } else {
                // deep detector is started
                OperationType currentType = mGestureController.getOperationType();
                // A strictly lower priority waits; equal or higher displaces the owner. For
                // example, with the owner at priority 3, a request at 2 is queued and returns,
                // while a request at 5 pushes the owner into mPendingSet and takes over.
                if (operationType.getPriority() < currentType.getPriority()) {
                    // current detection has priority, put to pending
                    mPendingSet.add(operationType);
                    return;
                } else {
                    // current detection is canceled
                    mPendingSet.add(currentType);
                }
                DetectionType newDetectionType = operationType.getDetectionType();
                mGestureController.setDetectionType(newDetectionType);
                mGestureController.setOperationType(operationType);
                // The engine is restarted only when the new detection type needs a different
                // engine type. NOD to LEFT_RIGHT switches DETECT_NOD_SWING to
                // DETECT_NOD_SWING_LEFT_RIGHT and restarts. NOD to SWING keeps DETECT_NOD_SWING
                // running, and only the types that handleMotionData reads per sample change.
                int detectorInitType = getDeepDetectorInitType(newDetectionType);
                if (detectorInitType != mDetectorInitType) {
                    HostAppLog.d(LOG_TAG, "startGestureDetection detector needs restart");
                    // The stream is stopped before deinit and restarted before init. stopSensing
                    // also zeroes mTimeStamp, so the re-initialised engine starts from time zero.
                    stopSensing();
                    stopDeepDetector();
                    startSensing();
                    startDeepDetector(newDetectionType);
                } else {
                    HostAppLog.d(LOG_TAG, "startGestureDetection detector already started." +
                            "initType:" + detectorInitType +
                            " detection type:" + mGestureController.getDetectionType());
                }
                // Listeners are told about the new owner in both the restart and the keep-running
                // cases.
                mGestureController.notifyGestureDetectionStateChanged(operationType);
            }
        }
    }

    private void stopGestureDetection(OperationType operationType) {
        HostAppLog.d(LOG_TAG, "stopGestureDetection opeType:" + operationType
                + " currentType:" + mGestureController.getOperationType());
        // Remove from pending set
        if (mPendingSet.contains(operationType)) {
            mPendingSet.remove(operationType);
        }
        if (!mGestureController.isSensing()) {
            HostAppLog.d(LOG_TAG, "stopGestureDetection not sensing");
            return;
        }
        // A stop from a non-owner only affects the pending set, handled above; the owner keeps
        // running.
        if (operationType != mGestureController.getOperationType()) {
            HostAppLog.d(LOG_TAG, "stopGestureDetection not owner." +
                    " current:" + mGestureController.getOperationType() +
                    " request:" + operationType);
            return;
        }
        // The flag is cleared before any pending type is resumed, so startGestureDetection takes
        // its start-new-sensing path and fully restarts the stream and engine.
        mGestureController.setSensing(false);
        stopSensing();
        mGestureController.setOperationType(OperationType.NONE);
        mGestureController.setDetectionType(DetectionType.NONE);
        stopDeepDetector();
        // Resumption goes through startGestureDetection, so the master switch is checked again and
        // a resumed type can itself be rejected.
        OperationType pendingType = getPendingOperation();
        if (pendingType != null) {
            // start pending detection.
            HostAppLog.d(LOG_TAG, "stopGestureDetection start pending detection " +
                    "opeType:" + pendingType);
            startGestureDetection(pendingType);
        } else {
            HostAppLog.d(LOG_TAG, "stopGestureDetection has no pending detection Stop sensing!!");
            mGestureController.setOperationType(OperationType.NONE);
            mGestureController.notifyGestureDetectionStateChanged(OperationType.NONE);
        }
    }

    /**
     * Clears the pending set, then stops the current owner. If nothing is sensing, the inner call
     * just returns.
     */
    private void stopGestureDetection() {
        mPendingSet.clear();
        stopGestureDetection(mGestureController.getOperationType());
    }

    /**
     * Called after the new detection type has been chosen. It records the engine type and
     * initialises the engine under the same lock that sample processing uses.
     */
    private void startDeepDetector(DetectionType detectionType) {
        HostAppLog.d(LOG_TAG, "startDeepDetector type:" + detectionType
                + " OpeType:" + mGestureController.getOperationType());
        synchronized (mDetectorLock) {
            // The two engine types initialise the detector. Any other value leaves it
            // uninitialised, and mDetectorInitType stays -1 so handleMotionData ignores samples.
            mDetectorInitType = getDeepDetectorInitType(detectionType);
            if (mDetectorInitType == GestureDetectorIface.DETECT_NOD_SWING
                    || mDetectorInitType == GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT) {
                HostAppLog.d(LOG_TAG, "startDeepDetector init("
                        + mDetectorInitType + ")");
                mDeepDetector.init(mDetectorInitType);
            } else {
                HostAppLog.d(LOG_TAG, "startDeepDetector invalid Detection type:" + detectionType);
            }
        }
    }

    private void stopDeepDetector() {
        HostAppLog.d(LOG_TAG, "stopDeepDetector");
        // Setting -1 under the lock used by the sample tasks guarantees that no detect call runs
        // on the engine after deinit until it is initialised again.
        synchronized (mDetectorLock) {
            mDetectorInitType = -1;
            HostAppLog.d(LOG_TAG, "stopDeepDetector deinit");
            mDeepDetector.deinit();
        }
    }

    // Returns DETECT_NOD_SWING for nod/swing detection, DETECT_NOD_SWING_LEFT_RIGHT for detection
    // including left/right, -1 otherwise
    private int getDeepDetectorInitType(DetectionType detectionType) {
        int initType = -1;
        // With mDetectorInitMode left at AUTO_SELECT, the init type follows the detection type.
        // For example, LEFT_RIGHT gives DETECT_NOD_SWING_LEFT_RIGHT, NOD gives DETECT_NOD_SWING,
        // and NONE gives -1. The two fixed modes map to the matching engine type.
        if (mDetectorInitMode == DETECTOR_INIT_MODE_NOD_SWING_ONLY) {
            initType = GestureDetectorIface.DETECT_NOD_SWING;
        } else if (mDetectorInitMode == DETECTOR_INIT_MODE_NOD_SWING_LEFT_RIGHT_ONLY) {
            initType = GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT;
        } else {
            if (detectionType == DetectionType.NOD_SWING
                    || detectionType == DetectionType.NOD
                    || detectionType == DetectionType.SWING) {
                initType = GestureDetectorIface.DETECT_NOD_SWING;
            } else if (detectionType == DetectionType.NOD_SWING_LEFT_RIGHT
                    || detectionType == DetectionType.LEFT_RIGHT) {
                initType = GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT;
            }
        }
        return initType;
    }

    @Nullable
    private OperationType getPendingOperation() {
        // Drops waiting entries whose context has already ended. USER_CONFIRM, VOICE_INTERACTION,
        // ANYTIME_TALK and TRAINING are not re-checked here and leave the set only through their
        // own stop requests.
        if (!mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
            mPendingSet.remove(OperationType.EXTERNAL_API);
        }
        if (!mExternalStateObserverController.isMusicPlaying()) {
            mPendingSet.remove(OperationType.MEDIA_CONTROL);
        }
        if (!mExternalStateObserverController.isRinging()) {
            mPendingSet.remove(OperationType.RING_CONFIRM);
        }

        if (mPendingSet.size() == 0) {
            return null;
        } else {
            // Only entries with priority above 0 can be chosen. If every entry has priority 0 or
            // less, null is returned and nothing resumes. Ties keep the first entry in iteration
            // order because the comparison is strict. For example, entries at priorities 2 and 4
            // return the one at 4.
            int maxPriority = 0;
            OperationType maxType = null;
            for (OperationType pendingType : mPendingSet) {
                if (pendingType.getPriority() > maxPriority) {
                    maxPriority = pendingType.getPriority();
                    maxType = pendingType;
                }
            }
            return maxType;
        }
    }

    private void startSensing() {
        HostAppLog.d(LOG_TAG, "startSensing");
        // If no accessory is known nothing is posted, yet the caller has already marked sensing as
        // started, so detection state advances without samples arriving.
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (accessory != null) {
            // The accessory is asked to send motion sensor events before it is told to start
            // sensing, so the first samples are not missed.
            accessory.post(new EventRegistrationRequest(
                    Gaia.EventId.MOTION_SENSOR_DATA));
            accessory.post(new StartMotionSensingRequest(StartMotionSensingRequest.BOTH,
                    StartMotionSensingRequest.FREQ_20));
        }
    }

    private void stopSensing() {
        HostAppLog.d(LOG_TAG, "stopSensing");
        // Locked because the executor thread reads and adds to mTimeStamp inside the same lock.
        synchronized (mDetectorLock) {
            mTimeStamp = 0;
        }
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (accessory != null) {
            // The reverse of startSensing: the event subscription is cancelled, then sensing is
            // stopped.
            accessory.post(new CancelEventRequest(
                    Gaia.EventId.MOTION_SENSOR_DATA));
            accessory.post(new StopMotionSensingRequest());
        }
    }

    private void handleMotionData(final SensorData sensorData) {
        HostAppLog.d(LOG_TAG, "motion"
                + " accX:" + sensorData.getAccelerometerX()
                + " accY:" + sensorData.getAccelerometerY()
                + " accZ:" + sensorData.getAccelerometerZ()
                + " gyrX:" + sensorData.getGyroscopeX()
                + " gyrY:" + sensorData.getGyroscopeY()
                + " gyrZ:" + sensorData.getGyroscopeZ());
        // Detection runs on the single worker thread, so samples are processed one at a time in
        // arrival order and the calling thread is not blocked by the engine.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mDetectorLock) {
                    // -1 means no engine is initialised, for example between stopDeepDetector and
                    // the next startDeepDetector, so the sample is dropped.
                    if (mDetectorInitType == -1) {
                        return;
                    }
                    mTimeStamp += sensorData.getTimeStamp();
                    int detect = mDeepDetector.detect(mTimeStamp,
                            sensorData.getAccelerometerX(),
                            sensorData.getAccelerometerY(),
                            sensorData.getAccelerometerZ(),
                            sensorData.getGyroscopeX(), sensorData.getGyroscopeY(),
                            sensorData.getGyroscopeZ());
                    // The owner is read per sample, so a type change that keeps the engine running
                    // takes effect from the next sample.
                    OperationType currentType = mGestureController.getOperationType();
                    switch (detect) {
                        case GestureDetectorIface.NOD:
                            HostAppLog.d(LOG_TAG,
                                    "handleMotionData detector detected:NOD");
                            // A NOD that the current operation does not support is dropped with no
                            // sound and no report.
                            if (!currentType.isSupport(GestureType.NOD)) {
                                break;
                            }
                            // Feedback sound first, then the report, both while still holding
                            // mDetectorLock.
                            mSoundPlayer.startPlay(
                                    currentType.getSoundId(GestureController.GestureType.NOD),
                                    GESTURE_SOUND_STREAM);
                            mGestureController.notifyGesture(mGestureController.getOperationType(),
                                    GestureController.GestureType.NOD,
                                    GestureController.GestureType.NOD);
                            break;
                        case GestureDetectorIface.SWING:
                            HostAppLog.d(LOG_TAG,
                                    "handleMotionData detector detected:SWING");
                            if (!currentType.isSupport(GestureType.SWING)) {
                                break;
                            }
                            mSoundPlayer.startPlay(
                                    currentType.getSoundId(GestureController.GestureType.SWING),
                                    GESTURE_SOUND_STREAM);
                            mGestureController.notifyGesture(mGestureController.getOperationType(),
                                    GestureController.GestureType.SWING,
                                    GestureController.GestureType.SWING);
                            break;
                        case GestureDetectorIface.LEFT:
                            HostAppLog.d(LOG_TAG,
                                    "handleMotionData detector detected:LEFT");
                            // LEFT falls back to SWING. If the operation supports LEFT it is
                            // reported as LEFT/LEFT. Otherwise, if it supports SWING, it is
                            // reported as screen SWING with actual LEFT, which mGestureListener
                            // turns into GESTURE_SWING. If neither is supported, nothing happens.
                            if (currentType.isSupport(GestureType.LEFT)) {
                                mSoundPlayer.startPlay(
                                        currentType
                                                .getSoundId(GestureController.GestureType.LEFT),
                                        GESTURE_SOUND_STREAM);
                                mGestureController.notifyGesture(
                                        mGestureController.getOperationType(),
                                        GestureController.GestureType.LEFT,
                                        GestureController.GestureType.LEFT);
                            } else if (currentType.isSupport(GestureType.SWING)) {
                                mSoundPlayer.startPlay(
                                        currentType
                                                .getSoundId(GestureController.GestureType.SWING),
                                        GESTURE_SOUND_STREAM);
                                mGestureController.notifyGesture(
                                        mGestureController.getOperationType(),
                                        GestureController.GestureType.SWING,
                                        GestureController.GestureType.LEFT);
                            }
                            break;
                        case GestureDetectorIface.RIGHT:
                            HostAppLog.d(LOG_TAG,
                                    "handleMotionData detector detected:RIGHT");

                            // Same fallback as LEFT: RIGHT is reported as itself, or as screen
                            // SWING with actual RIGHT, or not at all.
                            if (currentType.isSupport(GestureType.RIGHT)) {
                                mSoundPlayer.startPlay(
                                        currentType
                                                .getSoundId(GestureController.GestureType.RIGHT),
                                        GESTURE_SOUND_STREAM);
                                mGestureController.notifyGesture(
                                        mGestureController.getOperationType(),
                                        GestureController.GestureType.RIGHT,
                                        GestureController.GestureType.RIGHT);
                            } else if (currentType.isSupport(GestureType.SWING)) {
                                mSoundPlayer.startPlay(
                                        currentType
                                                .getSoundId(GestureController.GestureType.SWING),
                                        GESTURE_SOUND_STREAM);
                                mGestureController.notifyGesture(
                                        mGestureController.getOperationType(),
                                        GestureController.GestureType.SWING,
                                        GestureController.GestureType.RIGHT);
                            }
                            break;
                        // Any other result from detect is ignored.
                        default:
                            break;
                    }
                }
            }
        });
    }
}
